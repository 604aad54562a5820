/*
 * Runs the verification-code step of password recovery. Tapping the fetch button shows a loading
 * dialog and POSTs a Volley request built from the current ContactVo account. A successful reply
 * stores the returned code and starts a 60-second countdown that keeps the fetch button
 * unclickable. The commit button is enabled only while the input is non-empty. On tap, the typed
 * text is compared with the stored code before PasswordActivity opens and this screen finishes.
 * The code lives in a static field and is also written to and read from the instance-state bundle
 * under the key "code".
 */
package com.solnobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.dialog.LoadingDialog;
import com.solnobex.entity.ContactVo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends BaseActivity implements OnClickListener{

	private EditText verifyEditText;
	private Button commitButton;
	private Button verifyButton;

	/**
	 * Shared by every instance of the activity and null until a successful response or a restore,
	 * so before then no non-empty input can match it.
	 */
	private static String code;
	private TimeCount time;
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		initView();
		loadingDialog = new LoadingDialog(this);
		requestQueue = Volley.newRequestQueue(this);
		// 60000 ms in total with 1000 ms ticks, so the button label counts down from about 59
		// seconds before onFinish puts back the retry text.
		time = new TimeCount(60000,1000);
		verifyEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-evaluated on every edit, so clearing the field disables commit again.
				if(TextUtils.isEmpty(s)){
					commitButton.setEnabled(false);
				}else{
					commitButton.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the screen goes away.
		if(requestQueue != null){
			requestQueue.stop();
		}
		// Cancelling keeps later onTick or onFinish calls from changing verifyButton after the
		// activity is destroyed.
		time.cancel();
	}

	@Override
	protected void initView() {
		TextView titleText = (TextView)findViewById(R.id.titleTextView);
		titleText.setText(getString(R.string.get_back_password));
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		verifyEditText = (EditText)findViewById(R.id.verifyCode);
		commitButton = (Button)findViewById(R.id.commitButton);
		commitButton.setOnClickListener(this);
		verifyButton = (Button)findViewById(R.id.getVerifyButton);
		verifyButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitButton:
			String inputCode = verifyEditText.getText().toString();
			if(TextUtils.isEmpty(inputCode)){
				showToast(this, "请输入验证码", Gravity.TOP);
			}else if(TextUtils.equals(code, inputCode)){
				goToPassWord();
			}else{
				showToast(this, "验证码错误", Gravity.TOP);
			}
			break;
		case R.id.getVerifyButton:
			// The dialog is dismissed in both the success and the error listener of getVerifyCode.
			showDialog();
			getVerifyCode(buildVerifyUrl());
			break;
		default:
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A static field does not survive the process being recreated, so the bundle carries the
		// code across that case.
		outState.putString("code", code);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			code = savedInstanceState.getString("code");
		}
	}

	/**
	 * Without a ContactVo the URL ends at the query separator with no AccountID parameter.
	 */
	private String  buildVerifyUrl(){
		StringBuilder sb = new StringBuilder("http://sms.example/interface/Sms.php?");
		ContactVo contactVo = RollApplication.getInstance().getContactVo();
		if(contactVo != null){
			sb.append("AccountID=").append(contactVo.getAccount());
		}
		return sb.toString();
	}

	private void getVerifyCode(String url){
		// The body is null, so the account travels only in the query string. Volley delivers both
		// listeners on the main thread, which is why they touch views directly.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				dimissDialog();
				try {
					JSONObject headerObject = jsonObject.getJSONObject("Header");
					// Result 1 is the only success value; any other value shows the server's Msg
					// text. A missing Header, Result, Code or Msg key throws JSONException and
					// ends in the generic failure toast.
					if(headerObject.getInt("Result") == 1){
							code = headerObject.getString("Code");
							if(time != null){
								time.start();
							}
					}else{
						showToast(VerifyCodeActivity.this, headerObject.getString("Msg"), Gravity.TOP);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(VerifyCodeActivity.this, "验证码获取失败", Gravity.TOP);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dimissDialog();
				showToast(VerifyCodeActivity.this, "验证码获取失败", Gravity.TOP);
			}
		});
		requestQueue.add(request);
	}

	private String hintCodeTime(long seconds){
		StringBuilder sb = new StringBuilder();
		sb.append("剩余").append("(");
		sb.append(seconds).append("秒").append(")");
		return sb.toString();
	}

	private void goToPassWord(){
		Intent intent = new Intent(this,PasswordActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from PasswordActivity does
		// not return here.
		finish();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			verifyButton.setText("重新获取");
			verifyButton.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){
			// Disables the button from the first tick on; onFinish is the only place that makes it
			// clickable again.
			verifyButton.setClickable(false);
			// Integer division truncates, so 42999 ms remaining shows 42.
			verifyButton.setText(hintCodeTime(millisUntilFinished/1000));
		}
	}

	private void showDialog(){
		if(loadingDialog != null){
			loadingDialog.show();
		}
	}

	private void dimissDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Has the public single-View signature that a layout onClick handler needs.
	 */
	public void backActivity(View view) {
		finish();
	}

}
