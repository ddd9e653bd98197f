package util;

import java.io.File;

import app.samples.App;

/**
 * Downloaded files live in the app's cache folder, one per URL without its query, so that a
 * "?dl=1" download is found under the plain URL.
 */
public class FileCache {

    public static String localPath(String url) {
        int query = url.indexOf('?');
        String key = query < 0 ? url : url.substring(0, query);
        return new File(App.context.getCacheDir(), Integer.toHexString(key.hashCode())).getPath();
    }
}
