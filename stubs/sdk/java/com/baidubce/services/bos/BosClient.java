/*
 * Small stand-in for the Baidu BOS (object storage) client (com.baidubce.services.bos), written
 * from this app's callers. appendObject POSTs the file's bytes to <scheme>://<bucket>.<host>/<key>
 * over plain HttpURLConnection (so the JVM's proxy settings apply); the ETag it returns is the
 * server's ETag header. Network failures throw BceClientException, HTTP error statuses
 * BceServiceException. Blocking: call it off the main thread, as the app does.
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.model.AppendObjectResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BosClient {

    private final String scheme;
    private final String host;

    /** endpoint: e.g. "http://bj.bcebos.com" (a bare host means http). */
    public BosClient(String endpoint) {
        int i = endpoint.indexOf("://");
        scheme = i < 0 ? "http" : endpoint.substring(0, i);
        String rest = i < 0 ? endpoint : endpoint.substring(i + 3);
        host = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
    }

    public AppendObjectResponse appendObject(String bucketName, String key, File file) {
        byte[] content;
        try {
            content = readAll(file);
        } catch (IOException e) {
            throw new BceClientException("Unable to read file " + file, e);
        }
        HttpURLConnection conn = null;
        String eTag;
        try {
            URL url = new URL(scheme + "://" + bucketName + "." + host + "/" + key);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(content.length);
            OutputStream out = conn.getOutputStream();
            out.write(content);
            out.close();
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new BceServiceException("Upload of " + key + " failed with HTTP " + status,
                        status, String.valueOf(status), conn.getHeaderField("x-bce-request-id"));
            }
            eTag = conn.getHeaderField("ETag");
            InputStream in = conn.getInputStream();
            while (in.read() != -1) {
                // drain the body so the connection can be reused
            }
            in.close();
        } catch (IOException e) {
            throw new BceClientException("Unable to upload " + key, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new AppendObjectResponse(eTag);
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
