/*
 * Signs a user in. A company is picked through CompanyDialog, started for a result, and the
 * account and password are sent with the push token as a GET request to the sign-in endpoint. On
 * success the reply's Content becomes a ContactVo stored in RollApplication and the account is
 * saved. The Bannd value and the stored login state then choose between MainActivity and
 * VerifyCodeActivity. A demo link logs in with fixed credentials as a visitor, which records
 * banned as 2. After any successful HTTP response, push registration runs under the company and
 * account.
 */
package com.solnobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.solnobex.dialog.CompanyDialog;
import com.solnobex.dialog.LoadingDialog;
import com.solnobex.dialog.MyAlertDialog;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.ActivityManager;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.Constant;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView companyTextView;
    private EditText account, password;
    private RequestQueue requestQueue;
    /**
     * Starts as the saved company id and is replaced by the company chosen in CompanyDialog; login
     * and password recovery both refuse to proceed while it is empty.
     */
    private String companyId;
    private LoadingDialog loadingDialog;
    /**
     * Set from the account field just before a normal login request; the success callback saves it
     * and, for non-visitors, registers push with it.
     */
    private String accountStr;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        loadingDialog = new LoadingDialog(this);
        requestQueue = Volley.newRequestQueue(this);

        // Prefills the account and company name from saved login info; empty saved values leave
        // the views as the layout set them.
        accountStr = CommonUtils.getLoginInfo(this, Constant.ACCOUNT);
        if (!TextUtils.isEmpty(accountStr)) {
            account.setText(accountStr);
        }
        String company = CommonUtils.getLoginInfo(this, Constant.COMPANY);
        if (!TextUtils.isEmpty(company)) {
            companyTextView.setText(company);
        }
        companyId = CommonUtils.getLoginInfo(this, Constant.COMPANY_ID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.companyLayout:
                Intent intent = new Intent(LoginActivity.this, CompanyDialog.class);
                // Request code 1 is matched in onActivityResult to read the chosen company.
                startActivityForResult(intent, 1);
                break;

            case R.id.loginButton:
                // A company is required because the account ID sent to the server is
                // companyId-account.
                if (TextUtils.isEmpty(companyId)) {
                    Toast.makeText(this, "请选择企业", Toast.LENGTH_SHORT).show();
                    return;
                }
                accountStr = String.valueOf(account.getText());
                String passwordStr = String.valueOf(password.getText());
                if (checkLoginIfo(accountStr, passwordStr)) {
                    String requestUrl = getRequestLoginUrl(accountStr, passwordStr, companyId);
                    loginOnServer(requestUrl, false);
                }
                break;

            case R.id.forgetPassWord:
                if (TextUtils.isEmpty(companyId)) {
                    Toast.makeText(this, "请选择企业", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent retrievePassword = new Intent(this, ForgetPassWordActivity.class);
                // ForgetPassWordActivity builds both of its request URLs from this extra.
                retrievePassword.putExtra("companyId", companyId);
                startActivity(retrievePassword);
                break;

            case R.id.applyAccount:
                Intent applyNewAccount = new Intent(this, NewAccountActivity.class);
                startActivity(applyNewAccount);
                break;

            case R.id.demoTextView:
                // Uses company 1 and a fixed account, and passes true so the callback treats the
                // session as a visitor.
                showDialog();
                String url = getRequestLoginUrl("13800000000", "DEMO_PASSWORD", "1");
                loginOnServer(url, true);
                break;

            case R.id.agreementLayout:
                Intent agreementIntent = new Intent(this, AgreementActivity.class);
                startActivity(agreementIntent);
                break;

        }

    }

    /**
     * 开启信鸽推送服务，企业Id和账号都不为空时按二者注册并设置企业标签
     *
     * @param companyId   企业Id
     * @param account     账号
     */

    private void openXinGePush(String companyId, String account) {
        if (!TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(account)) {
            // The push alias takes the same companyId-account form as AccountID in the sign-in
            // URL, e.g. 7-13912345678, and the company id alone becomes the tag.
            XGPushManager.registerPush(getApplicationContext(), new StringBuilder(companyId).append("-").append(account).toString());
            XGPushManager.setTag(getApplicationContext(), companyId);

        } else {
            // Without both values the device registers with no alias and no tag.
            XGPushManager.registerPush(getApplicationContext());
        }
        // The push service is started explicitly after every registration call.
        Intent service = new Intent(getApplicationContext(), XGPushService.class);
        startService(service);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only a result with data is read; the extra named company must hold a ContactVo
                // supplying the new id and display name.
                if (data != null) {
                    ContactVo contactVo = (ContactVo) data.getSerializableExtra("company");
                    companyId = contactVo.getId();
                    companyTextView.setText(contactVo.getCompany());
                }
                break;
        }
    }

    @Override
    protected void initView() {

        companyTextView = (TextView) findViewById(R.id.selectCompany);
        account = (EditText) findViewById(R.id.accountEditText);
        password = (EditText) findViewById(R.id.passwordEditText);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.forgetPassWord).setOnClickListener(this);
        findViewById(R.id.applyAccount).setOnClickListener(this);
        findViewById(R.id.companyLayout).setOnClickListener(this);
        findViewById(R.id.demoTextView).setOnClickListener(this);
        findViewById(R.id.agreementLayout).setOnClickListener(this);
    }

    /**
     * The account is checked before the password, so when both are empty only the account hint is
     * shown.
     */
    private boolean checkLoginIfo(String accountStr, String passwordStr) {

        if (TextUtils.isEmpty(accountStr)) {

            showToast(this, getResources().getString(R.string.hint_account), Gravity.CENTER_VERTICAL);
            return false;

        } else if (TextUtils.isEmpty(passwordStr)) {
            showToast(this, getResources().getString(R.string.hint_password), Gravity.CENTER_VERTICAL);
            return false;
        }

        return true;
    }

    /**
     * Both the account and password are URL-encoded; the push token is appended under the
     * parameter name Tocken.
     */
    private String getRequestLoginUrl(String accountStr, String passwordStr, String companyId) {

        StringBuilder stringBuilder = new StringBuilder("http://www.app-server.example/interface/SignIn.php?");
        stringBuilder.append("AccountID=").append(companyId).append("-");
        stringBuilder.append(CommonUtils.UrlEncoder(accountStr));
        stringBuilder.append("&Password=").append(CommonUtils.UrlEncoder(passwordStr));
        stringBuilder.append("&Tocken=").append(XGPushConfig.getToken(this));
        return stringBuilder.toString();
    }

    /**
     * 登录默认有三种情况 1:使用验证码激活 2：直接登录 3：访客
     *
     * @param requestUrl:请求url
     */

    private void loginOnServer(String requestUrl, final boolean isVisitor) {

        // Every listed Content field is read with getString or getInt. If any field is missing,
        // the exception is caught before setContactVo runs, so nothing is stored and no screen
        // opens, but the dialog still closes and push registration still runs.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject headJsonObject = jsonObject.getJSONObject("Header");
                    int resultCode = headJsonObject.getInt("Result");
                    if (resultCode == 1) {
                        JSONObject content = jsonObject.getJSONObject("Content");
                        ContactVo contactVo = new ContactVo();
                        String account = content.getString("AccountID");
                        contactVo.setAccount(account);
                        contactVo.setSessionId(content.getString("SessionId"));
                        contactVo.setName(content.getString("Name"));
                        contactVo.setJobNumber(content.getString("CardID"));
                        contactVo.setJob(content.getString("Department"));
                        contactVo.setSector(content.getString("Job"));
                        contactVo.setPhone(content.getString("Phone"));
                        contactVo.setAddress(content.getString("Address"));
                        contactVo.setFriendName(content.getString("EmergeMan"));
                        contactVo.setFriendPhone(content.getString("EmergePhone"));
                        contactVo.setCompany(content.getString("Company"));
                        contactVo.setCompanyAddress(content.getString("CompanyAddr"));
                        contactVo.setCompanyPhone(content.getString("CompanyPhone"));
                        RollApplication.getInstance().setContactVo(contactVo);
                        CommonUtils.saveLoginInfo(LoginActivity.this, Constant.ACCOUNT, accountStr);
                        // Bannd is read for visitors too; their application state gets 2 instead,
                        // but the raw value still takes part in the routing check below.
                        int banned = content.getInt("Bannd");
                        if (isVisitor) {
                            RollApplication.getInstance().setBanned(2);
                        } else {
                            RollApplication.getInstance().setBanned(banned);
                        }

                        boolean isLogin = CommonUtils.getLoginState(LoginActivity.this, account);
                        // Banned value 1, or a stored value of 2 as set for visitors, goes
                        // straight to the main screen. Otherwise the stored login state for the
                        // returned account decides, and a false state sends the user to code
                        // verification.
                        if (banned == 1 || RollApplication.getInstance().getBanned() == 2) {
                            goToMain();
                        } else {
                            if (isLogin) {
                                goToMain();
                            } else {
                                goToVerifyCodePassword();
                            }
                        }
                    } else {
                        // A non-1 Result shows the server's Msg in MyAlertDialog, which is
                        // launched as an activity.
                        String resultMes = headJsonObject.getString("Msg");
                        Intent errorIntent = new Intent(LoginActivity.this, MyAlertDialog.class);
                        errorIntent.putExtra("titleIsCancel", true);
                        errorIntent.putExtra("msg", resultMes);
                        startActivity(errorIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and caught parse errors, so every response that reaches
                // this listener closes the dialog and registers push.
                dimissDialog();
                // Visitors register under the demo company and account rather than any selected
                // ones.
                openXinGePush(isVisitor ? "1" : companyId, isVisitor ? "13800000000" : accountStr);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures only close the dialog and show the connection hint;
                // push registration is not attempted here.
                System.out.print("login error :" + volleyError.getCause());
                dimissDialog();
                showToast(LoginActivity.this, getResources().getString(R.string.hint_internet_error), Gravity.CENTER_VERTICAL);
            }
        };

        // Sent as GET, so the credentials and token all travel in the query string built by
        // getRequestLoginUrl.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, responseListener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Finishing removes the login screen, so Back from the main screen does not return here.
     */
    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToVerifyCodePassword() {
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        startActivity(intent);
        // The login screen stays open under the verification screen and is handed to
        // ActivityManager.
        ActivityManager.getInstance().addActivity(LoginActivity.this);
    }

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
