package download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL over HTTP into a file in the background: execute(url, fileName). The file appears
 * only once the whole body has been read. overwrite replaces a file that is already there;
 * verbose prints why a download failed.
 */
public class DownloadTask extends AsyncTask<String, Void, Void> {
    private final boolean overwrite;
    private final boolean verbose;

    public DownloadTask(boolean overwrite, boolean verbose) {
        this.overwrite = overwrite;
        this.verbose = verbose;
    }

    @Override
    protected Void doInBackground(String... args) {
        File file = new File(args[1]);
        if (!overwrite && file.exists()) return null;
        File part = new File(args[1] + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) throw new IOException("cannot rename " + part);
        } catch (Exception e) {
            part.delete();
            if (verbose) e.printStackTrace();
        }
        return null;
    }
}
