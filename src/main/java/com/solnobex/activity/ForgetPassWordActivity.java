/*
 * Resets a password by phone. The user enters an 11-digit mobile number and requests an SMS code;
 * the server's reply carries that code, and the activity keeps it in the static field code. Before
 * posting the new password, checkInput compares the typed code against it. TimeCount locks the
 * request button for 60 seconds once a code arrives, and the phone watcher drops the stored code
 * and restores the button whenever the number changes. The companyId extra from the launching
 * intent prefixes the phone in both request URLs, and both requests share one Volley queue that is
 * stopped in onDestroy.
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
import com.solnobex.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity {

    private Button codeButton, commitButton;
    private EditText phoneEditText, codeEditText, password, password2;
    private RequestQueue requestQueue;
    /**
     * Read once from the intent in onCreate and appended before the phone as companyId-phone in
     * both URLs.
     */
    private String companyId;
    /**
     * Holds the code returned by the SMS request. It is static, so it belongs to the class rather
     * than this instance, and it is also written to and read back from the instance state bundle.
     */
    private static String code;
    private TimeCount timeCount;
    /**
     * Last text that passed the mobile-number check; the watcher compares each edit against it to
     * decide whether the code and countdown must be reset.
     */
    private String phone;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        loadingDialog = new LoadingDialog(this);
        companyId = getIntent().getStringExtra("companyId");
        requestQueue = Volley.newRequestQueue(this);
        // 60,000 ms total with a tick every 1,000 ms; it is started only from a successful code
        // response.
        timeCount = new TimeCount(60000, 1000);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.equals(phone, s.toString())) {
                    code = null; // a code is good only for the number it was sent to
                }
                // A valid 11-digit number is remembered and the button re-enabled; retyping the
                // same number leaves the code and any running countdown untouched.
                if (CommonUtils.isMobileNO(s.toString()) && s.length() == 11) {
                    phone = s.toString();
                    codeButton.setClickable(true);
                } else {
                    // For incomplete or invalid text that differs from the remembered number, the
                    // countdown is cancelled and the label reset. For example, deleting one digit
                    // of a valid number leaves 10 digits, which differ from phone, so the button
                    // becomes usable again.
                    if (!TextUtils.equals(phone, s.toString())) {
                        codeButton.setText(getResources().getString(R.string.get_verify_code));
                        codeButton.setClickable(true);
                        timeCount.cancel();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the confirmation field has text; every other field
                // is checked later by checkInput.
                if (TextUtils.isEmpty(s.toString())) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field; the number is validated again here because the
                // watcher leaves the button clickable even for bad input.
                String phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone) || !CommonUtils.isMobileNO(phone) || phone.length() != 11) {
                    showToast(ForgetPassWordActivity.this, "请输入正确的手机号", Gravity.CENTER);
                    return;
                }
                // Both callbacks in getVerifyCode dismiss this dialog.
                showDialog();
                getVerifyCode(buildVerifyUrl(phone));
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset request goes out only if checkInput passes, and it uses the phone text
                // as it is now.
                if (checkInput(codeEditText.getText().toString(), password.getText().toString(), password2.getText().toString())) {
                    getNewPasswordByVolley(buildUrl(phoneEditText.getText().toString(), password.getText().toString()));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers and cancels the countdown so neither keeps running after
        // the activity is gone.
        if (requestQueue != null)
            requestQueue.stop();
        timeCount.cancel();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.get_back_password));
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        phoneEditText = (EditText) findViewById(R.id.phoneEdit);
        codeButton = (Button) findViewById(R.id.getVerifyButton);
        codeEditText = (EditText) findViewById(R.id.verifyCode);
        password = (EditText) findViewById(R.id.passwordEditText);
        password2 = (EditText) findViewById(R.id.passwordEditText2);
        commitButton = (Button) findViewById(R.id.commitButton);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the received code survive recreation; onRestoreInstanceState puts it back.
        outState.putString("code", code);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            code = savedInstanceState.getString("code");
        }
    }

    /**
     * Builds the SMS URL with AccountID=companyId-phone; for example, companyId 7 and phone
     * 13912345678 give AccountID=7-13912345678.
     */
    private String buildVerifyUrl(String phone) {
        StringBuilder stringBuilder = new StringBuilder("http://www.app-server.example/interface/Sms.php?");
        stringBuilder.append("AccountID=").append(companyId).append("-").append(phone);
        return stringBuilder.toString();
    }

    /**
     * Posts the SMS request. If Header.Result is 1, Header.Code is stored in code and the
     * 60-second lockout starts; otherwise the server's Msg is toasted.
     */
    private void getVerifyCode(String url) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dimissDialog();
                try {
                    JSONObject header = jsonObject.getJSONObject("Header");
                    if (header.getInt("Result") == 1) {
                        code = header.getString("Code");
                        if (timeCount != null) {
                            timeCount.start();
                            codeButton.setClickable(false);
                        }
                    } else {
                        showToast(ForgetPassWordActivity.this, header.getString("Msg"), Gravity.TOP);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(ForgetPassWordActivity.this, "验证码获取失败", Gravity.TOP);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissDialog();
                showToast(ForgetPassWordActivity.this, "验证码获取失败", Gravity.TOP);
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, listener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Runs its checks in this order: code present, both passwords present, code equal to the
     * stored one, passwords equal. The first failure toasts and returns false. If no code was ever
     * received, code is null, so any typed code fails the equality check.
     */
    private boolean checkInput(String codeStr, String passwordStr, String passwordStr2) {

        if (TextUtils.isEmpty(codeStr)) {
            showToast(this, "验证码不能为空", Gravity.TOP);
            return false;
        }
        if (TextUtils.isEmpty(passwordStr) || TextUtils.isEmpty(passwordStr2)) {
            showToast(this, "密码不能为空", Gravity.TOP);
            return false;
        }

        if (!TextUtils.equals(code, codeStr)) {
            showToast(this, "验证码错误", Gravity.TOP);
            return false;
        }

        if (!TextUtils.equals(passwordStr, passwordStr2)) {
            showToast(this, "两次输入的密码不同", Gravity.TOP);
            return false;
        }

        return true;
    }

    /**
     * The phone is appended as typed, while the password goes through CommonUtils.UrlEncoder
     * first.
     */
    private String buildUrl(String account, String password) {
        StringBuilder stringBuilder = new StringBuilder("http://www.app-server.example/interface/ResetPassword.php?");
        stringBuilder.append("AccountID=").append(companyId).append("-").append(account);
        stringBuilder.append("&Password=").append(CommonUtils.UrlEncoder(password));
        return stringBuilder.toString();
    }

    /**
     * On Result 1 the user is sent to LoginActivity and this screen finishes. The server's Msg is
     * toasted in either outcome, and parse errors are only printed.
     */
    private void getNewPasswordByVolley(String url) {

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (jsonObject.getInt("Result") == 1) {
                        Intent intent = new Intent(ForgetPassWordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    showToast(ForgetPassWordActivity.this, jsonObject.getString("Msg"), Gravity.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(ForgetPassWordActivity.this, "请求异常", Gravity.TOP);
            }
        };
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, responseListener, errorListener);

        requestQueue.add(objectRequest);

    }

    /**
     * Drives the code button during the lockout: each tick keeps it unclickable and shows the
     * seconds left, and onFinish relabels it and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            codeButton.setClickable(false);
            // Integer division floors the remaining time; for example, 59,800 ms shows 59.
            codeButton.setText(hintCodeTime(millisUntilFinished / 1000));
        }
    }

    private String hintCodeTime(long seconds) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("剩余").append("(");
        stringBuilder.append(seconds).append("秒").append(")");
        return stringBuilder.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Takes a View parameter so it matches the signature Android requires for an onClick handler
     * named in a layout.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * The null check covers calls made before onCreate assigns loadingDialog.
     */
    private void showDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dimissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
