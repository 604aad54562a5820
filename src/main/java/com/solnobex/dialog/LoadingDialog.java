/*
 * A modal loading dialog with its own style and layout; a tap outside won't dismiss it, though the
 * back key still cancels it.
 */
package com.solnobex.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solnobex.activity.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
