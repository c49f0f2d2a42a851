/*
 * Manages the camera photo directory on external storage and launches the system camera.
 * getFileDir creates the directory through init on first use. startActionCapture asks the camera
 * to write its photo to the given file.
 */
package com.bravovan.bravovan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照相关的文件目录和拍照入口。
 */
public class FileUtils {
    private static String fileDir;

    /** 创建拍照图片目录 */
    public static void init() {
        fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shangchaoshijie/photo";
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getFileDir() {
        if (fileDir == null) {
            init();
        }
        return fileDir;
    }

    /** 打开相机拍照，照片保存到 file，结果以 requestCode 回到 context 的 onActivityResult */
    public static void startActionCapture(Context context, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Only an Activity can receive onActivityResult; any other context starts the camera in a
        // new task and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
