/*
 * Small stand-in for the Baidu BOS SDK's append reply (com.baidubce.services.bos.model), written
 * from this app's callers: only the ETag.
 */
package com.baidubce.services.bos.model;

public class AppendObjectResponse {

    private final String eTag;

    public AppendObjectResponse(String eTag) {
        this.eTag = eTag;
    }

    /** MD5 of the uploaded content, as lower-case hex. */
    public String getETag() {
        return eTag;
    }
}
