/*
 * Loads a teacher's substitute-teaching records for the date range passed in as "startData" and
 * "endData", then lists them grouped by day. Two requests to the same endpoint run one after the
 * other: classType 1 first, parsed into mSingleArr, and only after that parse succeeds classType
 * 0, parsed in parserRight. onStringFinishLoading tells the responses apart by which MyHttpRequest
 * instance finished. parserRight merges both lists into one flat list for SubstituteRecordAdapter:
 * for each day a header cell with that day's record count, then that day's classType 1 cells and
 * then its classType 0 cells.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.substituterecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.substituterecord.SubstituteRecordCell;
import calvivo.com.teacher.tab.home.items.myclasses.view.substituterecord.SubstituteRecordAdapter;

public class SubstituteRecordActivity extends MyAppCompatActivity {

    private MyHttpRequest mHttpRequestSingle;
    private MyHttpRequest mHttpRequestGroup;
    private String mTransferStartDate;
    private String mTransferEndDate;
    private ListView mListView;
    private SubstituteRecordAdapter mCustomAdapter;
    /**
     * Holds the classType 1 records as string maps from the first response until parserRight reads
     * them after the second request completes.
     */
    private List mSingleArr;
    /**
     * One dialog covers both requests; it is shown again before the second request starts.
     */
    private ProgressDialog mProgressDialog;
    private ImageView mImageView_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_record);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText("代课记录");

        mEnableHideKeyboard = false;

        // Passed through unchanged as startTime and endTime on both requests.
        mTransferStartDate = this.getIntent().getStringExtra("startData");
        mTransferEndDate = this.getIntent().getStringExtra("endData");
        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        mSingleArr = new ArrayList();
        mHttpRequestSingle = new MyHttpRequest(this);
        mHttpRequestGroup = new MyHttpRequest(this);

        mProgressDialog = GlobalCode.newProgressDialog(this);

        // Only the first request starts here; the second is started from parserSingle once the
        // first response has been parsed.
        httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        mProgressDialog.dismiss();

        GlobalCode.print("~ SubstituteRecordActivity onDestroy");
    }

    @Override
    public void goBack(){
        Intent intent = new Intent(this, SalarySegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the query for classType 1 with substituteTeacher fixed at 1 and sends it on
     * mHttpRequestSingle; the response comes back through onStringFinishLoading.
     */
    private void httpRequestSingle (String username,String token,String teacherId){
        List parameter = new ArrayList();
        parameter.add(new MyHttpParameters("token",token));
        parameter.add(new MyHttpParameters("teacherId",teacherId));
        parameter.add(new MyHttpParameters("startTime",mTransferStartDate));
        parameter.add(new MyHttpParameters("endTime",mTransferEndDate));
        parameter.add(new MyHttpParameters("substituteTeacher","1"));
        parameter.add(new MyHttpParameters("classType","1"));
        String tString = MyHttpParameters.parameterstoString(parameter);
        mHttpRequestSingle.requestString("https://teacher-portal.example/app/teacher/ajax/listclasstimedetail?" + tString);
    }

    /**
     * Same query as httpRequestSingle except classType 0, sent on mHttpRequestGroup so its
     * response is routed to parserRight.
     */
    private void httpRequestGroup (String username,String token,String teacherId){
        List parameter = new ArrayList();
        parameter.add(new MyHttpParameters("token",token));
        parameter.add(new MyHttpParameters("teacherId",teacherId));
        parameter.add(new MyHttpParameters("startTime",mTransferStartDate));
        parameter.add(new MyHttpParameters("endTime",mTransferEndDate));
        parameter.add(new MyHttpParameters("substituteTeacher","1"));
        parameter.add(new MyHttpParameters("classType","0"));
        String tString = MyHttpParameters.parameterstoString(parameter);
        mHttpRequestGroup.requestString("https://teacher-portal.example/app/teacher/ajax/listclasstimedetail?" + tString);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String result) {
        // Closed on either response; parserSingle reopens it for the second request.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (httpRequest.equals(mHttpRequestSingle)) {
            parserSingle(result);

        }

        else if (httpRequest.equals(mHttpRequestGroup)) {
            parserRight(result);

        }
    }

    /**
     * On failure the dialog closes and the chain stops there; if the first request fails, no
     * adapter is ever set on the list.
     */
    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Reads the nested array data[0].data and turns each element into a map from key to string
     * value, replacing the previous contents of mSingleArr. If mJsonParser.error returns null or a
     * JSONException occurs, the method returns before starting the second request. If the outer
     * array is empty, mSingleArr is left unchanged and the second request still starts.
     */
    private void parserSingle(String result){
        try {
            JSONObject jsonObject = mJsonParser.error(result);
            if (jsonObject == null) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            if(jsonArray.length() > 0) {
                JSONObject myObject = jsonArray.getJSONObject(0);

                mSingleArr.clear();
                JSONArray jsonArraySingle = myObject.getJSONArray("data");
                for (int i = 0; i < jsonArraySingle.length(); i++) {
                    JSONObject jsonOBject = jsonArraySingle.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator myIterator = jsonOBject.keys();
                    while (myIterator.hasNext()) {
                        String key = (String) myIterator.next();
                        // getString turns every value into a string, so numeric fields such as
                        // clockUseLessonCount are parsed back later with Integer.parseInt.
                        map.put(key, jsonOBject.getString(key));

                    }
                    mSingleArr.add(map);
                }
            }

            httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the classType 0 records from the same data[0].data shape into a local list, then
     * merges them with mSingleArr. A null from mJsonParser.error or a JSONException leaves the
     * list view without a new adapter.
     */
    private void parserRight(String result){
        try {
            JSONObject jsonObjectAll = mJsonParser.error(result);
            if (jsonObjectAll == null) {
                return;
            }
            JSONArray jsonArrayAll = jsonObjectAll.getJSONArray("data");

            List groupArr = new ArrayList();
            if(jsonArrayAll.length() > 0) {
                JSONObject myObject = jsonArrayAll.getJSONObject(0);

                JSONArray jsonArrayGroup = myObject.getJSONArray("data");
                for (int i = 0; i < jsonArrayGroup.length(); i++) {
                    JSONObject jsonOBject = jsonArrayGroup.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator myIterator = jsonOBject.keys();
                    while (myIterator.hasNext()) {
                        String key = (String) myIterator.next();
                        map.put(key, jsonOBject.getString(key));
                    }
                    groupArr.add(map);
                }
            }
            // Collects each calendar day once across both lists. For example, records at 09:00 and
            // 14:00 on the same day add one entry. Days come out in ascending date order.
            Set daySet = new TreeSet();
            for(int i = 0;i < mSingleArr.size();i++){
                String clockInTime = (String)((Map) mSingleArr.get(i)).get("startTime");
                // startTime is expected as yyyy-MM-dd HH:mm:ss; only the date part is kept as the
                // day key.
                String dateString = GlobalCode.formatDate(clockInTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                daySet.add(dateString);
            }
            for(int i = 0;i < groupArr.size();i++){
                String clockInTime = (String)((Map) groupArr.get(i)).get("startTime");
                String dateString = GlobalCode.formatDate(clockInTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                daySet.add(dateString);
            }

            // An ordered copy of the days, so the loop below handles the oldest day first.
            List clockInDateList = Arrays.asList(daySet.toArray());

            List commonArr = new ArrayList();
            for(String dateString :(List<String>) clockInDateList){
                List matchSingleDates = filterClockInTimeList(mSingleArr,dateString);
                List matchGroupDates = filterClockInTimeList(groupArr,dateString);
                // Header cell for the day; its count is the sum of both lists. For example, 2
                // classType 1 and 1 classType 0 records on one day give a count of 3, followed by
                // three detail cells.
                SubstituteRecordCell substituteRecordCell = new SubstituteRecordCell(dateString,matchSingleDates.size() + matchGroupDates.size());
                commonArr.add(substituteRecordCell);



                for(int i = 0;i < matchSingleDates.size();i++){
                    Map matchSingleDate = (Map)matchSingleDates.get(i);
                    String startTime = (String) matchSingleDate.get("startTime");
                    String endTime = (String) matchSingleDate.get("endTime");
                    String studentName = (String) matchSingleDate.get("studentName");
                    String clockInTime = (String) matchSingleDate.get("clockInTime");
                    String subjectName = (String) matchSingleDate.get("subjectName");
                    String subjectLevelName = (String) matchSingleDate.get("subjectLevelName");
                    String isAssistant = (String) matchSingleDate.get("isAssistant");
                    // A missing or non-numeric value throws NumberFormatException, which
                    // propagates out of this method because only JSONException is caught.
                    int clockUseLessonCount = Integer.parseInt((String) matchSingleDate.get("clockUseLessonCount"));

                    // The title for classType 1 cells is the subject name with its level in
                    // parentheses.
                    String title = String.format("%s(%s)",subjectName,subjectLevelName);
                    String detail = String.format("%s~%s",GlobalCode.formatDate(startTime,"yyyy-MM-dd HH:mm:ss","HH:mm"),GlobalCode.formatDate(endTime,"yyyy-MM-dd HH:mm:ss","HH:mm"));
                    String signIn = GlobalCode.formatDate(clockInTime,"yyyy-MM-dd HH:mm:ss","HH:mm");
                    // The last flag marks the final cell of the day. A classType 1 cell gets it
                    // only when no classType 0 cells follow. With 2 of each, i stays below 3, so
                    // both get false. With 2 and 0, i=1 is not below 1 and gets true.
                    if(i < matchSingleDates.size() + matchGroupDates.size() - 1){
                        // The sixth argument, 1 here and 0 in the loop below, matches the
                        // classType each record was requested with.
                        SubstituteRecordCell cell = new SubstituteRecordCell(detail,studentName,title,signIn,isAssistant,1,clockUseLessonCount,false);
                        commonArr.add(cell);
                    }
                    else{
                        SubstituteRecordCell cell = new SubstituteRecordCell(detail,studentName,title,signIn,isAssistant,1,clockUseLessonCount,true);
                        commonArr.add(cell);
                    }
                }

                for(int i = 0;i < matchGroupDates.size();i++){
                    Map matchGroupDate = (Map)matchGroupDates.get(i);
                    String startTime = (String) matchGroupDate.get("startTime");
                    String endTime = (String) matchGroupDate.get("endTime");
                    String studentName = (String) matchGroupDate.get("studentName");
                    String clockInTime = (String) matchGroupDate.get("clockInTime");
                    String isAssistant = (String) matchGroupDate.get("isAssistant");
                    String className = (String) matchGroupDate.get("className");
                    int clockUseLessonCount = Integer.parseInt((String) matchGroupDate.get("clockUseLessonCount"));

                    String detail = String.format("%s~%s",GlobalCode.formatDate(startTime,"yyyy-MM-dd HH:mm:ss","HH:mm"),GlobalCode.formatDate(endTime,"yyyy-MM-dd HH:mm:ss","HH:mm"));
                    String signIn = GlobalCode.formatDate(clockInTime,"yyyy-MM-dd HH:mm:ss","HH:mm");
                    // classType 0 cells always come last in a day, so the final one closes it.
                    // With a single record, i=0 is not below 0 and gets true. These cells use
                    // className as their title.
                    if(i < matchGroupDates.size() - 1){
                        SubstituteRecordCell cell = new SubstituteRecordCell(detail,studentName,className,signIn,isAssistant,0,clockUseLessonCount,false);
                        commonArr.add(cell);
                    }
                    else{
                        SubstituteRecordCell cell = new SubstituteRecordCell(detail,studentName,className,signIn,isAssistant,0,clockUseLessonCount,true);
                        commonArr.add(cell);
                    }
                }

            }

            // A new adapter replaces whatever the list showed before.
            mCustomAdapter = new SubstituteRecordAdapter(this,commonArr);
            mListView.setAdapter(mCustomAdapter);

            // commonArr gets a header for every day, so it is empty only when neither request
            // returned any records.
            if(mCustomAdapter.mData.size() > 0){
                mImageView_nodata.setVisibility(View.INVISIBLE);
            }else{
                mImageView_nodata.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns the records whose start time falls on the given date (yyyy-MM-dd)
    private List filterClockInTimeList(List list,String day){
        List matchDates = new ArrayList();

        for(Object object : list){
            Map map = (Map)object;
            String clockInTimeString = (String) map.get("startTime");
            String dateString = GlobalCode.formatDate(clockInTimeString,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
            if(dateString.equals(day)){
                matchDates.add(map);
            }
        }
        return matchDates;
    }

}
