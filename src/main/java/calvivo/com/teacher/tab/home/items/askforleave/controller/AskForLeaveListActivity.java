/*
 * Lists the teacher's leave requests page by page, with pull-to-refresh at the top and
 * pull-to-load-more at the bottom, and routes a tapped row to one of two detail screens. A refresh
 * sends page 1 through one request object and a load-more sends the next page through a second
 * one. That lets the shared completion callback tell the two replies apart by sender. The refresh
 * parser rebuilds the adapter, while the load-more parser appends to it. Both parsers set
 * mCurrPage and mPageCount, which every pull and every completion compare to decide whether pages
 * remain. The right navigation button opens the add screen.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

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

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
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
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.askforleave.model.TransferData;

public class AskForLeaveListActivity extends MyAppCompatActivity implements
        AdapterView.OnItemClickListener,
        PullableLayout.PullableListener {

    /**
     * Shown when a parsed reply yields no rows and hidden otherwise; left unchanged when the reply
     * carries no page object.
     */
    private ImageView mImageView_nodata;

    private PullableLayout mPullableLayout;
    private PullableListView mListView;
    private CustomAdapter mCustomAdapter;
    /**
     * One request object per pull direction, so onStringFinishLoading can route a reply by
     * comparing its sender.
     */
    private MyHttpRequest mHttpRequestHeader;
    private MyHttpRequest mHttpRequestFooter;
    /**
     * Last page loaded so far, counted from 1: a refresh sets it to 1 and a load-more sets it to
     * the server's currentPage.
     */
    private int mCurrPage = 1;
    /**
     * Page total from the last parsed reply. Starting at 0 means any load-more before the first
     * successful refresh ends at "no more", since 1 + 1 > 0.
     */
    private int mPageCount = 0;
    /**
     * Sent as pageSize and also used to derive mPageCount, so the request and the page arithmetic
     * use the same size.
     */
    private final int kPAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforleave_list);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("请假记录");

        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.add_leave);

        mPullableLayout = (PullableLayout) findViewById(R.id.pullableLayout);
        mListView = (PullableListView) findViewById(R.id.listView);
        mPullableLayout.initWithContext(this);

        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        mPullableLayout.setPullableListener(this);
        mListView.setOnItemClickListener(this);

        mHttpRequestHeader = new MyHttpRequest(this);
        mHttpRequestFooter = new MyHttpRequest(this);

        // init data
        List data = new ArrayList<Map<String, String>>();
        // Starts with an empty list so the view has an adapter before the first reply;
        // parserRefresh later swaps in a new adapter.
        mCustomAdapter = new CustomAdapter(this, data);
        mListView.setAdapter(mCustomAdapter);

        // auto refresh
        mPullableLayout.autoRefresh();

        GlobalCode.print("AskForLeaveListActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ AskForLeaveListActivity onDestroy");
        mHttpRequestHeader.requestCancel();
        mHttpRequestFooter.requestCancel();
    }

    @Override
    public void goBack() {
        Intent i = new Intent(this, TabbarActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //如果栈中已经有该Activity的实例，就把它移到栈顶
        startActivity(i);
        finish(); //结束当前Activity
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both loads are stopped and the pull layout is reset before the detail screen opens.
        mHttpRequestHeader.requestCancel();
        mHttpRequestFooter.requestCancel();
        mPullableLayout.reset();

        // The row's map is passed as it is; gotoContent reads eight of its keys.
        gotoContent((Map<String, String>) mCustomAdapter.mData.get(position));
    }

    @Override
    public void navigationBarRight() {
        gotoAdd();
    }

    @Override
    public void onRefresh() {
        // A request is sent only when GlobalCode.isInfoNull() reports false; otherwise the pull
        // layout is reset without a request.
        if ( !GlobalCode.isInfoNull()) {
            httpRequestRefresh(
                    GlobalCode.username,
                    GlobalCode.token,
                    GlobalCode.teacherID);
        } else {
            mPullableLayout.reset();
        }
    }

    @Override
    public void onLoadMore() {

        if ( !GlobalCode.isInfoNull()) {
            // Worked case: with 25 records mPageCount is 3. After a refresh mCurrPage is 1, so 2
            // <= 3 and page 2 is requested. Once page 3 has arrived, 4 > 3 and the layout is told
            // there is nothing more.
            if (mCurrPage + 1 > mPageCount) {
                mPullableLayout.setPullLoadNoMore();
            } else {
                httpRequestMore(
                        GlobalCode.username,
                        GlobalCode.token,
                        GlobalCode.teacherID,
                        mCurrPage + 1);
            }
        } else {
            mPullableLayout.reset();
        }
    }

    /**
     * Always asks for page 1 with kPAGE_SIZE rows, through the header request object, so the reply
     * is handled by parserRefresh.
     */
    private void httpRequestRefresh(String username, String token, String teacherID) {

        List paramsList = new ArrayList<MyHttpParameters>();
        paramsList.add(new MyHttpParameters("token", token));
        paramsList.add(new MyHttpParameters("teacherId", teacherID));
        paramsList.add(new MyHttpParameters("page", "1"));
        paramsList.add(new MyHttpParameters("pageSize", kPAGE_SIZE + ""));

        String urlAndParamsStr = "https://web.school-portal.example/app/teacher/ajax/offwork/list?" + MyHttpParameters.parameterstoString(paramsList);

        mHttpRequestHeader.requestString(urlAndParamsStr);
    }

    /**
     * Same query as a refresh except for the page number. It is sent through the footer request
     * object so its reply goes to parserMore.
     */
    private void httpRequestMore(String username, String token, String teacherID, int currPage) {

        List paramsList = new ArrayList<MyHttpParameters>();
        paramsList.add(new MyHttpParameters("token", token));
        paramsList.add(new MyHttpParameters("teacherId", teacherID));
        paramsList.add(new MyHttpParameters("page", currPage + ""));
        paramsList.add(new MyHttpParameters("pageSize", kPAGE_SIZE + ""));

        String urlAndParamsStr = "https://web.school-portal.example/app/teacher/ajax/offwork/list?" + MyHttpParameters.parameterstoString(paramsList);

        mHttpRequestFooter.requestString(urlAndParamsStr);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest sender, String string) {
        // Routing is by sender identity: the header object's reply replaces the list, and the
        // footer object's reply extends it.
        if (sender.equals(mHttpRequestHeader)) {
            parserRefresh(string);
        } else if (sender.equals(mHttpRequestFooter)) {
            parserMore(string);
        }

        // Runs after parsing, so it sees the counters just updated. A reply that failed to parse
        // leaves them as they were, and the test uses those old values.
        if (mCurrPage + 1 > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest sender) {

        // A failed request changes no counters, and the layout is settled by the same more-pages
        // test as on success.
        if (mCurrPage + 1 > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }

    /**
     * Nothing changes when mJsonParser.error returns null. Otherwise the reply must hold a "data"
     * array whose first element carries "total" and an inner "data" array of records.
     */
    private void parserRefresh(String string) {
        GlobalCode.print(string);
        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty outer array leaves the rows, the counters and the no-data image
                // untouched.
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    List data = new ArrayList<Map<String, String>>();

                    mCurrPage = 1;
                    int total = jsonObject.getInt("total");
                    // The page count rounds up: a total of 25 with page size 10 gives 2.5, which
                    // ceil makes 3; a total of 0 gives 0 pages.
                    mPageCount = (int) Math.ceil(total * 1f / kPAGE_SIZE);

                    jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map map = new HashMap<String, String>();

                        // Every key of a record is copied into the row map through
                        // GlobalCode.jsonGetString with null as the fallback, so rows keep
                        // whatever fields the server sends.
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            map.put(key, GlobalCode.jsonGetString(jsonObject, key, null));
                        }
                        data.add(map);
                    }

                    // A fresh adapter replaces the old one, dropping all rows loaded by earlier
                    // pulls.
                    mCustomAdapter = new CustomAdapter(this, data);
                    mListView.setAdapter(mCustomAdapter);

                    // An inner array with no records leaves the new adapter empty, so the no-data
                    // image is shown.
                    if (mCustomAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from a missing key or wrong type is only printed. Counters set
            // before the failing step stay set; for example, mCurrPage is already 1 if "total" is
            // missing.
            e.printStackTrace();
        }
    }

    /**
     * Takes the same reply shape as parserRefresh, but the page number comes from the reply's
     * currentPage instead of being assumed.
     */
    private void parserMore(String string) {
        GlobalCode.print(string);
        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    List data = new ArrayList<Map<String, String>>();

                    // Because the server's page number is used, the next load-more asks for
                    // currentPage + 1 even if that differs from the page that was requested.
                    mCurrPage = jsonObject.getInt("currentPage");
                    int total = jsonObject.getInt("total");
                    mPageCount = (int) Math.ceil(total * 1.0 / kPAGE_SIZE);

                    jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map map = new HashMap<String, String>();

                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            map.put(key, GlobalCode.jsonGetString(jsonObject, key, null));
                        }
                        data.add(map);
                    }

                    // Rows are appended to the current adapter's list and the view is notified,
                    // keeping earlier pages on screen.
                    mCustomAdapter.mData.addAll(data);
                    mCustomAdapter.notifyDataSetChanged();

                    if (mCustomAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over a list of string maps, one per record. Its mData list is also read directly by
     * onItemClick and grown by parserMore.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused, and a new one is inflated only when the list offers
            // none.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_askforleave_list_row, parent, false);
            }

            Map map = (Map<String, String>) getItem(position);

            TextView textView_date = (TextView) convertView.findViewById(R.id.textView_date);
            // createTime is shown without seconds, using the same pair of patterns as the detail
            // screen.
            String createTime_reformat = GlobalCode.formatDate((String) map.get("createTime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            textView_date.setText(createTime_reformat);

            ImageView img_untreated = (ImageView) convertView.findViewById(R.id.img_untreated);
            ImageView img_agree = (ImageView) convertView.findViewById(R.id.img_agree);
            ImageView img_disagree = (ImageView) convertView.findViewById(R.id.img_disagree);
            ImageView img_invalid = (ImageView) convertView.findViewById(R.id.img_invalid);
            ImageView img_canceled = (ImageView) convertView.findViewById(R.id.img_canceled);
            // The status text must parse as an integer; Integer.parseInt throws on null or
            // non-digit text.
            int status = Integer.parseInt((String) map.get("status"));
            // Each of cases 0 to 4 sets all five images, because a recycled row may still show
            // another record's status.
            switch (status){
                case 0: // 未处理
                    img_untreated.setVisibility(View.VISIBLE);
                    img_agree.setVisibility(View.INVISIBLE);
                    img_disagree.setVisibility(View.INVISIBLE);
                    img_invalid.setVisibility(View.INVISIBLE);
                    img_canceled.setVisibility(View.INVISIBLE);
                    break;
                case 1: // 同意
                    img_untreated.setVisibility(View.INVISIBLE);
                    img_agree.setVisibility(View.VISIBLE);
                    img_disagree.setVisibility(View.INVISIBLE);
                    img_invalid.setVisibility(View.INVISIBLE);
                    img_canceled.setVisibility(View.INVISIBLE);
                    break;
                case 2: // 不同意
                    img_untreated.setVisibility(View.INVISIBLE);
                    img_agree.setVisibility(View.INVISIBLE);
                    img_disagree.setVisibility(View.VISIBLE);
                    img_invalid.setVisibility(View.INVISIBLE);
                    img_canceled.setVisibility(View.INVISIBLE);
                    break;
                case 3: // 失效
                    img_untreated.setVisibility(View.INVISIBLE);
                    img_agree.setVisibility(View.INVISIBLE);
                    img_disagree.setVisibility(View.INVISIBLE);
                    img_invalid.setVisibility(View.VISIBLE);
                    img_canceled.setVisibility(View.INVISIBLE);
                    break;
                case 4: // 已取消
                    img_untreated.setVisibility(View.INVISIBLE);
                    img_agree.setVisibility(View.INVISIBLE);
                    img_disagree.setVisibility(View.INVISIBLE);
                    img_invalid.setVisibility(View.INVISIBLE);
                    img_canceled.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    /**
     * Copies eight fields of the row into a TransferData; a key missing from the map becomes a
     * null field. Status text "0" opens AskForLeaveContent1Activity, and any other value opens
     * AskForLeaveContent2Activity, which shows the status as an image.
     */
    private void gotoContent(Map<String, String> map) {

        String transferData_id = map.get("id");
        String transferData_reason = map.get("reason");
        String transferData_operatorId = map.get("operatorId");
        String transferData_operatorName = map.get("operatorName");
        String transferData_operatorRemark = map.get("operatorRemark");
        String transferData_startTime = map.get("startTime");
        String transferData_endTime = map.get("endTime");
        String transferData_status = map.get("status");

        if (transferData_status.equals("0")) {
            Intent i = new Intent(AskForLeaveListActivity.this, AskForLeaveContent1Activity.class);
            i.putExtra("TransferData", new TransferData(
                    transferData_id,
                    transferData_reason,
                    transferData_operatorId,
                    transferData_operatorName,
                    transferData_operatorRemark,
                    transferData_startTime,
                    transferData_endTime,
                    transferData_status));
            startActivity(i);
        } else {
            Intent i = new Intent(AskForLeaveListActivity.this, AskForLeaveContent2Activity.class);
            i.putExtra("TransferData", new TransferData(
                    transferData_id,
                    transferData_reason,
                    transferData_operatorId,
                    transferData_operatorName,
                    transferData_operatorRemark,
                    transferData_startTime,
                    transferData_endTime,
                    transferData_status));
            startActivity(i);
        }

        // Called right after startActivity, so the slide animation applies to whichever screen was
        // opened.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Opens the add screen with the same slide-in animation; this list is not finished, so it
     * stays beneath the add screen.
     */
    private void gotoAdd() {
        Intent i = new Intent(AskForLeaveListActivity.this, AskForLeaveAddActivity.class);
        startActivity(i);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

}
