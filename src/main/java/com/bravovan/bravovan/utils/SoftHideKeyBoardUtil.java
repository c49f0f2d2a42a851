/*
 * Keeps input fields visible when the soft keyboard opens on full-screen or transparent-status-bar
 * screens. A global layout listener on the first child of android.R.id.content measures the
 * visible window frame on each layout pass. While the keyboard seems open it sets that child's
 * height to the visible height, otherwise it restores MATCH_PARENT. The instance stays alive only
 * through that listener, and assistActivity has an effect only once the content view has a child.
 */
package com.bravovan.bravovan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/透明状态栏页面弹出软键盘时，把内容高度缩到可见区域，避免输入框被键盘挡住。
 */
public class SoftHideKeyBoardUtil {
    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Last visible height acted on; it starts at 0, so the first positive measurement always
     * triggers a resize.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Context context) {
        if (context instanceof Activity) {
            new SoftHideKeyBoardUtil((Activity) context);
        }
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // With no content child there is nothing to resize and no listener is registered.
        if (childOfContent == null) {
            frameLayoutParams = null;
            return;
        }
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Skips passes where the visible height is unchanged, so the requestLayout below does not
        // keep retriggering itself.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the root height is taken as the keyboard: root 1920
            // and visible 1100 give a difference of 820, above 480, so the child height becomes
            // 1100.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
