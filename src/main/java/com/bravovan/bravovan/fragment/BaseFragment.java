/*
 * Base for fragments: it builds a loading dialog, dismisses the dialog stored in loadingDialog,
 * and starts activities.
 */
package com.bravovan.bravovan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravovan.bravovan.R;

/**
 * 碎片基类：加载对话框和页面跳转。
 */
public class BaseFragment extends Fragment {
    /**
     * Subclasses assign this; dialogDismiss only acts on the dialog stored here, not on one merely
     * returned by createLoadingDialog.
     */
    protected Dialog loadingDialog;

    /**
     * 创建加载对话框，msg 为空时只显示进度圈。
     */
    public Dialog createLoadingDialog(String msg) {
        // This needs an attached activity; after detach getActivity() returns null and the dialog
        // cannot be built.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.loading_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.loading_dialog_text);
        if (TextUtils.isEmpty(msg)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(msg);
        }
        dialog.setContentView(view);
        // The back key may close the dialog, but a touch outside it may not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void dialogDismiss() {
        // Does nothing when no dialog was assigned or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void enterActivity(Intent intent) {
        startActivity(intent);
    }
}
