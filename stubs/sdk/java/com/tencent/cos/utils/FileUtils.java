/*
 * Small stand-in for the Tencent COS SDK's FileUtils (com.tencent.cos.utils), written from this
 * app's callers: only getFileName.
 */
package com.tencent.cos.utils;

public class FileUtils {

    /** The name part of a path: what follows the last '/' (the whole string if there is none). */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
