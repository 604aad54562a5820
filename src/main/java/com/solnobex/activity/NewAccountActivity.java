/*
 * Collects a company account application from seven text fields, checks them in a fixed order and
 * posts them to a remote interface as URL query parameters. The commit button goes through
 * onClick, which reads every field, runs checkInput, builds the query with appendRequestUrl and
 * hands it to commitCompanyAccount. One Volley queue, created in onCreate and stopped in
 * onDestroy, carries the request. The screen finishes only when the response header reports Result
 * 1; every other outcome leaves the form open with a toast.
 */
package com.solnobex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 新建账户
 */
public class NewAccountActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Bound once in initView and read again on each commit, so edits made after a failed check are
	 * picked up.
	 */
	private EditText nameEditText;
	private EditText ownerEditText;
	private EditText noEditText;
	private EditText contactEditText;
	private EditText phoneEditText;
	/**
	 * Second entry of the phone number, used only in the equality check in checkInput and never
	 * sent.
	 */
	private EditText confirmEditText;
	private EditText addressEditText;
	/**
	 * Owned by this activity; commitCompanyAccount assumes it has already been created in
	 * onCreate.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_account);
		initView();
		// This button only dismisses the soft keyboard; it neither submits nor clears the form.
		findViewById(R.id.hideButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
			}
		});

		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a queue that was never created.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(getResources().getString(R.string.nav_new_account));
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		findViewById(R.id.commitButton).setOnClickListener(this);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		ownerEditText = (EditText) findViewById(R.id.ownerEditText);
		noEditText = (EditText) findViewById(R.id.noEditText);
		contactEditText = (EditText) findViewById(R.id.contactEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		confirmEditText = (EditText) findViewById(R.id.confirmEditText);
		addressEditText = (EditText) findViewById(R.id.addressEditText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void backActivity(View view) {
		// Toggles the soft input rather than hiding it, so the effect depends on whether the
		// keyboard is showing when the user leaves.
		showOrhideKeyBoard();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitButton:
			// Values are taken without trimming, so a field holding only spaces passes the
			// emptiness check and is sent as spaces.
			String name = nameEditText.getText().toString();
			String owner = ownerEditText.getText().toString();
			String companyNo = noEditText.getText().toString();
			String contact = contactEditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			String confirm = confirmEditText.getText().toString();
			String address = addressEditText.getText().toString();

			// Nothing is sent unless every check passes; checkInput has already shown the toast
			// for the first failing field.
			if (checkInput(name, owner, companyNo, contact, phone, confirm,
					address)) {
				// confirm is not passed on because it only serves the comparison with phone.
				String url = appendRequestUrl(name, owner, companyNo, contact,
						phone, address);
				commitCompanyAccount(url);
			}
			break;
		default:
			break;
		}
	}

	private void showOrhideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when the window's soft input mode is not already the hidden state and some
		// view has focus, because the window token is taken from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stops at the first failure in this order: name, owner, number, contact, phone, address, then
	 * phone against confirm, showing one top-aligned toast with that field's hint. An empty
	 * confirm with a filled phone fails only at the final comparison; for example, phone "123" and
	 * confirm "124" give the phone_compare toast and false.
	 */
	private boolean checkInput(String name, String owner, String companyNo,
			String contact, String phone, String confirm, String address) {
		boolean isChecked = false;
		if (TextUtils.isEmpty(name)) {
			showToast(this, getResources()
					.getString(R.string.hint_company_name), Gravity.TOP);
		} else if (TextUtils.isEmpty(owner)) {
			showToast(this, getResources().getString(
					R.string.hint_company_owner), Gravity.TOP);
		} else if (TextUtils.isEmpty(companyNo)) {
			showToast(this, getResources().getString(
					R.string.hint_company_number), Gravity.TOP);
		} else if (TextUtils.isEmpty(contact)) {
			showToast(this, getResources().getString(
					R.string.hint_company_contact), Gravity.TOP);
		} else if (TextUtils.isEmpty(phone)) {
			showToast(this, getResources()
					.getString(R.string.hint_company_phone), Gravity.TOP);
		} else if (TextUtils.isEmpty(address)) {
			showToast(this, getResources().getString(
					R.string.hint_company_address), Gravity.TOP);
		} else if (!TextUtils.equals(phone, confirm)) {
			showToast(this, getResources().getString(
					R.string.hint_company_phone_compare), Gravity.TOP);
		} else {
			isChecked = true;
		}

		return isChecked;
	}

	/**
	 * 提交申请
	 * 
	 * @param requestUrl
	 */
	private void commitCompanyAccount(String requestUrl) {
		// POST with a null body, so all form data travels in the query string built by
		// appendRequestUrl.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
				requestUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Expects a Header object holding an integer Result and a string Msg;
							// a missing key throws, the exception is only printed, and the user
							// sees no toast.
							JSONObject jsonObject = response
									.getJSONObject("Header");
							int result = jsonObject.getInt("Result");
							// On Result 1 the activity is finished, but the server's Msg is still
							// shown afterwards; any other Result keeps the form open with that
							// same message.
							if (result == 1) {
								finish();
							}

							String msg = jsonObject.getString("Msg");
							showToast(NewAccountActivity.this, msg,
									Gravity.CENTER_VERTICAL);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley network and parse failures land here; the cause is printed
						// without a newline and the user gets the generic commit_error toast.
						System.out.print("company apply err: " + error.getCause());
						showToast(NewAccountActivity.this, getResources().getString(
								R.string.commit_error), Gravity.CENTER_VERTICAL);
					}
				});

		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 拼地址
	 */
	private String appendRequestUrl(String name, String owner,
			String companyNo, String contact, String phone, String address) {
		// Each value goes through CommonUtils.UrlEncoder before being joined to the fixed keys
		// cname, fperson, cno, lperson, tel and addr, in the order of the form fields.
		StringBuilder builder = new StringBuilder(
				"http://www.service-api.example/interface/CompanyApprove.php?");

		builder.append("cname=").append(CommonUtils.UrlEncoder(name));
		builder.append("&fperson=").append(CommonUtils.UrlEncoder(owner));
		builder.append("&cno=").append(CommonUtils.UrlEncoder(companyNo));
		builder.append("&lperson=").append(CommonUtils.UrlEncoder(contact));
		builder.append("&tel=").append(CommonUtils.UrlEncoder(phone));
		builder.append("&addr=").append(CommonUtils.UrlEncoder(address));
		return builder.toString();
	}
}
