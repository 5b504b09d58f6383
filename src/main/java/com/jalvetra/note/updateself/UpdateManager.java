package com.jalvetra.note.updateself;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the recorded update into external storage under Custom.UPDATE_DIR_PATH, on a thread of
 * its own. The state is 2 while the file is partial and 4 once it is complete.
 */
public class UpdateManager {

    public static final String TAG = "UpdateManager";

    /**
     * Downloads the file from its first byte.
     */
    public static void updateServiceStartDown(Context context) {
        download(context.getApplicationContext(), false);
    }

    /**
     * Continues the partial file with an HTTP Range request.
     */
    public static void updateServiceResumeDown(Context context) {
        download(context.getApplicationContext(), true);
    }

    private static void download(final Context context, final boolean resume) {
        final DownloadInfo info = Util.getDownloadInfo(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory() + Custom.UPDATE_DIR_PATH);
                    dir.mkdirs();
                    File file = new File(dir, Uri.parse(info.url).getLastPathSegment());
                    long done = resume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
                    if (done > 0) {
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    // A server that ignores the range sends the whole file, which replaces the part.
                    boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    info.state = 2;
                    Util.saveDownloadInfo(context, info);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    info.state = 4;
                    Util.saveDownloadInfo(context, info);
                } catch (IOException e) {
                    Util.logE(TAG, "download", e.toString());
                }
            }
        }).start();
    }
}
