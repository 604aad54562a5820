/*
 * An activity used as an alert prompt: its text, title visibility, cancel button and OK label come
 * from intent extras, and the caller learns the choice through the activity result.
 */
package com.solnobex.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnobex.activity.BaseActivity;
import com.solnobex.activity.R;

/**
 * 提示框：extras msg 内容，titleIsCancel 不显示标题，cancel 显示取消按钮，okText 确定按钮文字；确定返回 RESULT_OK
 */
public class MyAlertDialog extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
        if (getIntent().getBooleanExtra("titleIsCancel", false)) {
            findViewById(R.id.hint_title).setVisibility(View.GONE);
        }
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        if (getIntent().getBooleanExtra("cancel", false)) {
            cancel.setVisibility(View.VISIBLE);
        }
        cancel.setOnClickListener(this);
        Button ok = (Button) findViewById(R.id.btn_ok);
        String okText = getIntent().getStringExtra("okText");
        // A null or empty okText keeps the label from the layout.
        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only OK sets RESULT_OK; the cancel button, and leaving with the back key, finish with
        // the default RESULT_CANCELED.
        if (v.getId() == R.id.btn_ok) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
