/*
 * Requests class-time detail records for one teacher, class and date range, then fills a ListView
 * with them grouped by day. The hosting activity sets mTransferData, mIsSubstitute and
 * mIsAutoRequest before onActivityCreated, and later writes the public labels and calls
 * httpRequest directly. A response is parsed only when it comes from this fragment's own request
 * object. Parsing turns each record into a map of strings. It then sets a count label, which shows
 * main and assistant teacher totals for normal records and lesson and people totals for substitute
 * records, and builds one header cell per day followed by that day's record cells.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.record;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataClass;
import calvivo.com.teacher.tab.home.items.myclasses.model.record.ClassRecordCell;
import calvivo.com.teacher.tab.home.items.myclasses.view.record.ClassRecordAdapter;

public class ClassRecordFragment extends MyFragment {

    private View mView;
    /**
     * Records from the latest response, one Map of field name to string value each; rebuilt on
     * every successful parse.
     */
    private List mParserArr;
    private ProgressDialog mProgressDialog;
    private ClassRecordAdapter mCustomAdapter;
    private TextView mTextView_Course;
    public ListView mListView;
    public TextView mTextView_Count, mTextView_Date;
    public TransferDataClass mTransferData;

    /**
     * True sends substituteTeacher=1 and switches the count label to lesson and people totals.
     */
    public boolean mIsSubstitute;
    /**
     * When true, onActivityCreated loads data at once; otherwise the first load waits for an
     * outside httpRequest call.
     */
    public boolean mIsAutoRequest;
    public MyHttpRequest mHttpRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_class_record, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = mView.findViewById(R.id.listView);
        mTextView_Course = mView.findViewById(R.id.textView_course);
        mTextView_Date = mView.findViewById(R.id.textView_date);
        mTextView_Count = mView.findViewById(R.id.textView_count);

        // mTransferData must already be assigned by the activity here, or this line fails.
        mTextView_Course.setText(mTransferData.mCourseName);
        mTextView_Count.setText("--");
        mTextView_Date.setText("--");

        mParserArr = new ArrayList();

        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());

        if (mIsAutoRequest) {
            httpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request and closes the dialog along with the fragment.
        mHttpRequest.requestCancel();
        mProgressDialog.dismiss();
        GlobalCode.print("~ ClassRecordFragment onDestroy");
    }

    public void httpRequest() {
        // Maps the boolean flag to the 0 or 1 the query expects. classType is always sent as "0".
        int substituteTeacher = 0;
        if (mIsSubstitute) {
            substituteTeacher = 1;
        }

        List list = new ArrayList();
        list.add(new MyHttpParameters("token", GlobalCode.token));
        list.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        list.add(new MyHttpParameters("startTime", mTransferData.mStartDay));
        list.add(new MyHttpParameters("endTime", mTransferData.mEndDay));
        list.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));
        list.add(new MyHttpParameters("classId", mTransferData.mClassId + ""));
        list.add(new MyHttpParameters("classType", "0"));

        String urlString = "https://web.school.example/app/teacher/ajax/listclasstimedetail?" + MyHttpParameters.parameterstoString(list);
        mHttpRequest.requestString(urlString);

        // The dialog is shown after the request starts and is closed by whichever callback ends
        // it, success or failure.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String jsonString) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Ignores completions from any other request object sharing these callbacks.
        if (myHttpRequest.equals(mHttpRequest)) {
            parser(jsonString);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String jsonString) {
        try {
            // A null result from mJsonParser.error skips all parsing, so the list and labels keep
            // their previous contents.
            JSONObject jsonObject = mJsonParser.error(jsonString);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Only the first element of the outer data array is used. An empty array leaves
                // the screen as it was.
                if (jsonArray.length() > 0) {
                    JSONObject temp = jsonArray.getJSONObject(0);
                    mTextView_Date.setText(String.format("%s至%s", mTransferData.mStartDay, mTransferData.mEndDay));
                    mParserArr = new ArrayList();

                    JSONArray arr = temp.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = arr.getJSONObject(i);
                        Map map = new HashMap();
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // getString turns every value, numbers included, into a string, so
                            // later code compares isAssistant with "1" and parses
                            // clockUseLessonCount back to an int.
                            String value = json.getString(key);
                            map.put(key, value);
                        }
                        mParserArr.add(map);
                    }

                    if (!mIsSubstitute) {
                        int count = temp.getInt("peopleCount");
                        int main = 0, assistant = 0;

                        // Counts a record as assistant only when isAssistant is "1", and as main
                        // otherwise, including when the field is absent. For example, isAssistant
                        // values "1", "0" and absent give main 2, assistant 1. The total comes
                        // from peopleCount, not from these counts.
                        for (Object record : mParserArr) {
                            Map map = (Map) record;
                            String isAssistant = (String) map.get("isAssistant");
                            if (isAssistant != null && isAssistant.equals("1")) {
                                assistant++;
                            } else {
                                main++;
                            }
                            // The label is rewritten after each record, so after the loop it holds
                            // the final totals. An empty record array leaves it unchanged.
                            mTextView_Count.setText(String.format("（主教%d人，助教%d人，共%d人）", main, assistant, count));
                        }
                    } else {
                        int lessonCount = temp.getInt("lessonCount");
                        int studentCount = temp.getInt("peopleCount");
                        mTextView_Count.setText(String.format("（已代上%d节课，共%d人）", lessonCount, studentCount));
                    }

                    // Grouping example: records starting on days A, B and A, in that order, yield
                    // header A (2), record 1, record 3 (last), header B (1), record 2 (last). Days
                    // keep first-seen order, and records within a day keep response order.
                    List dataArr = filterDateList(mParserArr);
                    List listData = new ArrayList();

                    for (Object item : dataArr) {
                        String day = (String) item;
                        List list = filterClockInTimeList(mParserArr, day);
                        listData.add(new ClassRecordCell(day, list.size()));

                        for (int i = 0; i < list.size(); i++) {
                            Map map = (Map) list.get(i);
                            String startTime = (String) map.get("startTime");
                            String endTime = (String) map.get("endTime");
                            String studentName = (String) map.get("studentName");
                            String clockInTime = (String) map.get("clockInTime");
                            String isAssistant = (String) map.get("isAssistant");
                            int clockUseLessonCount = Integer.parseInt((String) map.get("clockUseLessonCount"));

                            // Only the clock time of start, end and clock-in is shown, because the
                            // header row already carries the day.
                            startTime = getFormatDate(startTime, "HH:mm");
                            endTime = getFormatDate(endTime, "HH:mm");
                            String time = String.format("%s~%s", startTime, endTime);
                            clockInTime = getFormatDate(clockInTime, "HH:mm");

                            // The final true flag marks the last record of each day's group; every
                            // earlier record gets false.
                            if (i < list.size() - 1) {
                                listData.add(new ClassRecordCell(time, studentName, clockInTime, isAssistant, clockUseLessonCount, false));
                            } else {
                                listData.add(new ClassRecordCell(time, studentName, clockInTime, isAssistant, clockUseLessonCount, true));
                            }
                        }
                    }

                    mCustomAdapter = new ClassRecordAdapter(getContext(), listData);
                    mListView.setAdapter(mCustomAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distinct yyyy-MM-dd days of the records' startTime in order of first appearance,
     * using a linear scan for duplicates. A missing or unparsable startTime contributes the day
     * "".
     */
    private List filterDateList(List arr) {
        List dataArr = new ArrayList();
        for (Object obj : arr) {
            Map map = (Map) obj;
            String startTime = (String) map.get("startTime");
            startTime = getFormatDate(startTime, "yyyy-MM-dd");

            boolean boolFind = true;
            for (Object obj2 : dataArr) {
                String day = (String) obj2;
                if (day.equals(startTime)) {
                    boolFind = false;
                    break;
                }
            }

            if (boolFind) {
                dataArr.add(startTime);
            }
        }
        return dataArr;
    }

    /**
     * Returns the records whose startTime falls on filterDate, in input order. The day is found
     * from startTime, not from clockInTime.
     */
    private List filterClockInTimeList(List arr, String filterDate) {
        List dataArr = new ArrayList();
        for (Object obj : arr) {
            Map map = (Map) obj;
            String startTime = (String) map.get("startTime");
            startTime = getFormatDate(startTime, "yyyy-MM-dd");
            if (startTime.equals(filterDate)) {
                dataArr.add(obj);
            }
        }
        return dataArr;
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss". For example, a time part of 14:05:30 with format
     * "HH:mm" gives "14:05". A missing or unparsable time gives "".
     */
    private String getFormatDate(String string, String format) {
        if (string == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = dateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }
}
