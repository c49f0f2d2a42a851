/*
 * Small stand-in for the ImageSelector library's entry point (com.yancy.imageselector), written
 * from this app's callers: opens ImageSelectorActivity for a result.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    /** Result extra: ArrayList<String> of the chosen file paths. */
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        ImageSelectorActivity.config = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class),
                config.requestCode);
    }
}
