/*
 * Abstract base for the app's screens. Each subclass must supply initView, which the subclasses
 * here call from onCreate right after setContentView. Any screen can show the custom toast through
 * showToast. The two lifecycle overrides only pass through to the superclass.
 */
package com.solnobex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void initView();

    /**
     * Inflates layout_toast, puts content into its contentTextView and shows it briefly. The
     * position argument is OR-ed with CENTER_HORIZONTAL, so Gravity.TOP gives a toast centred at
     * the top and shifted 150 pixels down.
     */
    public void showToast(Context context,String content,int position){
        View toastRoot = getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView contentTextView = (TextView) toastRoot.findViewById(R.id.contentTextView);
        contentTextView.setText(content);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | position, 0, 150);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
