/*
 * Lets a user set a new password by typing it twice, then sends it with the stored account
 * identifier to a reset interface in a GET request. The commit button is enabled only while the
 * second field has text. A click trims both entries, checks them with checkPassword, builds the
 * query with buildRequestUrl and hands it to modifyPassword. On Result 1 the login state is saved
 * and MainActivity replaces this screen. The account comes from the ContactVo held by
 * RollApplication.
 */
package com.solnobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入新密码以及重复密码
 */
public class PasswordActivity extends BaseActivity {
	/** 提交按钮 */
	private Button commit;
	/** 密码输入框 */
	private EditText newPassWorld;
	/** 重复密码输入框 */
	private EditText newPassWorld2;
	/**
	 * Created in onCreate and stopped in onDestroy; modifyPassword assumes it exists.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initView();
		requestQueue = Volley.newRequestQueue(this);

		// Only the second field drives the button, so emptying the first field leaves it enabled
		// and checkPassword has to catch that case.
		newPassWorld2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					commit.setEnabled(false);
				} else {
					commit.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both entries are trimmed before they are compared, so surrounding spaces never
				// become part of the password.
				String newPass = newPassWorld.getText().toString().trim();
				String newPass2 = newPassWorld2.getText().toString().trim();

				if (checkPassword(newPass, newPass2)) {
					// 修改密码
					String requestUrl = buildRequestUrl(newPass);
					modifyPassword(requestUrl);
				}
			}
		});
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(getResources().getString(R.string.new_password));
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		commit = (Button) findViewById(R.id.commitButton);
		newPassWorld = (EditText) findViewById(R.id.newEditText);
		newPassWorld2 = (EditText) findViewById(R.id.newEditText2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != requestQueue) {
			requestQueue.stop();
		}
	}

	/**
	 * Returns true only when both values are non-empty and equal. An empty value gives the
	 * enter-password toast and a mismatch gives the not-equal toast; for example, "abc " and "abc"
	 * are equal after the caller's trim and pass.
	 */
	private boolean checkPassword(String pass1, String pass2) {
		boolean isChecked = false;
		if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2)) {
			showToast(PasswordActivity.this, "请输入密码！", Gravity.TOP);
		} else {
			if (!TextUtils.equals(pass1, pass2)) {
				showToast(PasswordActivity.this, "两次输入密码不相同！", Gravity.TOP);
			} else {
				isChecked = true;
			}
		}

		return isChecked;
	}

	private String buildRequestUrl(String newPass) {
		StringBuilder builder = new StringBuilder(
				"http://www.service-api.example/interface/ResetPassword.php?");

		// When no contact is stored, the AccountID part is skipped and the query starts directly
		// with "&Password=".
		ContactVo vo = RollApplication.getInstance().getContactVo();
		if (null != vo) {
			builder.append("AccountID=").append(vo.getAccount());
		}
		// Only the password is encoded; the account identifier is appended exactly as stored.
		builder.append("&Password=").append(CommonUtils.UrlEncoder(newPass));
		return builder.toString();
	}

	/**
	 * 修改密码的请求
	 * 
	 * @param requestUrl
	 */
	private void modifyPassword(String requestUrl) {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,
				requestUrl, null,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Unlike the account application form, Result is read from the top
							// level of the response, not from a Header object.
							int resultCode = response.getInt("Result");
							// Any Result other than 1 ends silently, and so does a success when no
							// contact is stored.
							if (resultCode == 1) {
								ContactVo vo = RollApplication.getInstance()
										.getContactVo();
								if (null != vo) {
									// 保存账号到本地
									CommonUtils.saveLoginState(
											PasswordActivity.this,
											vo.getAccount(), true);

									Intent intent = new Intent(
											PasswordActivity.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response without an integer Result shows the same failure toast as
							// a network error.
							showToast(PasswordActivity.this, "密码修改失败！", Gravity.TOP);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(PasswordActivity.this, "密码修改失败！", Gravity.TOP);
					}
				});

		requestQueue.add(jsonRequest);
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
