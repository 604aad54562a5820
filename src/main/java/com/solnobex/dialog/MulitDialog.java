/*
 * Activity used as a choice sheet in two modes chosen by the SHOW_FLAG extra: with 1 it offers two
 * photo-source choices on button3 and button4, otherwise four report reasons on all four buttons.
 * The mode is stored in each of button3 and button4's tags (1 for photo, 2 for reason), and
 * onClick reads that tag to decide what to return. Photo choices return RESULT_OK with a
 * request-code constant under "data"; reason choices return RESULT_OK with the button text under
 * "reason" and the incoming "account" extra echoed back. Cancel finishes with no result set.
 */
package com.solnobex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnobex.activity.BaseActivity;
import com.solnobex.activity.R;
import com.solnobex.utils.Constant;

public class MulitDialog extends BaseActivity implements View.OnClickListener {

    private  Button                        button1, button2, button3, button4;
    private  TextView                      hintTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Makes the window full width and only as tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Any value other than 1, including a missing extra (default 0), selects report-reason
        // mode.
        int showFlag = getIntent().getIntExtra("SHOW_FLAG", 0);
        // initView must run first, since the branches below set text and tags on the buttons it
        // finds.
        initView();

        if(showFlag == 1){
            hintTitle.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setText("从手机相册选择");
            // Tag 1 marks photo mode; onClick relies on it instead of reading SHOW_FLAG again.
            button3.setTag(1);
            button4.setText("拍照");
            button4.setTag(1);
        }else {
            // button1 and button2 get no tag because onClick never reads their tags.
            button1.setText("广告信息");
            button2.setText("情色话题");
            button3.setText("人身攻击");
            button3.setTag(2);
            button4.setText("无关内容");
            button4.setTag(2);
        }
    }

    @Override
    protected void initView(){
        hintTitle = (TextView) findViewById(R.id.hint_title);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on each click; null when the caller sent no account, and passed on unchanged.
        String userAccount = getIntent().getStringExtra("account");
        String reason;
        switch (v.getId()){
            case R.id.button1:
                reason = String.valueOf(button1.getText());
                callback(reason, userAccount);
                break;
            case R.id.button2:
                reason = String.valueOf(button2.getText());
                callback(reason, userAccount);
                break;
            case R.id.button3:
                // An untagged button is ignored and the activity stays open.
                if(v.getTag() == null){

                    return;
                }
                // setTag stored an Integer, so the (int) cast unboxes it.
                if((int) v.getTag() == 1){
                    Intent intent = new Intent();
                    // Gallery choice returns REQUESTCODE_UPLOADAVATAR_LOCATION; button4 returns
                    // REQUESTCODE_UPLOADAVATAR_CAMERA the same way.
                    intent.putExtra("data", Constant.REQUESTCODE_UPLOADAVATAR_LOCATION);
                    setResult(RESULT_OK, intent); //将 Intent 携带的信息通过 RESULT_OK 传回原界面
                    finish();
                    return;
                }
                reason = String.valueOf(button3.getText());
                callback(reason, userAccount);

                break;
            case R.id.button4:
                if(v.getTag() == null){

                    return;
                }
                if((int) v.getTag() == 1){
                    Intent intent = new Intent();
                    intent.putExtra("data", Constant.REQUESTCODE_UPLOADAVATAR_CAMERA);
                    setResult(RESULT_OK, intent); //将 Intent 携带的信息通过 RESULT_OK 传回原界面
                    finish();
                    return;
                }
                reason = String.valueOf(button4.getText());
                callback(reason, userAccount);
                break;
            case R.id.cancel_button:
                finish();
                break;
        }
    }

    /**
     * Shared result for every reason choice: the chosen text and the account, returned with
     * RESULT_OK before finishing.
     */
    private void callback(String reason, String userAccount) {
        Intent intent = new Intent();
        intent.putExtra("reason", reason);
        intent.putExtra("account", userAccount);
        setResult(RESULT_OK, intent);
        finish();
    }
}
