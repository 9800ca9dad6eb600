package cn.obnovan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public static final class permission {

        /**
         * Generated from the manifest's permission declaration; change it there, not here.
         */
        public static final String JPUSH_MESSAGE = "cn.obnovan.permission.JPUSH_MESSAGE";
    }
}
