/*
 * Shows one colleague's profile, fetched by account. The account ID arrives in the intent extra
 * "account", getRequestUrl builds the query, and getContactDetailByVolley issues a GET whose
 * Content object is mapped to a ContactVo and rendered by setInfoData. The SMS and call buttons
 * read the number straight from the phone TextView. They therefore act on whatever text
 * setInfoData put there, or on the layout's own text if the response has not arrived. The request
 * is queued only after initView has found the views the response handler writes to.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.MobileUtil;

import org.json.JSONObject;

public class ContactDetailActivity extends BaseActivity {

    private TextView name;
    private TextView jobNumber;
    private TextView sector;
    private TextView job;
    private TextView telephone;
    private TextView phone;
    private TextView email;
    private TextView home;
    private TextView phoneType;
    private LinearLayout phoneTypeLayout;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        initView();

        // The queue is stopped in onDestroy, which ends its dispatcher threads along with the
        // screen.
        requestQueue = Volley.newRequestQueue(this);

        getContactDetailByVolley();

        findViewById(R.id.sendSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.sendSMS(ContactDetailActivity.this,phone.getText().toString());
            }
        });

        findViewById(R.id.makePhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.makePhoneCall(ContactDetailActivity.this
                        , phone.getText().toString());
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
        TextView title = (TextView) findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.title_contact_detail));

        findViewById(R.id.back).setVisibility(View.VISIBLE);

        name = (TextView) findViewById(R.id.nameTextView);
        jobNumber = (TextView) findViewById(R.id.jobNoTextView);
        sector = (TextView) findViewById(R.id.sectorTextView);
        job = (TextView) findViewById(R.id.jobTextView);
        telephone = (TextView) findViewById(R.id.telephoneTextView);
        phone = (TextView) findViewById(R.id.phoneTextView);
        phoneType = (TextView) findViewById(R.id.phoneType);

        phoneTypeLayout = (LinearLayout) findViewById(R.id.phoneTypeLayout);
        email = (TextView) findViewById(R.id.emailTextView);
        home = (TextView) findViewById(R.id.homeTextView);
    }

    private String getRequestUrl(){
        StringBuilder sb = new StringBuilder("http://www.service.example/interface/StaffDetail1.php?");
        // getStringExtra returns null when the extra is missing, and StringBuilder then appends
        // the text "null". The value is not URL-encoded.
        sb.append("AccountID=").append(getIntent().getStringExtra("account"));
        return sb.toString();
    }

    private void getContactDetailByVolley() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET
                ,getRequestUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The response keeps its status in Header (Result, Msg) and its data in
                    // Content. Only a Result of 1 is treated as success; any other value shows the
                    // server's Msg centred on screen.
                    JSONObject headerObject = jsonObject.getJSONObject("Header");
                    int result = headerObject.getInt("Result");
                    if (result == 1){
                        // optJSONObject returns null when Content is absent, and the next
                        // getString call then throws. getString also throws for any missing key.
                        // Either exception is caught below and only printed, so one absent field
                        // leaves every view unfilled.
                        JSONObject info = jsonObject.optJSONObject("Content");
                        ContactVo person = new ContactVo();
                        // Only these seven fields are mapped. Telephone and email are never set
                        // here, so setInfoData formats whatever ContactVo returns for them by
                        // default.
                        person.setAccount(info.getString("uid"));
                        person.setJobNumber(info.getString("enumb"));
                        person.setName(info.getString("name"));
                        person.setPhone(info.getString("tel"));
                        person.setJob(info.getString("role"));
                        person.setSector(info.getString("dept"));
                        person.setAddress(info.getString("addr"));
                        setInfoData(person);
                    }else{
                        showToast(ContactDetailActivity.this, headerObject.getString("Msg"), Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Prints the cause to standard output, then shows a generic network-error toast
                // centred on screen.
                System.out.print(volleyError.getCause() + "");
                showToast(ContactDetailActivity.this, getResources().getString(R.string.hint_internet_error), Gravity.CENTER);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Each label is a format string from resources, filled with one ContactVo field. When the
     * mobile number is empty, phone keeps its layout text and the whole phoneTypeLayout is hidden.
     * Otherwise the number is formatted into phone, and MobileUtil.execute supplies the text for
     * phoneType.
     */
    private void setInfoData(ContactVo person){
        name.setText(person.getName());
        jobNumber.setText(String.format(getResources().getString(R.string.contact_detail_job_no),person.getJobNumber()));
        sector.setText(String.format(getResources().getString(R.string.contact_detail_sector),person.getSector()));
        job.setText(String.format(getResources().getString(R.string.contact_detail_job),person.getJob()));
        telephone.setText(String.format(getResources().getString(R.string.contact_detail_telephone),person.getTelephone()));
        String phoneStr = person.getPhone();
        if (!TextUtils.isEmpty(phoneStr)){
            phone.setText(String.format(getResources().getString(R.string.contact_detail_phone), phoneStr));
            phoneType.setText(MobileUtil.execute(phoneStr));
        }else{
            phoneTypeLayout.setVisibility(View.GONE);
        }

        email.setText(String.format(getResources().getString(R.string.contact_detail_email), person.getEmail()));
        home.setText(String.format(getResources().getString(R.string.contact_detail_home), person.getAddress()));
    }

    /**
     * XML onClick target for the back control; it only finishes the activity.
     */
    public void backActivity(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
