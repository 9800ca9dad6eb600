/*
 * Sets up process-wide services and shared state when the application process starts, before any
 * activity runs. onCreate stores the application as a static Context, then initializes the
 * AVOSCloud backend, the JPush client and the global ImageLoader. It also builds one
 * DisplayImageOptions that other classes can reuse. The public static fields are shared by any
 * code in the process.
 */
package cn.obnovan.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.obnovan.R;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MApplication extends Application {

    /**
     * Application-wide Context, assigned at the start of onCreate so later steps and other classes
     * can read it without holding an Activity.
     */
    public static Context mContext;


    public static AVObject mAvObject_Select;
    public static AVObject mAvObject_userinfo;

    /**
     * Shared image display settings, built once in onCreate; it stays null until onCreate has run.
     */
    public static DisplayImageOptions options;

    public static List<AVObject> mFavorate;
    public static List<AVObject> mWrite;

    public static List<AVObject> recommendArticle;   // 推荐文章
    public static List<AVObject> recommendColletion;  // 推荐专辑
	


    @Override
    public void onCreate() {
        super.onCreate();

        // This must come before the ImageLoader configuration builder below, which reads mContext.
        mContext = this;

        /*开通服务后获取appId和appKey*/
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        /*true表示的是正式版，false表示测试版*/
        AVCloud.setProductionMode(true);
        /*统计和错误报告*/
        AVAnalytics.enableCrashReport(this, true);


        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory pressure.
        // ImageLoader must be initialized here before any displayImage call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).memoryCache(new WeakMemoryCache()).build();
        ImageLoader.getInstance().init(config);

        // One default drawable covers the loading, empty-URI and failure states. Images are cached
        // on disk only. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 1000x1000
        // image takes about 2 MB rather than 4 MB.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.first_page_default)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.first_page_default)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.first_page_default)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false)                                    // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                                      // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)          // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)                   // 设置图片的解码类型
                .build();

    }
}
