/*
 * Lists notices in a ListView from one of two sources. When the intent carries a "news" list, that
 * list is shown as the system notices and no request is made. Otherwise a Volley queue is created
 * and loadNews fetches JSON from getBaseUrl, which subclasses override together with getTitleId.
 * Both paths end in showNews, which refills the shared data list in place and notifies the
 * adapter. The empty view stays visible while the list has no rows, and its text reports either an
 * empty result or a network error.
 */
package com.solnobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnobex.entity.ContactVo;
import com.solnobex.entity.News;
import com.solnobex.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表：带有 "news" 时显示传入的系统公告，否则从服务器取企业公告
 */
public class CompanyNoticeActivity extends BaseActivity {

    private TextView title;
    private TextView emptyTextView;
    private ListView mListView;
    private RequestQueue requestQueue;
    /**
     * The adapter holds this exact list, so showNews must clear and refill it rather than assign a
     * new one, or the ListView would keep showing the old rows.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_news);
        initView();
        // Created after initView because it is attached to mListView; each map key binds to the
        // view id at the same index, so "content" fills contentTextView, "time" fills timeTextView
        // and "author" fills authorTextView.
        adapter = new SimpleAdapter(this, data, R.layout.item_news,
                new String[]{"content", "time", "author"},
                new int[]{R.id.contentTextView, R.id.timeTextView, R.id.authorTextView});
        mListView.setAdapter(adapter);

        @SuppressWarnings("unchecked")
        ArrayList<News> news = (ArrayList<News>) getIntent().getSerializableExtra("news");
        if (news != null) {
            title.setText(getResources().getString(R.string.nav_system_notice));
            showNews(news);
        } else {
            title.setText(getResources().getString(getTitleId()));
            // Only created on the network path, so it stays null when notices come from the
            // intent; onDestroy checks for that.
            requestQueue = Volley.newRequestQueue(this);
            loadNews();
        }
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
        title = (TextView) findViewById(R.id.titleTextView);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.pull_to_refresh);
        emptyTextView = (TextView) findViewById(R.id.empty);
        mListView.setEmptyView(emptyTextView);
    }

    protected int getTitleId() {
        return R.string.nav_qiye_notice;
    }

    protected String getBaseUrl() {
        return "http://www.service.example/interface/Notify.php?";
    }

    private void showNews(List<News> list) {
        data.clear();
        for (News news : list) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("content", news.getContent());
            item.put("time", news.getTime());
            item.put("author", news.getAuthor());
            data.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadNews() {
        StringBuilder builder = new StringBuilder(getBaseUrl());
        ContactVo contactVo = RollApplication.getInstance().getContactVo();
        if (contactVo != null) {
            // The base URL already ends in "?", so this gives base + "AccountID=" + account; with
            // no logged-in contact the request goes out with no parameters.
            builder.append("AccountID=").append(contactVo.getAccount());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A Result of 1 means success; any other value leaves the list as it was and
                    // only changes the empty-view text.
                    if (response.getJSONObject("Header").getInt("Result") == 1) {
                        JSONArray jsonArray = response.getJSONArray("Content");
                        ArrayList<News> list = new ArrayList<News>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key, or an element that isn't an object (optJSONObject
                            // then returns null), throws, and the catch below ends the whole
                            // response, so none of its items are shown.
                            JSONObject item = jsonArray.optJSONObject(i);
                            News news = new News();
                            news.setId(item.getString("id"));
                            news.setContent(item.getString("notice"));
                            news.setTime(item.getString("createTs"));
                            news.setAuthor(item.getString("person"));
                            list.add(news);
                        }
                        // Sorts newest first by numeric id, e.g. ids "7", "12", "3" become 12, 7,
                        // 3; an id that doesn't parse as a long also ends in the catch.
                        CommonUtils.sortListViewById(list);
                        showNews(list);
                    } else {
                        emptyTextView.setText(getResources().getString(R.string.hint_empty_data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The hint is shown only through the empty view, so it is visible only while the
                // list has no rows.
                emptyTextView.setText(getResources().getString(R.string.hint_internet_error));
            }
        });
        requestQueue.add(request);
    }

    public void backActivity(View view) {
        finish();
    }
}
