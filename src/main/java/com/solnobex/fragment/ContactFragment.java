/*
 * Fragment that lists staff contacts in a pull-to-refresh list with a search box. Contacts are
 * fetched with Volley from a URL carrying the account of RollApplication's ContactVo, sorted by
 * department, copied into mList and shown through ContactListAdapter. A fetch runs on pull-down
 * and each time the fragment is shown again, unless getBanned() returns 1. Pull-up makes no
 * request and only ends the refresh with a no-more-data toast after two seconds. Typing filters
 * the adapter and turns pulling off until the box is cleared, and tapping a row opens
 * ContactDetailActivity for that contact's account.
 */
package com.solnobex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnobex.activity.ContactDetailActivity;
import com.solnobex.activity.R;
import com.solnobex.activity.RollApplication;
import com.solnobex.adapter.ContactListAdapter;
import com.solnobex.entity.ContactVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ContactFragment extends Fragment {
    private PullToRefreshListView mListView;
    private List<ContactVo> mList;
    private ContactListAdapter contactListAdapter;
    private EditText searchEditText;
    private ImageView clearSearch;
    private boolean hidden;

    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are looked up in onActivityCreated through getView(), which is
        // non-null only after this returns.
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before the adapter is set and the listeners are attached, since it
        // assigns mListView, searchEditText and clearSearch.
        initView();
        mList = new ArrayList<>();
        // mList is the single list the adapter holds; each refresh clears and refills it in place.
        contactListAdapter = new ContactListAdapter(getActivity(), 0, mList);
        mListView.setAdapter(contactListAdapter);

        // Created from the activity context and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getActivity());

        queryTextChangedListener();
        // OnRefreshListener2 separates pull-down, which reloads from the server, from pull-up,
        // which only ends the refresh after a delay.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getContactListByVolley();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                noMoreData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // A null item opens nothing.
                if (parent.getAdapter().getItem(position) != null) {
                    ContactVo contactVo = (ContactVo) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    // Only the account, which is the contact's JSON key, is passed to the detail
                    // screen.
                    intent.putExtra("account", contactVo.getAccount());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            // onHiddenChanged fires only on hide and show transitions, so the first display loads
            // nothing by itself; when getBanned() is 1 no load happens here.
            if (RollApplication.getInstance().getBanned() != 1) {
                getContactListByVolley();
            }
        }
    }

    private void initView() {
        TextView topTitle = (TextView) getView().findViewById(R.id.titleTextView);
        topTitle.setText(getResources().getString(R.string.bottom_nav_contact));
        searchEditText = (EditText) getView().findViewById(R.id.queryEditText);
        searchEditText.setHint(getResources().getString(R.string.search));
        clearSearch = (ImageView) getView().findViewById(R.id.search_clear);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.getText().clear();
                hideKeyboard();
            }
        });
        mListView = (PullToRefreshListView) getView().findViewById(R.id.contactListView);
        TextView emptyText = (TextView) getView().findViewById(R.id.empty);
        mListView.setEmptyView(emptyText);
        // When getBanned() is 1 the empty view shows the permission hint instead of the layout's
        // text.
        if (RollApplication.getInstance().getBanned() == 1) {
            emptyText.setText(getResources().getString(R.string.hint_permission));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void queryTextChangedListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous, so the shown rows change after this returns.
                contactListAdapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    // While a query is active pulling is disabled; an empty box restores
                    // Mode.BOTH, allowing both pull-down and pull-up.
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private String getContactUrl() {
        ContactVo contactVo = RollApplication.getInstance().getContactVo();
        // With no ContactVo the URL ends in a bare question mark; otherwise AccountID=<account>
        // follows, appended without URL encoding.
        StringBuilder builder = new StringBuilder("http://www.service-host.example/interface/StaffList.php").append("?");
        if (contactVo != null) {
            builder.append("AccountID").append("=").append(contactVo.getAccount());
        }
        return builder.toString();
    }

    private void getContactListByVolley() {
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                getContactUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Content is an object keyed by account, each value holding name, tel
                            // and dept; any other Result leaves the list as it was.
                            if (response.getJSONObject("Header").getInt("Result") == 1) {
                                // Built apart from mList so mList is replaced only after every
                                // entry has parsed; a JSON error keeps the old contents on screen.
                                List<ContactVo> resultList = new ArrayList<ContactVo>();
                                JSONObject contentObject = response.getJSONObject("Content");
                                Iterator<String> keys = contentObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    JSONObject itemObject = contentObject.getJSONObject(key);
                                    ContactVo vo = new ContactVo();
                                    vo.setAccount(key);
                                    vo.setName(itemObject.getString("name"));
                                    vo.setPhone(itemObject.getString("tel"));
                                    vo.setJob(itemObject.getString("dept"));
                                    resultList.add(vo);
                                }
                                // dept is stored as job and serves as the sort key.
                                sortContactList(resultList);
                                mList.clear();
                                mList.addAll(resultList);
                                contactListAdapter.setNewData(mList);
                                contactListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success, a parse error or an unexpected Result alike, so the
                        // refresh indicator stops in each case.
                        mListView.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Prints to stdout and ends the refresh; the user sees no message.
                        System.out.print("getContact err: " + error.getCause());
                        mListView.onRefreshComplete();
                    }
                }
        );
        requestQueue.add(getRequest);
    }

    private void sortContactList(List<ContactVo> list) {
        Collections.sort(list, new Comparator<ContactVo>() {
            @Override
            public int compare(ContactVo lhs, ContactVo rhs) {
                // Case-sensitive ordering by dept; Collections.sort is stable, so contacts in the
                // same dept keep the order keys() gave them.
                return lhs.getJob().compareTo(rhs.getJob());
            }
        });
    }

    private void noMoreData() {
        // A fresh Timer per pull-up; cancel() on either path below ends its thread after the
        // single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) { // the page was left within the two seconds
                    timer.cancel();
                    return;
                }
                // TimerTask runs on the Timer's own thread, so the view and Toast work is posted
                // to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                        Toast.makeText(activity, activity.getResources().getString(R.string.hint_empty_data2), Toast.LENGTH_SHORT).show();
                        timer.cancel();
                    }
                });
            }
        }, 2000);
    }

    private void hideKeyboard() {
        // Expects the fragment to be attached, since getActivity() is dereferenced directly; hides
        // only when the mode is not SOFT_INPUT_STATE_HIDDEN and a focused view supplies the window
        // token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
