/*
 * Shows a paged, pull-to-refresh list of roll-call records that the current teacher's account
 * fetches with status "2" from the listdissent endpoint, and opens a detail screen for a tapped
 * row. onActivityCreated wires the pullable layout, the list and two request objects. A pull down,
 * or autoHttpRequest, leads to onRefresh, which fetches page 1 through the header request. A pull
 * up leads to onLoadMore, which fetches the next page through the footer request.
 * onStringFinishLoading routes each response by which request object finished: refresh replaces
 * the adapter rows and load-more appends them, while mCurrPage and mPageCount, shared by both
 * paths, decide whether the layout is marked as having no more pages.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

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
import calvivo.com.teacher.tab.home.items.rollcall.model.segmented.TransferDataAppealDetail;

public class RollCallAppealFragment extends MyFragment implements PullableLayout.PullableListener, AdapterView.OnItemClickListener {
    
    //Data
    private boolean mInitialized = false;
    /**
     * Last page held in the list: refresh sets it to 1, and load-more sets it to the server's
     * currentPage.
     */
    private int mCurrPage = 1;
    /**
     * Stays 0 until a response is parsed, so before that (mCurrPage+1) > mPageCount is 2 > 0, and
     * load-more stops without sending a request.
     */
    private int mPageCount = 0;
    /**
     * Sent as pageSize and used to derive the page count, e.g. total 25 gives ceil(25/12) = 3
     * pages.
     */
    private final int kPAGE_SIZE = 12;

    //Control
    private View mView;
    private PullableLayout mPullableLayout;
    private PullableListView mListView;
    private CustomAdapter mCustomAdapter;
    private ImageView mImageView_nodata;

    /**
     * Set from outside before the view exists; when true, onActivityCreated starts a refresh once
     * setup is complete.
     */
    public boolean mIsAutoRequest = false;

    //HTTP Request
    private MyHttpRequest mHttpRequestHeader;
    /**
     * Two separate request objects let completion callbacks tell a refresh result from a load-more
     * result by identity.
     */
    private MyHttpRequest mHttpRequestFooter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rollcall_appeal_segmented, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullableLayout = (PullableLayout)mView.findViewById(R.id.pullableLayout);
        mListView = (PullableListView) mView.findViewById(R.id.listView);
        mPullableLayout.initWithContext(getContext());
        mImageView_nodata = (ImageView)mView.findViewById(R.id.imageView_nodata);
        
        mPullableLayout.setPullableListener(this);
        mListView.setOnItemClickListener(this);

        mHttpRequestHeader = new MyHttpRequest(this);
        mHttpRequestFooter = new MyHttpRequest(this);

        //List data
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        
        //Adapter
        mCustomAdapter = new CustomAdapter(getContext(), data);
        mListView.setAdapter(mCustomAdapter);

        // Set only after every view, request and the adapter exist; autoHttpRequest,
        // stopHttpRequest and onDestroy check it so they never touch fields that are still null.
        mInitialized = true;

        // autoHttpRequest does nothing before this point, so this flag is how a caller asks for a
        // load that runs once the view is ready.
        if(mIsAutoRequest){
            autoHttpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // If the view was never built, the request objects are null, so cancelling is skipped.
        if(mInitialized){
            //Cancel request when you leave page
            mHttpRequestHeader.requestCancel();
            mHttpRequestFooter.requestCancel();
        }
    }

    //Controller================================================================================================
    //onItemClick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Cancel request
        mHttpRequestHeader.requestCancel();
        // Both page fetches are cancelled before leaving for the detail screen.
        mHttpRequestFooter.requestCancel();

        //Get item data
        Map<String, String> item = (Map<String, String>)mCustomAdapter.mData.get(position);

        //Intent
        Intent intent = new Intent(getContext(), RollCallAppealDetailActivity.class);
        TransferDataAppealDetail transfer = new TransferDataAppealDetail();
        
        //Put transfer data
        transfer.mClockInLogId = Integer.parseInt(item.get("id"));
        transfer.mCourseType = Integer.parseInt(item.get("classType"));
        transfer.mSubjectLevelName = item.get("subjectLevelName");
        // Course type 1 uses the subject name; any other type uses the class name, matching how
        // getView titles the row.
        if(transfer.mCourseType == 1){
            transfer.mCourseName = item.get("subjectName");
        }
        else{
            transfer.mCourseName = item.get("className");
        }
        transfer.mStudentId = Integer.parseInt(item.get("studentId"));
        transfer.mStudentName = item.get("studentName");
        transfer.mClockUseLessonCount = Integer.parseInt(item.get("clockUseLessonCount"));

        String sTime = item.get("startTime");
        String eTime = item.get("endTime");
        // The start time keeps its date and minutes, and the end time keeps only hour and minute,
        // joined by "~", so the end date is not shown.
        transfer.mClassTime = String.format("%s~%s", GlobalCode.formatDate(sTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"),
                GlobalCode.formatDate(eTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        transfer.mCreateTime = GlobalCode.formatDate(item.get("createTime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        transfer.mDissentRemark = item.get("dissentRemark");
        transfer.mClockInType = Integer.parseInt(item.get("clockInType"));
        //Put
        intent.putExtra("TransferData", transfer);

        //Start new activity
        startActivity(intent);
        //Animation
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    
    //Auto request
    public void autoHttpRequest(){
        if(mInitialized){
            // Old rows are cleared and the list redrawn before the layout starts refreshing, so
            // stale rows do not show while the new page loads.
            synchronized (mListView){
                if(mCustomAdapter != null){
                    mCustomAdapter.mData.clear();
                    mCustomAdapter.notifyDataSetChanged();
                }
                mPullableLayout.autoRefresh();
            }
        }
    }
    //Stop request
    public void stopHttpRequest(){
        // Cancels both fetches and resets the layout, but leaves the rows and page counters as
        // they are.
        if(mInitialized){
            //Stop HTTP Request
            mHttpRequestHeader.requestCancel();
            mHttpRequestFooter.requestCancel();
            //Reset pull-layout
            mPullableLayout.reset();
        }
    }
    
    //PullToRefreshLayout====================================================================================
    //PullableListener
    @Override
    public void onRefresh() {
        // A request is sent only when the login info is present; otherwise the layout is reset so
        // the pull does not stay pending.
        if(GlobalCode.isInfoNull() == false){
            httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        }
        else{
            mPullableLayout.reset();
        }
    }

    @Override
    public void onLoadMore() {
        if(GlobalCode.isInfoNull() == false){
            // Example: mCurrPage 3 and mPageCount 3 give 4 > 3, so the layout is marked as having
            // no more pages and no request is sent.
            if ((mCurrPage+1) > mPageCount) {
                mPullableLayout.setPullLoadNoMore();
                return;
            }
            httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mCurrPage + 1);
        }
        else{
            mPullableLayout.reset();
        }
    }

    //Other function===========================================================================================
    //Http request
    private void httpRequestRefresh(String user, String token, String teacherID){
        //Parameters
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherID));
        // A refresh always asks for page 1 with the fixed status "2" filter.
        parameters.add(new MyHttpParameters("status", "2"));
        parameters.add(new MyHttpParameters("page", "1"));
        parameters.add(new MyHttpParameters("pageSize", kPAGE_SIZE + ""));

        //Request
        mHttpRequestHeader.requestString("https://web.service.example/app/teacher/clockinlog/ajax/listdissent?" + MyHttpParameters.parameterstoString(parameters));
    }
    private void httpRequestMore(String user, String token, String teacherID, int page){
        //Parameters
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherID));
        parameters.add(new MyHttpParameters("status", "2"));
        // The page number comes from onLoadMore as mCurrPage + 1; the status filter matches the
        // refresh request.
        parameters.add(new MyHttpParameters("page", "" + page));
        parameters.add(new MyHttpParameters("pageSize", kPAGE_SIZE + ""));

        //Request
        mHttpRequestFooter.requestString("https://web.service.example/app/teacher/clockinlog/ajax/listdissent?" + MyHttpParameters.parameterstoString(parameters));
    }
    
    //Delegate
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String result) {
        // The parser updates rows and counters first, so the check below works on the new page
        // count.
        if (request.equals(mHttpRequestHeader)) {
            parserRefresh(result);
        } else if (request.equals(mHttpRequestFooter)) {
            parserMore(result);
        }

        // Example: after a refresh where total is 10, the page count is 1, so 2 > 1 marks the
        // layout as having no more pages; otherwise it scrolls back.
        if ((mCurrPage + 1) > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }
    
    //Failed
    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // A failed request leaves the counters unchanged, so the same page-count check decides the
        // layout state.
        if ((mCurrPage + 1) > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }
    
    //Parser
    private void parserRefresh(String result) {
        
        //Invalid format
        try {
            //Error code
            JSONObject root = mJsonParser.error(result);
            // When the inherited error check yields null, the method returns with the rows,
            // counters and empty-list image left unchanged.
            if(root == null){
                return;
            }
            //Get data
            JSONArray data = root.getJSONArray("data");
            // An empty outer data array also leaves everything unchanged, including rows from an
            // earlier load.
            if(data.length() <= 0){
                //No more
                return;
            }
            //List
            JSONObject wrap = data.getJSONObject(0);
            List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
            mCurrPage = 1;//every time when refresh,currPage default is 1
            // Float division before the ceiling rounds partial pages up: total 25 gives 2.08, then
            // 3; total 0 gives 0, so load-more is blocked.
            mPageCount = (int) Math.ceil(wrap.getInt("total") * 1.0f / kPAGE_SIZE);
            data = wrap.getJSONArray("data");

            //Parser data
            for (int i = 0; i < data.length(); ++i) {

                //Get data value
                JSONObject item = data.getJSONObject(i);

                //key-value
                Map<String, String> paramsMap = new HashMap<String, String>();

                //Get param key
                Iterator<?> it = item.keys();
                while(it.hasNext()){

                    //Get all of the keys and values
                    String key = (String)it.next();
                    // Every key of the record is copied, with null as the default, so each row map
                    // holds whatever fields the server sent.
                    String value = GlobalCode.jsonGetString(item, key, null);

                    //Put into key-value
                    paramsMap.put(key, value);
                }

                //Add into data list
                dataList.add(paramsMap);
            }

            //Set data list
            mCustomAdapter.mData.clear();
            // Refresh replaces all rows with the new first page.
            mCustomAdapter.mData.addAll(dataList);
            mCustomAdapter.notifyDataSetChanged();

            //Show or hide no data imageview
            if (mCustomAdapter.mData.size() > 0) {
                // The empty-list image shows only when the list has no rows after the update.
                mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                mImageView_nodata.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
    private void parserMore(String result) {
        //Invalid format
        try {
            //Error code
            JSONObject root = mJsonParser.error(result);
            if(root == null){
                return;
            }
            //Get data
            JSONArray data = root.getJSONArray("data");
            if(data.length() <= 0){
                //No more
                return;
            }
            //List
            JSONObject wrap = data.getJSONObject(0);
            List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
            // The page number is taken from the server rather than counted locally, so the next
            // load-more asks for the page after the one actually returned.
            mCurrPage = wrap.getInt("currentPage");
            // Same rounding as in parserRefresh, done in double instead of float.
            mPageCount = (int) Math.ceil(wrap.getInt("total") * 1.0 / kPAGE_SIZE);
            data = wrap.getJSONArray("data");

            //Parser data
            for (int i = 0; i < data.length(); ++i) {

                //Get data value
                JSONObject item = data.getJSONObject(i);

                //key-value
                Map<String, String> paramsMap = new HashMap<String, String>();

                //Get param key
                Iterator<?> it = item.keys();
                while(it.hasNext()){

                    //Get all of the keys and values
                    String key = (String)it.next();
                    String value = GlobalCode.jsonGetString(item, key, null);

                    //Put into key-value
                    paramsMap.put(key, value);
                }

                //Add into data list
                dataList.add(paramsMap);
            }

            //Set data list
            mCustomAdapter.mData.addAll(dataList);
            mCustomAdapter.notifyDataSetChanged();

            //Show or hide no data imageview
            if (mCustomAdapter.mData.size() > 0) {
                mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                mImageView_nodata.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    
    //Class===============================================================================================
    //ListView Adapter
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        /**
         * A raw list shared with the fragment: onItemClick reads it, and the parsers and
         * autoHttpRequest change it directly and then call notifyDataSetChanged.
         */
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            //Initialize
            mInflater = LayoutInflater.from(context);
            //Data
            mData = data;
        }

        //config item number
        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        //Draw each row
        public View getView(int position, View convertView, ViewGroup parent) {

            //Optimize list view getView function, make listview more smooth
            if (convertView == null) {
                //load single main ui
                convertView = mInflater.inflate(R.layout.listview_rollcall_appeal_row, parent, false);
            }

            //Get data
            Map<String, String> common = (Map<String, String>) mData.get(position);

            //TextView
            TextView textView_classname = (TextView)convertView.findViewById(R.id.textView_classname);
            TextView textView_date = (TextView)convertView.findViewById(R.id.textView_date);

            //Data
            Integer classType = Integer.parseInt(common.get("classType"));
            String sTime = common.get("startTime");
            String eTime = common.get("endTime");
            // Same time-range format as the detail transfer: full start date and time, "~", then
            // the end hour and minute.
            String date = GlobalCode.formatDate(sTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
                    + "~" + GlobalCode.formatDate(eTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");

            //Classname
            String clasname = "";
            if (classType.equals(1)) {
                // Type 1 rows show the subject name followed by the level name in full-width
                // parentheses; other types show only the class name.
                clasname = common.get("subjectName") + "（" + common.get("subjectLevelName") + "）";
            }
            else {
                clasname = common.get("className");
            }

            //Set data
            textView_classname.setText(clasname);
            textView_date.setText(date);

            return convertView;
        }
    }
}
