/*
 * Small stand-in for the Baidu BCE SDK's service error (com.baidubce), written from this app's
 * callers: thrown by BosClient when the storage service answers with an HTTP error status.
 */
package com.baidubce;

public class BceServiceException extends BceClientException {

    private final int statusCode;
    private final String errorCode;
    private final String requestId;

    public BceServiceException(String message, int statusCode, String errorCode, String requestId) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    /** Always "Service": the other side answered, with an error. */
    public String getErrorType() {
        return "Service";
    }
}
