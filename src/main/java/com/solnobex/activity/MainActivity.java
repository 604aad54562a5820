/*
 * Hosts three tab fragments in one container, each added once with its index as tag, and switches
 * between them by hiding the current one and showing the chosen one. currentIndex is the single
 * record of the selected tab. Both onCreate and onClick go through selectTab, which updates it
 * along with the tab icons, and onSaveInstanceState stores it so a rebuilt activity reopens the
 * same tab.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnobex.fragment.ContactFragment;
import com.solnobex.fragment.MainFragment;
import com.solnobex.fragment.ProfileFragment;
import com.solnobex.utils.ActivityManager;

/**
 * 主界面：工资、通讯录、我的 三个标签页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final int[] normalIcons = {R.mipmap.bottom_salary_normal, R.mipmap.bottom_contact_normal, R.mipmap.bottom_self_normal};
    private final int[] selectedIcons = {R.mipmap.bottom_salary_pre, R.mipmap.bottom_contact_pre, R.mipmap.bottom_self_pre};
    private Fragment[] fragments;
    private ViewGroup tabLayout;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 关闭登录流程中保留的界面，返回时不再回到登录页
        ActivityManager.getInstance().finishAll();
        initView();

        // After recreation a saved 2 reopens the third tab; a fresh start opens the first.
        int index = savedInstanceState == null ? 0 : savedInstanceState.getInt("currentIndex");
        fragments = new Fragment[]{new MainFragment(), new ContactFragment(), new ProfileFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment manager finds restored fragments by these string tags, so the index must
        // stay the tag for the lookup to match across rebuilds.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (restored != null) {
                // 重建时（如旋转屏幕）沿用系统已恢复的页面，不再重复添加
                fragments[i] = restored;
            } else {
                transaction.add(R.id.fragment_container, fragments[i], String.valueOf(i));
            }
            // Every page except the selected one ends up hidden; new pages are added and hidden in
            // the same transaction.
            if (i != index || restored != null) {
                transaction.hide(fragments[i]);
            }
        }
        // 重建时选中页也与点击标签一样重新显示，通讯录等页面随之加载
        transaction.show(fragments[index]).commit();
        selectTab(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    protected void initView() {
        tabLayout = (ViewGroup) findViewById(R.id.linearLayout);
        // The child position becomes the tag that onClick reads as the fragment index, so the tab
        // order in the layout must match the fragments array.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setTag(i);
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Clicking the tab that is already selected does nothing.
        if (index != currentIndex) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[currentIndex]).show(fragments[index]).commit();
            selectTab(index);
        }
    }

    private void selectTab(int index) {
        currentIndex = index;
        // Every child is cast to TextView and indexes the three-entry icon arrays, so the layout
        // may hold only TextView tabs and no more than three of them.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, i == index ? selectedIcons[i] : normalIcons[i], 0, 0);
        }
    }
}
