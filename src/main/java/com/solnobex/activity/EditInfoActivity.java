/*
 * Edits the current user's phone and address. A serializable list of EntityValue arrives in the
 * "info" extra and is shown through EditProfileAdapter. Tapping the right image sends the values
 * to the server. Index 0 must hold the phone and index 1 the address, both when the query is built
 * and when values are copied back into the shared ContactVo. On success the activity sets result
 * code 1 for whoever launched it and then finishes.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.adapter.EditProfileAdapter;
import com.solnobex.entity.ContactVo;
import com.solnobex.entity.EntityValue;
import com.solnobex.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity {

    private ImageView rightImageView;
    private ListView mListView;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initView();
        requestQueue = Volley.newRequestQueue(this);

        // This is an unchecked cast of the extra. The same list object goes to the adapter and is
        // captured by the click listener, so whatever its entries hold at tap time is what gets
        // sent.
        final List<EntityValue> infoList = (List<EntityValue>) getIntent().
                getSerializableExtra("info");
        EditProfileAdapter editProfileAdapter = new EditProfileAdapter(this
                ,0,infoList);
        mListView.setAdapter(editProfileAdapter);

        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactVo contactVo = RollApplication.getInstance().getContactVo();
                // Phone and address are URL-encoded, but the account ID is not. A list with fewer
                // than two entries throws IndexOutOfBoundsException here.
                String url = "http://www.service.example/interface/ModifyInfo.php?AccountID=" + contactVo.getAccount()
                        + "&tel=" + CommonUtils.UrlEncoder(infoList.get(0).getValue())
                        + "&addr=" + CommonUtils.UrlEncoder(infoList.get(1).getValue());
                commitMyInfo(url, infoList);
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
        title.setText(getResources().getString(R.string.title_edit_info));

        findViewById(R.id.back).setVisibility(View.VISIBLE);

        rightImageView = (ImageView) findViewById(R.id.rightImageView);
        // Gives the right-hand title image the navigation blue background.
        rightImageView.setBackgroundColor(getResources().getColor(R.color.nav_blue_bg));
        mListView = (ListView) findViewById(R.id.infoListView);
    }


    public void backActivity(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 提交用户信息
     */
    private void commitMyInfo(String url, final List<EntityValue> infoList){
        // Volley's constructor without a method argument chooses GET because the request body is
        // null, so all data travels in the query string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                //解析后台的返回数据
                if (jsonObject != null){
                    //提交成功
                    ContactVo contactVo = RollApplication.getInstance().getContactVo();
                    // Writes the submitted values into the in-memory ContactVo, so later
                    // getContactVo reads return them.
                    contactVo.setPhone(infoList.get(0).getValue());
                    contactVo.setAddress(infoList.get(1).getValue());
                    setResult(1);
                    Toast.makeText(EditInfoActivity.this,
                            getResources().getString(R.string.commit_success)
                            , Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only failures reported by Volley reach here; the screen stays open so the user
                // can retry.
                Toast.makeText(EditInfoActivity.this,
                        getResources().getString(R.string.commit_error)
                        , Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonObjectRequest);

    }

}
