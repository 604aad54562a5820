/*
 * Shows the signed-in account's salary list and a notice banner, both loaded from the server
 * through one Volley queue. onActivityCreated creates the queue and adapter, then starts the
 * notice request and the salary request for this year's months. Pull-down reloads from January to
 * now, while pull-up steps the year field back by one and asks for that whole year. Every response
 * is merged into the shared salaryVOs list, which is de-duplicated and kept newest-first. The
 * newest entry drives the card view and the month image.
 */
package com.solnobex.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnobex.activity.CompanyNoticeActivity;
import com.solnobex.activity.R;
import com.solnobex.activity.RollApplication;
import com.solnobex.activity.SalaryDetailActivity;
import com.solnobex.adapter.SalaryListAdapter;
import com.solnobex.card2.model.CardModel;
import com.solnobex.card2.view.CardContainer;
import com.solnobex.card2.view.SimpleCardStackAdapter;
import com.solnobex.entity.ContactVo;
import com.solnobex.entity.EntityValue;
import com.solnobex.entity.News;
import com.solnobex.entity.SalaryVO;
import com.solnobex.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment{
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list of salaryListAdapter; it is never replaced, only changed in place, so the
     * adapter keeps seeing the same list.
     */
    private List<SalaryVO> salaryVOs;
    private SalaryListAdapter salaryListAdapter;
    private RequestQueue queue;
    /**
     * Notices gathered by loadNews and passed whole to CompanyNoticeActivity when the banner is
     * tapped.
     */
    private ArrayList<News> listNews=new ArrayList<News>();
    private RelativeLayout relativeLayout;
    private TextView emptyTextView,newsTextView;
    /**
     * Month keys in yyyyMM form for the current request; both the URL and the response parser read
     * them.
     */
    private List<String> monthList=new ArrayList<String>();
    /**
     * Year and month (1–12) that the next monthList is built from; pull-up moves year back,
     * pull-down resets both to now.
     */
    private int year,month;//当前时间
    private CardContainer mCardContainer;
    private CardModel cardModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later in onActivityCreated, so getView() is ready by then.
        return inflater.inflate(R.layout.fragment_main, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: the steps below use mPullToRefreshListView, relativeLayout and
        // the other views it finds.
        initView();
        // The queue must exist before loadNews and getPayListOnSever, because both add their
        // request to it.
        queue= Volley.newRequestQueue(getActivity());
        salaryVOs=new ArrayList<SalaryVO>();
        salaryListAdapter=new SalaryListAdapter(getActivity(),0,salaryVOs);
        mPullToRefreshListView.setAdapter(salaryListAdapter);
        loadNews(getNewsUrl());
        getCurrentYearAndMonth();//设置月份
        // monthList has to be filled before getPayListUrl reads it. For month 3 of year Y it
        // becomes Y01, Y02, Y03.
        createMonthList(year,month);//获取从年初到当前时间的月份列表
        getPayListOnSever(getPayListUrl());//第一次刚加载进的时候

        // OnRefreshListener2 splits the two pull directions into separate callbacks.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCurrentYearAndMonth();
                createMonthList(year,month);
                getPayListOnSever(getPayListUrl());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Because year is a field, each pull-up goes one year further back. Y becomes Y-1,
                // then Y-2, and so on. Earlier results stay in salaryVOs.
                year=year-1;
                month=12;//设置月份
                createMonthList(year,month);//获取上一年全部月份列表
                getPayListOnSever(getPayListUrl());//时间发生改变
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item comes from the AdapterView's own adapter for this position. Any
                    // failure, such as a month string that CommonUtils cannot parse, is caught and
                    // printed, so nothing opens.
                    SalaryVO vo=(SalaryVO) parent.getAdapter().getItem(position);
                    Intent intent=new Intent(getActivity(), SalaryDetailActivity.class);
                    intent.putExtra("Salary",vo);
                    int mouth= CommonUtils.getMonthFromDate(vo.getMouth());
                    intent.putExtra("Mouth",mouth);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(getActivity(), CompanyNoticeActivity.class);
                startIntent.putExtra("news", listNews);
                // The list of notices travels as an extra. The flag grants URI read permission to
                // the started activity.
                startIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(startIntent);
            }
        });
        getView().findViewById(R.id.hintTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.appScore(getActivity());
            }
        });
        getView().findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is created only in onActivityCreated, so it may still be null here. Stopping it
        // halts its dispatchers once the fragment is gone.
        if(queue!=null){
            queue.stop();
        }
    }

    private void initView(){
        TextView title = (TextView) getView().findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.bottom_nav_bill));
        relativeLayout= (RelativeLayout) getView().findViewById(R.id.relativeLayout);
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.salary_list);
        emptyTextView= (TextView) getView().findViewById(R.id.empty);
        // The empty view shows while the adapter holds no items. Its text is changed later when
        // the server reports no records.
        mPullToRefreshListView.setEmptyView(emptyTextView);
        newsTextView= (TextView) getView().findViewById(R.id.contentTextView);
        mCardContainer= (CardContainer) getView().findViewById(R.id.layoutview);

        ImageView imageView= (ImageView) getView().findViewById(R.id.imageViewBg);
        ImageLoader.getInstance().displayImage("http://7xndn5.com1.z0.glb.clouddn.com/happmi_picture1.jpg",imageView);
    }

    /**
     * 拼接工资列表请求地址（账号和月份列表）
     * @return
     */
    private String getPayListUrl(){
        // Builds the salary request URL: account ID when a contact is known, then every month key
        // joined by commas.
        StringBuilder builder=new StringBuilder();
        builder.append("http://www.happymi.net/interface/PayList.php?");
        ContactVo contactVo=RollApplication.getInstance().getContactVo();
        if(contactVo!=null){
            builder.append("AccountID=").append(contactVo.getAccount());
        }
        builder.append("&Mlist=");
        for(int i=0;i<monthList.size();i++){
            builder.append(monthList.get(i)).append(",");
        }
        // Each month key is followed by a comma, so cutting the last character removes the
        // trailing one. For example "...Mlist=Y01,Y02," becomes "...Mlist=Y01,Y02". Callers always
        // build at least one month.
        return builder.substring(0,builder.length()-1);
    }

    private void getPayListOnSever(String url){
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A Header.Result of 1 means success. Any other value leaves the list as it is
                    // and only changes the empty-view hint.
                    if(response.getJSONObject("Header").getInt("Result")== 1){
                        JSONObject object=response.getJSONObject("Content");
                        // Iterates the requested month keys rather than the keys in Content, so
                        // months not asked for are ignored. A missing, null or non-object month is
                        // skipped.
                        for(int i=0;i<monthList.size();i++){
                            String month=monthList.get(i);
                            if(!object.has(month)||object.isNull(month)) continue;
                            Object objMouth=object.opt(month);
                            if(!(objMouth instanceof JSONObject)) continue;
                            JSONObject salaryObject=object.getJSONObject(month);
                            // KEYS and DATA are parallel arrays. Pair j becomes one EntityValue,
                            // and optString gives an empty string where DATA is shorter than KEYS.
                            JSONArray jsonArrayKeys=salaryObject.getJSONArray("KEYS");
                            JSONArray jsonArrayValue=salaryObject.getJSONArray("DATA");
                            SalaryVO vo=new SalaryVO();
                            vo.setMouth(month);
                            for(int j=0;j<jsonArrayKeys.length();j++){
                                EntityValue entityValue=new EntityValue();
                                entityValue.setKey(jsonArrayKeys.optString(j));
                                entityValue.setValue(jsonArrayValue.optString(j));
                                vo.setEntyValues(entityValue);
                            }
                            salaryVOs.add(vo);
                            // Runs after every added month, so salaryVOs is de-duplicated and
                            // sorted even when a later month throws.
                            removeRepeat();
                        }

                        salaryListAdapter.notifyDataSetChanged();
                        initMonthImageView(salaryVOs);
                    }else{
                        emptyTextView.setText(getResources().getString(R.string.hint_empty_record));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called outside the try, so the refresh spinner stops even after a parse error.
                mPullToRefreshListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        queue.add(request);
    }

    /**
     * 删除重复的数据
     */
    private void removeRepeat(){
        // Duplicates are judged by SalaryVO's equals and hashCode. The set loses order, so
        // sortList restores newest-first. This matters when a pull-down fetches months already
        // held.
        Set<SalaryVO> set = new HashSet<SalaryVO>();
        set.addAll(salaryVOs);
        salaryVOs.clear();
        salaryVOs.addAll(set);
        sortList(salaryVOs);
    }

    /**
     * Builds a single card for salaryVOs.get(0), which is the newest month because sortList orders
     * the list descending. Nothing happens on an empty list.
     */
    private void initMonthImageView(List<SalaryVO> salaryVOs){
        if(salaryVOs!=null&&salaryVOs.size()>0){
            final SimpleCardStackAdapter adapter = new SimpleCardStackAdapter(getActivity());
            Resources resources=getResources();
            SalaryVO vo=salaryVOs.get(0);
            String id=getMonthImageId(vo.getMouth());
            // The drawable is found by name at runtime. For month key "Y07", getMonthImageId gives
            // "mouth_07".
            int resId = resources.getIdentifier(id, "drawable", getActivity().getPackageName());
            Drawable drawable=resources.getDrawable(resId);
            // The card title is the title_month_salary format string filled with the month number
            // parsed from the key.
            cardModel=new CardModel(vo.getMouth(),String.format(resources.getString(R.string.title_month_salary),CommonUtils.getMonthFromDate(vo.getMouth())),drawable);
            cardModel.setData(vo);
            adapter.add(cardModel);
            mCardContainer.setAdapter(adapter);
        }
    }

    /**
     * 获取当前时间的年月份
     */
    private void getCurrentYearAndMonth(){
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());//当前时间
        // Calendar.MONTH is zero-based, so adding 1 gives 1–12, the range createMonthList expects.
        month=calendar.get(Calendar.MONTH)+1;
        year=calendar.get(Calendar.YEAR);
    }

    /**
     * 从年初到当前月份
     */
    private void createMonthList(int year,int month){
        // Cleared first so the list holds only one year's months. Callers pass month 1–12.
        monthList.clear();
        StringBuilder builder=new StringBuilder();
        for(int i=1;i<=month;i++){
            // Zero-padding keeps every key six characters long, so month 7 becomes "07". This
            // makes string order match date order in sortList.
            String mo=String.format("%02d", i);
            builder.append(year).append(mo);
            monthList.add(builder.toString());
            builder.delete(0,builder.length());
        }

    }

    private String  getMonthImageId(String month){
        // Takes the last two characters of a yyyyMM key, so "Y11" yields "mouth_11".
        return "mouth_"+month.substring(month.length()-2,month.length());
    }

    private String getNewsUrl(){
        // Notice URL: the account ID only, with nothing added when there is no contact.
        StringBuilder builder=new StringBuilder();
        builder.append("http://www.happymi.net/interface/CqNotice.php?");
        ContactVo contactVo=RollApplication.getInstance().getContactVo();
        if(contactVo!=null){
            builder.append("AccountID=").append(contactVo.getAccount());
        }

        return  builder.toString();
    }

    private void loadNews(String url){
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getJSONObject("Header").getInt("Result")== 1){
                        JSONArray  jsonArray=response.getJSONArray("Content");
                        // Each Content element needs id, notice, createTs and person. A missing
                        // field throws, and the catch stops the loop there, keeping the notices
                        // already added.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject item=jsonArray.optJSONObject(i);
                            News news=new News();
                            news.setId(item.getString("id"));
                            news.setContent(item.getString("notice"));
                            news.setTime(item.getString("createTs"));
                            news.setAuthor(item.getString("person"));
                            listNews.add(news);
                        }

                        CommonUtils.sortListViewById(listNews);
                        // The banner shows the first notice after sorting and becomes visible only
                        // when at least one notice was read.
                        if(listNews!=null&&listNews.size()>0){
                           String title=listNews.get(0).getContent();
                            newsTextView.setText(title);
                            relativeLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Any non-success result or network error hides the banner.
                        relativeLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.print("new error: "+error.getCause());
                relativeLayout.setVisibility(View.GONE);
            }
        });
        queue.add(request);
    }

    private void sortList(List<SalaryVO> mList){
        Collections.sort(mList, new Comparator<SalaryVO>() {
            @Override
            public int compare(SalaryVO lhs, SalaryVO rhs) {
                // Arguments are reversed to sort descending. Fixed-width yyyyMM strings compare
                // lexically, so "Y12" comes before "Y01".
                return rhs.getMouth().compareTo(lhs.getMouth());
            }
        });
    }
}
