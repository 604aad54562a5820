/*
 * Activity that acts as a company picker: it fetches the company list once with Volley, shows it
 * through a filterable CompanyArrayAdapter, and returns the tapped company to its caller. onCreate
 * must bind views and create the adapter before queuing the request, because the response callback
 * appends to companyList and refreshes that adapter. Typing in the search box filters the adapter
 * and toggles both the clear icon and the list. Choosing an entry stores its id and name through
 * CommonUtils and finishes with result code 1, and the request queue is stopped in onDestroy.
 */
package com.solnobex.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.activity.BaseActivity;
import com.solnobex.activity.R;
import com.solnobex.adapter.CompanyArrayAdapter;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDialog extends BaseActivity {

    private EditText searchEditText;
    private ImageView clearSearch;

    private ListView mList;
    private CompanyArrayAdapter adapter;
    /**
     * Backing list handed to the adapter; the network callback adds to this same instance.
     */
    private List<ContactVo> companyList;
    private InputMethodManager inputMethodManager;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_company);
        // Kept in a field so hideKeyboard can reuse it on every tap.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView must run before queryTextChangedListener, which attaches to the searchEditText
        // found there.
        initView();
        queryTextChangedListener();

        requestQueue = Volley.newRequestQueue(this);

        companyList = new ArrayList<>();
        adapter = new CompanyArrayAdapter(this, 0, companyList);
        mList.setAdapter(adapter);
        // Queued only after the adapter exists, since onResponse calls setNewData and
        // notifyDataSetChanged on it.
        getCompanyInfoByVolley();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // Looks the row up through the list's adapter, the same object the search box
                // filters, rather than indexing companyList directly.
                ContactVo vo = (ContactVo) parent.getAdapter().getItem(position);
                // The choice is stored under COMPANY_ID and COMPANY before returning, so it is
                // kept even if the caller ignores the result.
                CommonUtils.saveLoginInfo(CompanyDialog.this, Constant.COMPANY_ID, vo.getId());
                CommonUtils.saveLoginInfo(CompanyDialog.this, Constant.COMPANY, vo.getCompany());
                Intent intent = new Intent();
                // putExtra with an object needs ContactVo to be Serializable or Parcelable.
                intent.putExtra("company", vo);
                // Result code 1, not RESULT_OK (which is -1), so callers must compare against 1.
                setResult(1, intent);
                finish();
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.getText().clear();
                hideKeyboard();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check covers an onCreate that stopped before the queue was created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void initView() {
        // Looks views up in R.layout.dialog_company, so setContentView must have run first.
        TextView topTitle = (TextView) findViewById(R.id.titleTextView);
        topTitle.setText(getResources().getString(R.string.choose_company));
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        searchEditText = (EditText) findViewById(R.id.queryEditText);
        mList = (ListView) findViewById(R.id.companyListView);
        clearSearch = (ImageView) findViewById(R.id.search_clear);
    }

    private void queryTextChangedListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android's Filter works asynchronously, so the shown rows change after this call
                // returns.
                adapter.getFilter().filter(s);
                // A non-empty query shows the clear icon and the list; clearing the text,
                // including through clearSearch, hides both, so the list is visible only while
                // searching.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * With a null body this JsonObjectRequest constructor sends a GET; Volley delivers both
     * callbacks on the main thread, so they can touch views directly.
     */
    private void getCompanyInfoByVolley() {
        JsonObjectRequest getRequest = new JsonObjectRequest(
                "http://www.service-host.example/interface/CompanyList.php",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a Header.Result of 1 adds rows; any other value leaves
                            // companyList unchanged but still refreshes the adapter below.
                            if (response.getJSONObject("Header").getInt("Result") == 1) {
                                JSONArray contentArray = response.getJSONArray("Content");
                                JSONObject contentObject;
                                // Each Content entry becomes a ContactVo: cname to company, cno to
                                // companyId, lperson to name, tel to phone, addr to address,
                                // sperson to job. A missing key makes getString throw and ends the
                                // loop in the catch, leaving rows added so far in companyList
                                // without refreshing the adapter.
                                for (int i = 0; i < contentArray.length(); i++) {
                                    contentObject = contentArray.optJSONObject(i);
                                    ContactVo vo = new ContactVo();
                                    vo.setId(contentObject.getString("id"));
                                    vo.setCompany(contentObject.getString("cname"));
                                    vo.setCompanyId(contentObject.getString("cno"));
                                    vo.setName(contentObject.getString("lperson"));
                                    vo.setPhone(contentObject.getString("tel"));
                                    vo.setAddress(contentObject.getString("addr"));
                                    vo.setJob(contentObject.getString("sperson"));

                                    companyList.add(vo);
                                }
                            }
                            // setNewData receives the same list instance the adapter was built
                            // with.
                            adapter.setNewData(companyList);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast appears only when CommonUtils reports no connection; other
                        // request errors show nothing.
                        if (!CommonUtils.isNetWorkConnected(CompanyDialog.this)) {
                            Toast.makeText(CompanyDialog.this, getResources().getString(R.string.hint_internet_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }

        );
        requestQueue.add(getRequest);
    }

    private void hideKeyboard() {
        // Does nothing when the window's soft-input mode is SOFT_INPUT_STATE_HIDDEN, and hides
        // only when some view has focus, because hideSoftInputFromWindow needs that view's window
        // token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Its (View) signature matches an android:onClick handler; it finishes without setting a
     * result, so the caller receives RESULT_CANCELED.
     */
    public void backActivity(View view) {
        finish();
    }
}
