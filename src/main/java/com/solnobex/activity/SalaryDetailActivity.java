/*
 * Shows one month's salary items: the intent's "Salary" SalaryVO supplies the key-value rows for a
 * ProfileAdapter, and the "Mouth" integer fills the month in the title format string.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnobex.adapter.ProfileAdapter;
import com.solnobex.entity.SalaryVO;

/**
 * 某月工资详情
 */
public class SalaryDetailActivity extends BaseActivity {

    private TextView title;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_detail);
        initView();
        SalaryVO salaryVO = (SalaryVO) getIntent().getSerializableExtra("Salary");
        // Defaults to 0 when the extra is absent, so the title then shows month 0.
        int mouth = getIntent().getIntExtra("Mouth", 0);
        title.setText(String.format(getResources().getString(R.string.title_month_salary), mouth));
        // Without a SalaryVO the list gets no adapter and shows nothing, but the title is still
        // set.
        if (salaryVO != null) {
            // The 0 resource id is not needed for rows because ProfileAdapter's getView inflates
            // its own layout.
            mListView.setAdapter(new ProfileAdapter(this, 0, salaryVO.getEntyValues()));
        }
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.titleTextView);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.salary_list);
    }

    public void backActivity(View view) {
        finish();
    }
}
