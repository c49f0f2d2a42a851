/*
 * Small stand-in for the ImageSelector library's loader interface (com.yancy.imageselector),
 * written from this app's callers: the app's GlideLoader implements it to show one image file.
 */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
