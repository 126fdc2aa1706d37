/*
 * Shows a teacher's payslip records as a pull-to-refresh, paged list and opens a detail screen
 * when a row is tapped. A pull down or autoHttpRequest leads to onRefresh, which sends page 1
 * through the header request; a pull up leads to onLoadMore, which sends the next page through the
 * footer request. Both responses arrive in onStringFinishLoading, which tells them apart by
 * request object: parserRefresh replaces the adapter while parserMore appends to it. Both parsers
 * update the mCurrPage/mPageCount pair that decides whether more pages can be loaded.
 * parserPayslip turns each record's nested salary, performance and other-detail JSON into a
 * PayslipRecordData.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import code.common.controller.MyFragment;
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
import calvivo.com.teacher.tab.home.items.myclasses.model.payslip.PayslipRecordData;
import calvivo.com.teacher.tab.home.items.myclasses.view.payslip.PayslipListAdapter;

public class PayslipFragment extends MyFragment implements PullableLayout.PullableListener, AdapterView.OnItemClickListener {
    private View mView;
    /**
     * Set only at the end of onActivityCreated; autoHttpRequest, stopHttpRequest and onDestroy
     * check it because the views and requests are null before then.
     */
    private boolean mInitialized = false;

    private PullableLayout mPullableLayout;
    private PayslipListAdapter mPayslipListAdapter;
    private PullableListView mListView;
    private ImageView mImageView_nodata;
    /**
     * Two separate request objects let the shared callbacks tell a refresh response from a
     * load-more response.
     */
    private MyHttpRequest mHttpRequestHeader, mHttpRequestFooter;

    /**
     * Records per page; it is sent as pageSize and also used to turn the server's total into a
     * page count.
     */
    private final int kPAGE_SIZE = 12;
    /**
     * Paging state: the last page loaded and the number of pages. mPageCount starts at 0, so a
     * load-more before any successful refresh is answered with no-more.
     */
    private int mCurrPage = 1, mPageCount = 0;

    public PayslipFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_class_payslip, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullableLayout = (PullableLayout) mView.findViewById(R.id.pullableLayout);
        mListView = (PullableListView) mView.findViewById(R.id.listView);
        mPullableLayout.initWithContext(getContext());
        mImageView_nodata = (ImageView) mView.findViewById(R.id.imageView_nodata);

        mPullableLayout.setPullableListener(this);
        mListView.setOnItemClickListener(this);

        mHttpRequestHeader = new MyHttpRequest(this);
        mHttpRequestFooter = new MyHttpRequest(this);

        // Starts with an empty list so the list view has an adapter before the first response
        // arrives; parserRefresh later swaps in a new adapter.
        List<PayslipRecordData> list = new ArrayList<PayslipRecordData>();
        mPayslipListAdapter = new PayslipListAdapter(getContext(), list);
        mListView.setAdapter(mPayslipListAdapter);

        mInitialized = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The requests are created only in onActivityCreated, so without this guard a fragment
        // whose view was never set up would dereference null here.
        if (mInitialized) {
            mHttpRequestHeader.requestCancel();
            mHttpRequestFooter.requestCancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), PayslipDetailActivity.class);
        // position indexes the data of the current adapter, which is the one installed by the
        // latest refresh plus any appended pages.
        intent.putExtra("TransferData", (PayslipRecordData) mPayslipListAdapter.mData.get(position));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void autoHttpRequest() {
        if (mInitialized) {
            // Clears the rows and notifies the adapter before starting the layout's refresh, so
            // stale payslips are not shown while the first page reloads.
            synchronized (mListView) {
                if (mPayslipListAdapter != null) {
                    mPayslipListAdapter.mData.clear();
                    mPayslipListAdapter.notifyDataSetChanged();
                }

                mPullableLayout.autoRefresh();
            }
        }
    }

    public void stopHttpRequest() {
        if (mInitialized) {
            // Cancels both requests and resets the pull layout; SalarySegmentedActivity calls this
            // on every tab change.
            mHttpRequestHeader.requestCancel();
            mHttpRequestFooter.requestCancel();

            mPullableLayout.reset();
        }
    }
    /* Http Methods */

    @Override
    public void onRefresh() {
        // Without login info no request is sent, and the layout is reset so the pull indicator
        // does not stay in its loading state.
        if (!GlobalCode.isInfoNull())
            httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        else
            mPullableLayout.reset();
    }

    @Override
    public void onLoadMore() {
        if (!GlobalCode.isInfoNull()) {
            // Example: with mCurrPage 1 and mPageCount 3, page 2 is requested; with mCurrPage 3
            // the footer shows no-more and no request is sent.
            if ((mCurrPage + 1) > mPageCount)
                mPullableLayout.setPullLoadNoMore();
            else
                httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mCurrPage + 1);
        } else
            mPullableLayout.reset();
    }

    private void httpRequestRefresh(String username, String token, String teacherID) {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherID));
        params.add(new MyHttpParameters("page", "1"));
        params.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        // The encoded parameters are appended to the list URL as its query string rather than sent
        // as a request body.
        String body = MyHttpParameters.parameterstoString(params);
        mHttpRequestHeader.requestString("https://web.school-app.example/app/teacher/teacherpayslip/ajax/list?" + body);
    }

    /**
     * Same as httpRequestRefresh except for the page number and the footer request, which routes
     * the response to parserMore.
     */
    private void httpRequestMore(String username, String token, String teacherID, int currPage) {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherID));
        params.add(new MyHttpParameters("page", "" + currPage));
        params.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        String body = MyHttpParameters.parameterstoString(params);
        mHttpRequestFooter.requestString("https://web.school-app.example/app/teacher/teacherpayslip/ajax/list?" + body);
    }

    /* Http Callback Methods */
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // Dispatch depends on which of the two request objects answered, so a header response
        // always replaces the list and a footer response always appends to it.
        if (request.equals(mHttpRequestHeader))
            parserRefresh(string);
        else if (request.equals(mHttpRequestFooter))
            parserMore(string);

        // Runs after parsing so the footer reflects the page counts just read; if parsing failed,
        // the previous counts decide.
        if ((mCurrPage + 1) > mPageCount)
            mPullableLayout.setPullLoadNoMore();
        else
            mPullableLayout.scrollBack();
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // A failed request leaves the rows and paging state unchanged and only settles the footer,
        // in the same way as a success.
        if ((mCurrPage + 1) > mPageCount)
            mPullableLayout.setPullLoadNoMore();
        else
            mPullableLayout.scrollBack();
    }

    private void parserRefresh(String string) {
        try {
            // When mJsonParser.error returns null, nothing is parsed and the list stays as it was.
            JSONObject root = mJsonParser.error(string);
            if (root != null) {
                // Expected shape: a top-level data array whose first element carries total and a
                // nested data array of payslip records; an empty outer array leaves the list
                // untouched.
                JSONArray data = root.getJSONArray("data");
                if (data.length() > 0) {
                    JSONObject obj = data.getJSONObject(0);

                    List<PayslipRecordData> list = new ArrayList<PayslipRecordData>();
                    mCurrPage = 1;
                    // Page count rounds up: a total of 25 with a page size of 12 gives 25/12 ≈
                    // 2.08, so 3 pages; a total of 0 gives 0 pages, so load-more reports no-more.
                    mPageCount = (int)Math.ceil(obj.getInt("total") * 1.0f / kPAGE_SIZE);
                    data = obj.getJSONArray("data");
                    for (int i=0; i<data.length(); i++) {
                        obj = data.getJSONObject(i);

                        // Every field of the record is read through GlobalCode.jsonGetString with
                        // a null default; parserPayslip then parses salaryDetail and otherDetail
                        // again from that text.
                        Iterator<String> keys = obj.keys();
                        Map<String, String> map = new HashMap<String, String>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, GlobalCode.jsonGetString(obj, key, null));
                        }

                        PayslipRecordData item = parserPayslip(map);
                        // A record that parserPayslip cannot parse comes back null and is skipped,
                        // and the rest of the page is still shown.
                        if (item != null)
                            list.add(item);
                    }
                    // A new adapter replaces the old one, so a refresh discards every page loaded
                    // before.
                    mPayslipListAdapter = new PayslipListAdapter(getContext(), list);
                    mListView.setAdapter(mPayslipListAdapter);

                    // Shows the no-data image only when the refreshed list is empty.
                    if (mPayslipListAdapter.mData.size() > 0)
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    else
                        mImageView_nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // A JSON error in the envelope stops parsing before the adapter is replaced, so the
            // rows already shown stay.
            e.printStackTrace();
        }
    }

    private void parserMore(String string) {
        try {
            JSONObject root = mJsonParser.error(string);
            if (root != null) {
                JSONArray data = root.getJSONArray("data");
                if (data.length() > 0) {
                    JSONObject obj = data.getJSONObject(0);

                    List<PayslipRecordData> list = new ArrayList<PayslipRecordData>();
                    // Unlike a refresh, the page number comes from the response's currentPage, so
                    // the next load-more asks for the page after the one the server reports.
                    mCurrPage = obj.getInt("currentPage");
                    mPageCount = (int)Math.ceil(obj.getInt("total") * 1.0 / kPAGE_SIZE);
                    data = obj.getJSONArray("data");
                    for (int i=0; i<data.length(); i++) {
                        obj = data.getJSONObject(i);

                        Iterator<String> keys = obj.keys();
                        Map<String, String> map = new HashMap<String, String>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, GlobalCode.jsonGetString(obj, key, null));
                        }

                        PayslipRecordData item = parserPayslip(map);
                        if (item != null)
                            list.add(item);
                    }
                    // Appends to the existing rows so earlier pages stay visible.
                    mPayslipListAdapter.mData.addAll(list);
                    mPayslipListAdapter.notifyDataSetChanged();

                    if (mPayslipListAdapter.mData.size() > 0)
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    else
                        mImageView_nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one PayslipRecordData from a flattened record. salaryDetail must be a JSON object
     * with salaryItem and teacherPerformance arrays, and otherDetail must be a JSON array. If any
     * of these, or a required key inside an entry, is missing, the JSONException makes this return
     * null and the record is dropped.
     */
    private PayslipRecordData parserPayslip(Map<String, String> object) {
        PayslipRecordData item = new PayslipRecordData();

        JSONArray array;
        item.name = object.get("name");
        item.createTime = object.get("createTime");
        item.appStatusTime = object.get("teacherAppStatusTime");
        String str1 = object.get("salaryDetail");
        String str2 = object.get("otherDetail");
        try {
            JSONObject salaryDetail = new JSONObject(str1);
            array = salaryDetail.getJSONArray("salaryItem");
            if (array.length() > 0)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PayslipRecordData.PayslipSalaryItem tmpItem = new PayslipRecordData.PayslipSalaryItem();

                    tmpItem.name = obj.getString("name");
                    // money is read as text and parsed into a Double; name and money are both
                    // required on every salary item.
                    tmpItem.money = Double.valueOf(obj.getString("money"));

                    item.salaryList.add(tmpItem);
                }

            array = salaryDetail.getJSONArray("teacherPerformance");
            if (array.length() > 0)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PayslipRecordData.PayslipPerformanceItem tmpItem = new PayslipRecordData.PayslipPerformanceItem();

                    // Optional fields are cleared first and set only when the key is present and
                    // not JSON null, so a null here means the server sent no value.
                    tmpItem.performance = null;
                    tmpItem.gradType = null;
                    tmpItem.priceType = null;
                    tmpItem.calcType = null;
                    tmpItem.count = null;
                    tmpItem.performanceType = null;
                    tmpItem.discountType = null;
                    tmpItem.model1 = null;
                    tmpItem.model2 = new ArrayList<PayslipRecordData.PayslipPerformanceModel>();

                    if (obj.has("performance") && !obj.isNull("performance"))
                        tmpItem.performance = Double.valueOf(obj.getString("performance"));
                    if (obj.has("gradType") && !obj.isNull("gradType"))
                        tmpItem.gradType = Integer.valueOf(obj.getString("gradType"));
                    if (obj.has("priceType") && !obj.isNull("priceType"))
                        tmpItem.priceType = Integer.valueOf(obj.getString("priceType"));
                    if (obj.has("calcType") && !obj.isNull("calcType"))
                        tmpItem.calcType = Integer.valueOf(obj.getString("calcType"));
                    if (obj.has("count") && !obj.isNull("count"))
                        tmpItem.count = Double.valueOf(obj.getString("count"));
                    if (obj.has("performanceType") && !obj.isNull("performanceType"))
                        tmpItem.performanceType = Integer.valueOf(obj.getString("performanceType"));
                    if (obj.has("discountType") && !obj.isNull("discountType"))
                        tmpItem.discountType = Integer.valueOf(obj.getString("discountType"));

                    // graded models come as an array, otherwise as a single value
                    if ((tmpItem.performanceType == null || !tmpItem.performanceType.equals(4)) && tmpItem.gradType != null && tmpItem.gradType.equals(2)) {
                        // Here model must be an array of count/model pairs; if it is absent or not
                        // an array, the JSONException drops the whole payslip.
                        JSONArray model = obj.getJSONArray("model");
                        for (int j = 0; j < model.length(); j++) {
                            JSONObject obj2 = model.getJSONObject(j);
                            PayslipRecordData.PayslipPerformanceModel obj3 = new PayslipRecordData.PayslipPerformanceModel();
                            obj3.count = Double.valueOf(obj2.getString("count"));
                            obj3.model = Double.valueOf(obj2.getString("model"));
                            tmpItem.model2.add(obj3);
                        }
                    } else if (obj.has("model") && !obj.isNull("model"))
                        tmpItem.model1 = Double.valueOf(obj.getString("model"));

                    tmpItem.list = new ArrayList<PayslipRecordData.PayslipPerformanceSubItem>();
                    // list is required on every performance entry; if it is absent, the
                    // JSONException drops the payslip.
                    JSONArray list = obj.getJSONArray("list");
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject obj2 = list.getJSONObject(j);
                        PayslipRecordData.PayslipPerformanceSubItem obj3 = new PayslipRecordData.PayslipPerformanceSubItem();

                        // Sub-item fields follow the same clear-then-fill rule, so absent values
                        // stay null.
                        obj3.lessonCount = null;
                        obj3.realAmount = null;
                        obj3.subjectLevelId = null;
                        obj3.subjectId = null;
                        obj3.classId = null;
                        obj3.isAssistant = null;
                        obj3.amount = null;
                        obj3.peopleCount = null;
                        obj3.clockCount = null;
                        obj3.className = null;
                        obj3.subjectName = null;
                        obj3.subjectLevelName = null;

                        if (obj2.has("lessonCount") && !obj2.isNull("lessonCount"))
                            obj3.lessonCount = Integer.valueOf(obj2.getString("lessonCount"));
                        if (obj2.has("realAmount") && !obj2.isNull("realAmount"))
                            obj3.realAmount = Double.valueOf(obj2.getString("realAmount"));
                        if (obj2.has("subjectLevelId") && !obj2.isNull("subjectLevelId"))
                            obj3.subjectLevelId = Integer.valueOf(obj2.getString("subjectLevelId"));
                        if (obj2.has("subjectId") && !obj2.isNull("subjectId"))
                            obj3.subjectId = Integer.valueOf(obj2.getString("subjectId"));
                        if (obj2.has("classId") && !obj2.isNull("classId"))
                            obj3.classId = Integer.valueOf(obj2.getString("classId"));
                        if (obj2.has("isAssistant") && !obj2.isNull("isAssistant"))
                            obj3.isAssistant = Integer.valueOf(obj2.getString("isAssistant"));
                        if (obj2.has("amount") && !obj2.isNull("amount"))
                            obj3.amount = Double.valueOf(obj2.getString("amount"));
                        if (obj2.has("peopleCount") && !obj2.isNull("peopleCount"))
                            obj3.peopleCount = Integer.valueOf(obj2.getString("peopleCount"));
                        if (obj2.has("clockCount") && !obj2.isNull("clockCount"))
                            obj3.clockCount = Integer.valueOf(obj2.getString("clockCount"));
                        if (obj2.has("className") && !obj2.isNull("className"))
                            obj3.className = obj2.getString("className");
                        if (obj2.has("subjectName") && !obj2.isNull("subjectName"))
                            obj3.subjectName = obj2.getString("subjectName");
                        if (obj2.has("subjectLevelName") && !obj2.isNull("subjectLevelName"))
                            obj3.subjectLevelName = obj2.getString("subjectLevelName");

                        tmpItem.list.add(obj3);
                    }

                    item.performanceList.add(tmpItem);
                }

            // otherDetail is parsed as a top-level array, unlike salaryDetail, which is an object.
            array = new JSONArray(str2);
            if (array.length() > 0)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PayslipRecordData.PayslipOtherItem tmpItem = new PayslipRecordData.PayslipOtherItem();

                    tmpItem.name = obj.getString("name");
                    // type and money arrive as text and are parsed into an Integer and a Double.
                    tmpItem.type = Integer.valueOf(obj.getString("type"));
                    tmpItem.money = Double.valueOf(obj.getString("money"));

                    item.otherList.add(tmpItem);
                }

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
