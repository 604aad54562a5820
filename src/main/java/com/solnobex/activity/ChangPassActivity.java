/*
 * Lets the signed-in user change their password. The three fields are checked locally, then the
 * old and new passwords go to the server as query parameters of a Volley GET request. onCreate
 * must run initView before wiring the listeners, because the listeners use the fields initView
 * fills. The account ID comes from the shared ContactVo held by RollApplication, and the server's
 * Result and Msg decide whether the screen closes.
 */
package com.solnobex.activity;

import android.os.Bundle;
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
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.CommonUtils;

import org.json.JSONObject;

public class ChangPassActivity extends BaseActivity {

    private EditText oldPass;
    private EditText newPass;
    private EditText newPass2;

    private RequestQueue requestQueue;

    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_pass);
        initView();
        // The queue lives as long as the activity and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        // Enables the commit button only while the confirmation field has text. Only newPass2 is
        // watched, so the old and new fields can still be empty when the button is enabled, and
        // modifyPassWord checks all three again.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    commitButton.setEnabled(false);
                }else{
                    commitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        newPass2.addTextChangedListener(textWatcher);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassWord(String.valueOf(oldPass.getText())
                        ,String.valueOf(newPass.getText()),String.valueOf(newPass2.getText()));

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void initView() {
        // Reuses the shared title bar: sets the title text and makes the back control visible.
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.nav_chang_password));

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        oldPass = (EditText) findViewById(R.id.oldEditText);
        newPass = (EditText) findViewById(R.id.newEditText);
        newPass2 = (EditText) findViewById(R.id.newEditText2);

        commitButton = (Button) findViewById(R.id.commitButton);
    }

    /**
     * Runs three checks in order: any empty field, then a mismatch between the two new entries,
     * then old equal to new. Each failure shows its own top toast and sends nothing. For example,
     * old "a1" with new "b2" and confirm "b2" passes all three and goes on to the server.
     */
    private void modifyPassWord(String oldPass,String newPass,String newPass2){
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(newPass2)){
            showToast(this,getResources().getString(R.string.hint_password), Gravity.TOP);
        }else{
            if (!TextUtils.equals(newPass,newPass2)){
                showToast(this,getResources().getString(R.string.hint_password_compare), Gravity.TOP);
            }else{
                if (TextUtils.equals(oldPass, newPass)){
                    showToast(this,getResources().getString(R.string.hint_password_same), Gravity.TOP);
                }else{
                    // getContactVo is used without a null check, so a signed-in contact must
                    // already be set here.
                    ContactVo contactVo = RollApplication.getInstance().getContactVo();
                    StringBuilder sb  = new StringBuilder("http://www.service.example/interface/ModifyPassword.php?");
                    sb.append("AccountID=").append(contactVo.getAccount());
                    // Both passwords are URL-encoded by CommonUtils.UrlEncoder, while the account
                    // ID is appended as it is.
                    sb.append("&Password=").append(CommonUtils.UrlEncoder(newPass));
                    sb.append("&oPassword=").append(CommonUtils.UrlEncoder(oldPass));
                    //请求接口校验密码
                    modifyPasswordOnServer(sb.toString());
                }
            }
        }
    }

    /**
     * A Result of 1 closes the screen, and in every case the server's Msg is then shown. A missing
     * key throws a JSONException, which is only printed, so no toast appears.
     */
    private void modifyPasswordOnServer(String url){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("Result");
                    if (result == 1){
                        finish();
                    }
                    showToast(ChangPassActivity.this
                            ,jsonObject.getString("Msg"), Gravity.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures show a fixed failure message instead of any server
                // text.
                showToast(ChangPassActivity.this, "密码修改失败！", Gravity.TOP);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Has the View-argument signature that an XML onClick attribute requires; it closes the
     * screen.
     */
    public void backActivity(View view){
        finish();
    }

}
