/*
 * Shows the about screen: the title, a visible back control and one line joining the app name with
 * the version name from the package, which backActivity closes.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnobex.utils.CommonUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.about));
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        TextView version = (TextView) findViewById(R.id.contentTextView);
        // A version name "1.2" gives name + tab + "V1.2"; if package info can't be read,
        // getVersionName returns an empty string and the line ends in a bare "V".
        version.setText(getResources().getString(R.string.app_name) + "\tV" + CommonUtils.getVersionName(this));
    }

    public void backActivity(View view) {
        finish();
    }
}
