/*
 * Downloads a URL into the target file on a new thread with HttpURLConnection, 15-second timeouts
 * and an 8 KB buffer. Every callback is posted to a Handler on the main looper, so callbacks
 * arrive in order on the main thread: start, progress, then success or failure. A response code of
 * 300 or above, or any exception, ends in onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for xUtils 2's HttpUtils (xUtils 2 is not served): download() fetches a file over HTTP. */
public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Saves url to target; onStart, onLoading (at most every 200 ms, and at the end), then onSuccess or onFailure. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    if (c.getResponseCode() >= 300) throw new HttpException(c.getResponseCode() + " " + c.getResponseMessage());
                    // the first report after 200 ms too: a quick download reports once (each report is an ordered
                    // broadcast in the app, and Robolectric mixes up two in flight to one receiver)
                    long total = c.getContentLengthLong(), current = 0, shown = System.currentTimeMillis();
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            current += n;
                            if (System.currentTimeMillis() - shown >= 200) {
                                shown = System.currentTimeMillis();
                                loading(callBack, total, current);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    loading(callBack, total < 0 ? current : total, current);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
