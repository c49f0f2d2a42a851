/*
 * Uploads a local file to object storage with a blocking HTTP PUT. putObjectForSamllFile sends the
 * instance's sign as the Authorization header and posts the local path and the resulting URL to
 * the listener captured by setSucListener. putObjectForLargeFile sends no Authorization header and
 * reports nothing. Both go through the private put routine, which returns the target URL on a 2xx
 * response and null on any failure.
 */
package com.bravovan.bravovan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件到对象存储：HTTP PUT 到 存储桶地址 + cosPath（签名放在 Authorization 头），
 * 成功后在主线程通过 UploadSucListener 回报本地路径和文件地址。需在后台线程调用。
 */
public class PutObjectSample {
    private static final String TAG = "PutObjectSample";
    /**
     * Authorization header value for every upload made through this instance; when null, no header
     * is sent.
     */
    private final String sign;
    /**
     * Stays null unless setSucListener receives a context implementing the interface; uploads
     * still run without it, just with no callback.
     */
    private UploadSucListener sucListener;

    public interface UploadSucListener {
        /** path 为本地文件路径，srcPath 为上传后的文件地址 */
        void uploadSuc(String path, String srcPath);
    }

    public PutObjectSample(String sign) {
        this.sign = sign;
    }

    /** context 实现了 UploadSucListener 时接收上传结果 */
    public void setSucListener(Context context) {
        // A context that does not implement the interface leaves any previously set listener in
        // place.
        if (context instanceof UploadSucListener) {
            sucListener = (UploadSucListener) context;
        }
    }

    public void putObjectForSamllFile(BizService bizService, String cosPath, final String localPath) {
        final String url = put(bizService, cosPath, localPath, sign);
        if (url != null && sucListener != null) {
            // Copied into a final local so the posted Runnable uses the listener current at post
            // time, even if setSucListener replaces it later.
            final UploadSucListener listener = sucListener;
            // Posting to the main looper runs the callback on the UI thread although the upload
            // itself ran on the caller's background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadSuc(localPath, url);
                }
            });
        }
    }

    public static void putObjectForLargeFile(BizService bizService, String cosPath, String localPath) {
        put(bizService, cosPath, localPath, null);
    }

    /** 上传成功返回文件地址，失败返回 null */
    private static String put(BizService bizService, String cosPath, String localPath, String sign) {
        // Falls back to the static bucket URL when no service object is given.
        String base = bizService != null ? bizService.getBucketUrl() : BizService.BUCKET_URL;
        // Ensures exactly one slash joins base and key: "img/a.jpg" and "/img/a.jpg" both become
        // base + "/img/a.jpg".
        String url = base + (cosPath.startsWith("/") ? cosPath : "/" + cosPath);
        File file = new File(localPath);
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (sign != null) {
                conn.setRequestProperty("Authorization", sign);
            }
            // Fixed-length streaming sends the body without buffering it all in memory and sets
            // Content-Length to the file size; for a missing file, opening the FileInputStream
            // fails with an IOException caught below.
            conn.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks; read returns -1 at end of file.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            // getResponseCode waits for the server's answer; only status codes from 200 through
            // 299 count as success.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                MyLog.d(TAG, "上传成功：" + url);
                return url;
            }
            MyLog.e(TAG, "上传失败：" + url + " HTTP " + code);
        } catch (IOException e) {
            MyLog.e(TAG, "上传失败：" + url + " " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
