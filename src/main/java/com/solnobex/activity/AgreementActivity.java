/*
 * Shows the user agreement screen: onCreate inflates the layout, initView sets the title and
 * reveals the back control, and backActivity finishes the activity.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initView();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.agreement));
        findViewById(R.id.back).setVisibility(View.VISIBLE);
    }

    public void backActivity(View view) {
        finish();
    }
}
