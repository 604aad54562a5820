/*
 * Sends free-text feedback from the signed-in user. A text watcher keeps the commit button enabled
 * only while the field has text, and the click handler rejects input made only of whitespace.
 * buildRequestUrl puts the account, author name and message into query parameters for a Volley
 * POST with no body. The response's Header.Result decides between clearing the form and showing
 * the server's Msg.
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

public class FeedBackActivity extends BaseActivity {

    private Button commitButton;

    private RequestQueue requestQueue;

    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();

        // Created after initView and stopped in onDestroy, so requests last no longer than the
        // screen.
        requestQueue = Volley.newRequestQueue(this);

        content.addTextChangedListener(new TextWatcher() {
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
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = content.getText().toString();
                // The watcher only checks for empty text, so a message of spaces still enables the
                // button; the trim here catches that case. The untrimmed text is what gets encoded
                // and sent: "  " shows toast_tips, while " hi " is sent with its spaces.
                if (TextUtils.isEmpty(urlString.trim())){
                    showToast(FeedBackActivity.this, getResources().getString(R.string.toast_tips), Gravity.CENTER_VERTICAL);
                }else{
                    feedBack(buildRequestUrl(CommonUtils.UrlEncoder(urlString)));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null){
            requestQueue.stop();
        }
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.feedback));

        findViewById(R.id.back).setVisibility(View.VISIBLE);

        content = (EditText) findViewById(R.id.feedbackTextView);

        commitButton = (Button) findViewById(R.id.commitButton);

    }

    /**
     * The parameters are appended only when a ContactVo is present. With none, the URL ends at the
     * question mark and the message is dropped. The message arrives already encoded, the author
     * name is encoded here, and the account ID is not encoded.
     */
    private String buildRequestUrl(String urlString){
        StringBuilder sb=new StringBuilder("http://www.service.example/interface/AdviceSubmit.php?");
        ContactVo contactVo = RollApplication.getInstance().getContactVo();
        if (contactVo != null){
            sb.append("AccountID=").append(contactVo.getAccount());
            sb.append("&author=").append(CommonUtils.UrlEncoder(contactVo.getName()));
            sb.append("&Msg=").append(urlString);
        }
        return sb.toString();
    }

    private void feedBack(final String url) {
        // POST with a null JSON body, so the server reads everything from the query string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject head = jsonObject.getJSONObject("Header");
                    int result = head.getInt("Result");
                    if (result == 1){
                        //反馈成功
                        content.setText(null);
                        commitButton.setEnabled(false);
                        showToast(FeedBackActivity.this, "感谢您的反馈！", Gravity.CENTER_VERTICAL);
                    }else{
                        showToast(FeedBackActivity.this, head.getString("Msg"), Gravity.CENTER_VERTICAL);
                    }
                } catch (Exception e) {
                    // A missing Header, Result or Msg key is only printed, and no toast appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport or HTTP failure shows the shared commit_error text and keeps the
                // typed message for another try.
                showToast(FeedBackActivity.this, getResources().getString(R.string.commit_error), Gravity.CENTER_VERTICAL);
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
     * XML onClick target for the back control; it only finishes the activity.
     */
    public void backActivity(View view){
        finish();
    }
}
