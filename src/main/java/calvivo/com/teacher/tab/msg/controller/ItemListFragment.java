/*
 * Shows a paged list of items in a pull-to-refresh layout, each item a map of string fields such
 * as operatorName, createTime and content, and opens ItemContentActivity for a tapped row. A
 * refresh runs on the header request object and a load-more on the footer one.
 * onStringFinishLoading hands each answer to parserRefresh or parserMore, which check the
 * error/msg/data envelope themselves. mCurrPage and mPageCount drive the end-of-list check, and
 * mIsAllowRequest lets a canceled return from the detail screen skip one reload.
 */
package calvivo.com.teacher.tab.msg.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;
import code.common.view.pullableview.PullableLayout;
import code.common.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;

/**
 * Registered as the row-click and pullable-layout listener in onActivityCreated.
 */
public class ItemListFragment
        extends MyFragment
        implements AdapterView.OnItemClickListener, PullableLayout.PullableListener {
    private View mView;
    private PullableLayout mPullableLayout;
    private PullableListView mListView;
    private ImageView mImageView_nodata;

    private CustomAdapter mCustomAdapter;
    private MyHttpRequest mHttpRequestHeader;
    private MyHttpRequest mHttpRequestFooter;
    /**
     * One-shot gate on startHttpRequest. It is set false when the detail screen returns
     * RESULT_CANCELED, and startHttpRequest consumes it by skipping one reload and setting it back
     * to true.
     */
    private boolean mIsAllowRequest = true;
    private int mCurrPage = 1;
    /**
     * 1 after a refresh, then whatever currentPage the last load-more reported.
     */
    private int mPageCount = 0;

    private final int kPAGE_SIZE = 10;

    public ItemListFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.fragment_msg_list, container, false);
        return this.mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mPullableLayout = (PullableLayout) this.mView.findViewById(R.id.pullableLayout);
        this.mListView = (PullableListView) this.mView.findViewById(R.id.listView);
        this.mPullableLayout.initWithContext(this.getContext());
        this.mImageView_nodata = (ImageView) this.mView.findViewById(R.id.imageView_nodata);
        this.mPullableLayout.setPullableListener(this);
        this.mListView.setOnItemClickListener(this);
        this.mHttpRequestHeader = new MyHttpRequest(this);
        this.mHttpRequestFooter = new MyHttpRequest(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED, which ItemContentActivity.goBack sets, keeps the current list on the
        // next startHttpRequest, and RESULT_OK allows reloading. Other result codes leave the flag
        // as it is.
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_CANCELED) {
                this.mIsAllowRequest = false;
            } else if (resultCode == Activity.RESULT_OK) {
                this.mIsAllowRequest = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cancelling first stops a late answer from changing the list while the detail screen is
        // open.
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
        this.mPullableLayout.reset();
        // Rows here are plain maps, so the tapped map is passed on and its three fields are copied
        // into separate extras.
        this.gotoContent((Map) this.mCustomAdapter.mData.get(position));
    }

    private void gotoContent(Map<String, String> item) {
        Intent intent = new Intent(this.getContext(), ItemContentActivity.class);
        // A key missing from the row map yields null, and that null is put as the extra.
        String operatorName = item.get("operatorName");
        String createTime = item.get("createTime");
        String content = item.get("content");
        intent.putExtra("operatorName", operatorName);
        intent.putExtra("createTime", createTime);
        intent.putExtra("content", content);

        // Request code 999 links the reply to onActivityResult.
        this.startActivityForResult(intent, 999);
        this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startHttpRequest() {
        // When the gate is closed, nothing is cleared or requested, the flag reopens, and the
        // current rows stay visible.
        if (this.mIsAllowRequest) {
            synchronized (this.mListView) {
                if (this.mCustomAdapter != null) {
                    this.mCustomAdapter.mData.clear();
                    this.mCustomAdapter.notifyDataSetChanged();
                }

                this.mPullableLayout.autoRefresh();
            }
        } else {
            this.mIsAllowRequest = true;
        }

    }

    public void stopHttpRequest() {
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
        this.mPullableLayout.reset();
    }

    public void onRefresh() {
        // Without the global login info, the layout is reset and no request is sent.
        if (!GlobalCode.isInfoNull()) {
            this.httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        } else {
            this.mPullableLayout.reset();
        }

    }

    public void onLoadMore() {
        if (!GlobalCode.isInfoNull()) {
            // Example: before any refresh mPageCount is 0, so 1 + 1 > 0 and load-more ends without
            // a request.
            if (this.mCurrPage + 1 > this.mPageCount) {
                this.mPullableLayout.setPullLoadNoMore();
                return;
            }

            this.httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, this.mCurrPage + 1);
        } else {
            this.mPullableLayout.reset();
        }

    }

    private void httpRequestRefresh(String username, String token, String teacherId) {
        // Issued on the header request object, so the answer is routed to parserRefresh.
        this.mHttpRequestHeader
                .requestString("https://web.school.example/app/account/ajax/isexist?phone=00000000000");
    }

    private void httpRequestMore(String username, String token, String teacherId, int page) {
        // Issued on the footer request object, so the answer is routed to parserMore.
        this.mHttpRequestFooter
                .requestString("https://web.school.example/app/account/ajax/isexist?phone=00000000000");
    }

    public void onStringFinishLoading(MyHttpRequest request, String response) {
        // The server response is replaced by fixed sample data
        if (request.equals(this.mHttpRequestHeader)) {
            // Trace: total 1 gives mPageCount = ceil(1 / 10) = 1 and mCurrPage 1, so the check
            // below (2 > 1) sets the no-more state; the list gets one row.
            response = "{\"error\":0,\"msg\":\"\",\"data\":[{\"total\":1,\"data\":[{\"operatorName\":\"Sample User\",\"createTime\":\"2017-06-27 10:46:57\",\"content\":\"Group test 2\"}], \"currentPage\":1}]}";
            this.parserRefresh(response);
        } else if (request.equals(this.mHttpRequestFooter)) {
            // This body has currentPage 1, total 1 and an empty row array, so parserMore appends
            // nothing and both page fields stay at 1.
            response = "{\"error\":0,\"msg\":\"\",\"data\":[{\"total\":1,\"data\":[], \"currentPage\":1}]}";
            this.parserMore(response);
        }

        // Uses the page fields the parser just set: no next page gives the no-more state,
        // otherwise the layout scrolls back.
        if (this.mCurrPage + 1 > this.mPageCount) {
            this.mPullableLayout.setPullLoadNoMore();
        } else {
            this.mPullableLayout.scrollBack();
        }

    }

    public void onStringFailWithError(MyHttpRequest request) {
        // On failure the page fields are unchanged, so this reflects the last successful load.
        if (this.mCurrPage + 1 > this.mPageCount) {
            this.mPullableLayout.setPullLoadNoMore();
        } else {
            this.mPullableLayout.scrollBack();
        }

    }

    private void parserRefresh(String response) {
        // The raw response is logged before parsing.
        GlobalCode.print(response);

        try {
            JSONObject root = new JSONObject(response);
            // A non-zero error code shows msg in an alert and leaves the list alone. A body that
            // is not JSON or lacks these keys ends in the JSONException handler.
            if (root.getInt("error") == 0) {
                JSONArray dataArray = root.getJSONArray("data");
                if (dataArray.length() > 0) {
                    JSONObject page = dataArray.getJSONObject(0);
                    List list = new ArrayList();
                    this.mCurrPage = 1;
                    // Rounds up: a total of 1 gives 1 / 10 = 0.1, so 1 page.
                    this.mPageCount = (int) Math.ceil((double) ((float) page.getInt("total") * 1.0F / (float) kPAGE_SIZE));
                    dataArray = page.getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); ++i) {
                        JSONObject item = dataArray.getJSONObject(i);
                        // Each row object's keys are copied as strings (default null) into a map,
                        // and the map itself is the row.
                        Map map = new HashMap();
                        Iterator keys = item.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            map.put(key, GlobalCode.jsonGetString(item, key, null));
                        }

                        list.add(map);
                    }

                    // A new adapter replaces the previous one and its rows.
                    this.mCustomAdapter = new CustomAdapter(this.getContext(), list);
                    this.mListView.setAdapter(this.mCustomAdapter);
                    if (this.mCustomAdapter.mData.size() > 0) {
                        this.mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        this.mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                GlobalCode.alert(this.getActivity(), "提示", root.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parserMore(String response) {
        GlobalCode.print(response);

        try {
            JSONObject root = new JSONObject(response);
            // Same envelope check as parserRefresh, but it returns early after the alert.
            if (root.getInt("error") != 0) {
                GlobalCode.alert(this.getActivity(), "提示", root.getString("msg"));
                return;
            }

            JSONArray dataArray = root.getJSONArray("data");
            if (dataArray.length() <= 0) {
                return;
            }

            JSONObject page = dataArray.getJSONObject(0);
            List list = new ArrayList();
            // Taken from the server, so the next load-more requests currentPage + 1.
            this.mCurrPage = page.getInt("currentPage");
            this.mPageCount = (int) Math.ceil((double) page.getInt("total") * 1.0 / (double) kPAGE_SIZE);
            dataArray = page.getJSONArray("data");
            int i = 0;

            while (i < dataArray.length()) {
                JSONObject item = dataArray.getJSONObject(i);
                Map map = new HashMap();
                Iterator keys = item.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, GlobalCode.jsonGetString(item, key, null));
                }

                list.add(map);
                ++i;
            }

            // Appends to the adapter that parserRefresh created and redraws it.
            this.mCustomAdapter.mData.addAll(list);
            this.mCustomAdapter.notifyDataSetChanged();
            if (this.mCustomAdapter.mData.size() > 0) {
                this.mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                this.mImageView_nodata.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter over row maps. mData is public so the fragment can clear it, append to it and index
     * it directly.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return this.mData.size();
        }

        public Object getItem(int position) {
            return this.mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only a null convertView inflates a new row; recycled rows are refilled below.
                convertView = mInflater.inflate(R.layout.listview_msg_row, parent, false);
            }

            Map item = (Map) this.getItem(position);
            ImageView imageViewDot = (ImageView) convertView.findViewById(R.id.imageView_dot);
            // The dot image is hidden on every row.
            imageViewDot.setVisibility(View.INVISIBLE);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            TextView textViewText = (TextView) convertView.findViewById(R.id.textView_text);
            textViewName.setText((CharSequence) item.get("operatorName"));
            // createTime is shown as received, with no reformatting.
            textViewDate.setText((CharSequence) item.get("createTime"));
            textViewText.setText((CharSequence) item.get("content"));
            return convertView;
        }
    }

}
