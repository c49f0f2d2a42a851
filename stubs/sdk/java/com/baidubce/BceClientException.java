/*
 * Small stand-in for the Baidu BCE SDK's client error (com.baidubce), written from this app's
 * callers: thrown by BosClient when a request cannot be made or read.
 */
package com.baidubce;

public class BceClientException extends RuntimeException {

    public BceClientException(String message) {
        super(message);
    }

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
