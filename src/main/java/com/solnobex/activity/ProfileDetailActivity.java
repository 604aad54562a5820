/*
 * Shows the stored contact's details as a read-only list of label and value rows. onCreate binds
 * the views, creates an empty list and adapter, and then getInfoFromContact fills that same list
 * from the ContactVo held by RollApplication and notifies the adapter. When no contact is stored,
 * the list stays empty and the empty TextView is shown in its place.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnobex.adapter.ProfileAdapter;
import com.solnobex.entity.ContactVo;
import com.solnobex.entity.EntityValue;

import java.util.ArrayList;

/**
 * 个人信息详情页面
 */
public class ProfileDetailActivity extends BaseActivity {
	/**
	 * Backing list shared with profileAdapter; rows are added in place, so the adapter has to be
	 * notified after each change.
	 */
	private ArrayList<EntityValue> mList;
	private PullToRefreshListView mPullToRefreshListView;
	private ProfileAdapter profileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_detail);
		initView();
		mList = new ArrayList<EntityValue>();
		profileAdapter = new ProfileAdapter(this, 0, mList);
		mPullToRefreshListView.setAdapter(profileAdapter);

		// Has to run after the adapter is created, because it fills mList and calls
		// notifyDataSetChanged on profileAdapter.
		getInfoFromContact();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 从界面跳转
	 * 
	 * @param view
	 */
	public void backActivity(View view) {
		finish();
	}

	/**
	 * view 初始化
	 */
	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(getResources().getString(R.string.bottom_nav_info));
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		TextView empty = (TextView) findViewById(R.id.empty);
		// The list shows this view whenever the adapter has no rows.
		mPullToRefreshListView.setEmptyView(empty);
	}

	/**
	 * 从bean取值
	 */
	private void getInfoFromContact() {
		// Adds eight rows in a fixed order, with labels from string resources and values taken
		// straight from the contact without null checks.
		ContactVo contactVo = RollApplication.getInstance().getContactVo();
		if (null != contactVo) {
			EntityValue name = new EntityValue();
			name.setKey(getResources().getString(R.string.name));
			name.setValue(contactVo.getName());
			mList.add(name);

			EntityValue jobNumber = new EntityValue();
			jobNumber.setKey(getResources().getString(R.string.job_number));
			jobNumber.setValue(contactVo.getJobNumber());
			mList.add(jobNumber);

			EntityValue department = new EntityValue();
			department.setKey(getResources().getString(R.string.department));
			// The department row takes its value from getJob.
			department.setValue(contactVo.getJob());
			mList.add(department);

			EntityValue sector = new EntityValue();
			sector.setKey(getResources().getString(R.string.sector));
			sector.setValue(contactVo.getSector());
			mList.add(sector);

			EntityValue phone = new EntityValue();
			phone.setKey(getResources().getString(R.string.phone));
			phone.setValue(contactVo.getPhone());
			mList.add(phone);

			EntityValue address = new EntityValue();
			address.setKey(getResources().getString(R.string.address1));
			address.setValue(contactVo.getAddress());
			mList.add(address);

			EntityValue companyAddress = new EntityValue();
			companyAddress.setKey(getResources().getString(
					R.string.company_address));
			companyAddress.setValue(contactVo.getCompanyAddress());
			mList.add(companyAddress);

			EntityValue companyPhone = new EntityValue();
			companyPhone.setKey(getResources().getString(
					R.string.company_phone));
			companyPhone.setValue(contactVo.getCompanyPhone());
			mList.add(companyPhone);

			// A single notification after all eight additions refreshes the list once.
			profileAdapter.notifyDataSetChanged();
		}
	}
}
