/*
 * Shows the account security page: the stored account identifier, whether a phone is bound, and a
 * row that opens ChangPassActivity. Its data comes from the ContactVo in RollApplication; with no
 * contact stored, the views keep their layout defaults.
 */
package com.solnobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solnobex.entity.ContactVo;

/**
 * 账户安全
 */
public class SecurityActivity extends BaseActivity implements OnClickListener {

	private TextView account;
	private TextView phone;
	private TextView changePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		initView();
		ContactVo contactVo = RollApplication.getInstance().getContactVo();
		if (contactVo != null) {
			// Shows only the text after the last hyphen, so "a-b-123" shows "123", and an account
			// with no hyphen is shown whole.
			String[] arr = contactVo.getAccount().split("-");
			account.setText(arr[arr.length - 1]);

			String phoneStr = contactVo.getPhone();
			// Relabels the link to the binded string only when a phone exists; an empty phone
			// leaves the layout's text in place.
			if (!TextUtils.isEmpty(phoneStr)) {
				changePhone.setText(getResources().getString(R.string.binded));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(getResources().getString(R.string.nav_account_security));
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		account = (TextView) findViewById(R.id.accountTextView);
		phone = (TextView) findViewById(R.id.phoneTextView);
		changePhone = (TextView) findViewById(R.id.changPhone);
		// Both views route to onClick, which acts only on changPassLayout; any other id falls to
		// default.
		changePhone.setOnClickListener(this);
		findViewById(R.id.changPassLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changPassLayout:
			Intent changPassword = new Intent(SecurityActivity.this,
					ChangPassActivity.class);
			startActivity(changPassword);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void backActivity(View view) {
		finish();
	}
}
