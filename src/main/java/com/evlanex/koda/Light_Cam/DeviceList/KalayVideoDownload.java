package com.evlanex.koda.Light_Cam.DeviceList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a cloud clip to a local file on a worker thread, with the user's bearer token, and
 * reports the result to the callback from that thread. A failed download leaves no partial file.
 */
public class KalayVideoDownload {
    public final OkHttpClient client = new OkHttpClient();

    public void videoDownload(final String url, final String token, final String localPath, final IVideoDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).addHeader("authorization", "Bearer " + token).build();
                File file = new File(localPath);
                int status;
                try (Response response = client.newCall(request).execute()) {
                    status = response.code() == 200 ? 0 : response.code();
                    if (status == 0) {
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                } catch (IOException e) {
                    status = -1;
                }
                if (status != 0) {
                    file.delete();
                }
                callback.getVideoDownloadStatus(status);
            }
        }).start();
    }
}
