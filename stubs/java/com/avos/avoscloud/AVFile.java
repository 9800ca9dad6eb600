// Stand-in for the cloud backend SDK: an in-process store (see README).
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file: a name and a URL. A local file gets its URL when saved, by being copied into the app's
 * storage (files/avfiles/objectId-name).
 */
public class AVFile {

    private final String name;
    private String url;
    private final File localFile;

    AVFile(String name, String url) {
        this.name = name;
        this.url = url;
        this.localFile = null;
    }

    private AVFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absolutePath) throws IOException {
        File file = new File(absolutePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absolutePath);
        }
        return new AVFile(name, file);
    }

    public void saveInBackground(final SaveCallback callback) {
        final AVException error = url == null ? upload() : null;
        Store.post(() -> callback.done(error));
    }

    /**
     * Copies the file into app storage and takes its file URI as the URL, where the SDK uploads
     * the file and gets a remote URL back.
     */
    private AVException upload() {
        try {
            File dir = new File(Store.context.getFilesDir(), "avfiles");
            dir.mkdirs();
            File copy = new File(dir, Store.newId() + "-" + name);
            Files.copy(localFile.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            url = Uri.fromFile(copy).toString();
            return null;
        } catch (IOException e) {
            return new AVException(-1, "Cannot save the file: " + e.getMessage());
        }
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
