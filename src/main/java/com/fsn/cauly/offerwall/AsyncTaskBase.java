/*
 * Adds result handling and plain HTTP to BackgroundTask. A subclass does a blocking GET in run and
 * stores resultCode, and the task then reaches its AdCallback as the LoadResult. The request code
 * is just the inherited event id under another name.
 */
package com.fsn.cauly.offerwall;

import com.fsn.cauly.closeview.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A background task of the offerwall views: run() off the main thread, then the task goes to its
 * AdCallback on the main thread as a LoadResult. A failure sets a non-zero result code.
 */
public abstract class AsyncTaskBase extends BackgroundTask implements LoadResult {
    protected int resultCode;
    AdCallback callback;

    public void setRequestCode(int requestCode) {
        setEventId(requestCode);
    }

    public int getRequestCode() {
        return getEventId();
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setListener(AdCallback callback) {
        this.callback = callback;
    }

    public void startLoading() {
        start();
    }

    @Override
    protected void deliver() {
        // Any AdEventHandler gets the task first, then the AdCallback; either may be absent.
        super.deliver();
        if (callback != null) callback.onLoadResult(this);
    }

    /** A query value, URL-encoded; null gives "". */
    public static String encode(String value) {
        try {
            // Spaces become "+" and reserved characters become percent escapes: "a b&c" gives
            // "a+b%26c".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            // If the charset is not supported, the value is dropped as "".
            return "";
        }
    }

    /** GET of a URL; the body of a 2xx answer, else an IOException. */
    public static byte[] httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 s with an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // Integer division picks the status class: 404 / 100 is 4 and throws, while 204 / 100
            // is 2 and returns the body, which may be empty.
            if (status / 100 != 2) throw new IOException("HTTP " + status + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return body.toByteArray();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
