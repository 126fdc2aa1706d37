/*
 * Loads a teacher's students, then their leave records for the current month, and shows one row
 * per student with approved leave, sorted by leave count. startHttpRequest starts a chain: the
 * student response fills mStudentArr, and only then is the leave request sent. The leave response
 * is merged per student, using mStudentArr to look up sex, then sorted and handed to a new
 * adapter. Tapping a row opens the detail activity with that student's cell. onActivityCreated
 * must have run before startHttpRequest, because it creates the requests and the progress dialog.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.segmented;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.controller.content.StudentsLeaveContentActivity;
import calvivo.com.teacher.tab.home.items.mystudents.model.list.StudentsLeaveListCell;
import calvivo.com.teacher.tab.home.items.mystudents.view.list.StudentsLeaveAdapter;
import calvivo.com.teacher.tab.msg.model.ApprovalListData;

public class StudentsLeaveFragment extends MyFragment implements AdapterView.OnItemClickListener{

    /**
     * Set only at the end of onActivityCreated, so onDestroy cancels and dismisses only objects
     * that were actually created.
     */
    private boolean mInitialized = false;

	private View mView;
	public TextView mTextView_Date;
	private ListView mListView;
	private ImageView mImageView_nodata;

    private StudentsLeaveAdapter mAdapter;
    /**
     * Each entry is a Map of one student's JSON fields, with every value stored as a String;
     * findStudentSex reads it.
     */
    private List mStudentArr;	//所有学生列表

    public MyHttpRequest mHttpRequestStudent;	//获取所有学生
    public MyHttpRequest mHttpRequestLeave;	//请假记录
    private ProgressDialog mProgressDialog;

    /**
     * Both dates are "yyyy-MM-dd" strings and bound the leave request; on day 17 of a month they
     * cover days 1 through 17.
     */
    public String mStartDate;
    public String mEndDate;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_studetnsleave, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		mTextView_Date = mView.findViewById(R.id.textView_date);
		mListView = mView.findViewById(R.id.listView);

        // A 16dp blank header view shifts every data row down by one position, which is why
        // onItemClick subtracts 1.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(getContext(), 16.0f));
        View header = new View(getContext());
        header.setLayoutParams(lp);
        mListView.addHeaderView(header);
        mListView.setOnItemClickListener(this);

        mImageView_nodata = mView.findViewById(R.id.imageView_nodata);

        mHttpRequestStudent = new MyHttpRequest(this);
        mHttpRequestLeave = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // The time of day is kept; only the date part of the formatted result is used.
        c.set(Calendar.DAY_OF_MONTH, 1);
        Date first = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());
        mStartDate = format.format(first);
        mEndDate = format.format(new Date());
        mTextView_Date.setText(mStartDate + "至" + mEndDate);

        mStudentArr = new ArrayList();

        mInitialized = true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mInitialized) {
            mHttpRequestStudent.requestCancel();
            mHttpRequestLeave.requestCancel();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts the student request; the leave request follows only after a successful student parse.
     */
    public void startHttpRequest() {
        httpRequestStudent(GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    private void httpRequestStudent(String token, String teacherId) {
        List requestParams = new ArrayList();
        requestParams.add(new MyHttpParameters("token", token));
        requestParams.add(new MyHttpParameters("teacherId", teacherId));
        mHttpRequestStudent.requestString("https://web.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(requestParams));
    }

    private void httpRequestLeave(String token, String teacherId) {
        List requestParams = new ArrayList();
        requestParams.add(new MyHttpParameters("token", token));
        requestParams.add(new MyHttpParameters("teacherId", teacherId));
        // "%20" is an encoded space, so startTime becomes the start date at 00:00:00 and endTime
        // runs to 23:59:59, covering the whole final day.
        requestParams.add(new MyHttpParameters("startTime", mStartDate + "%2000:00:00"));
        requestParams.add(new MyHttpParameters("endTime", mEndDate + "%2023:59:59"));
        mHttpRequestLeave.requestString("https://web.example/app/teacher/ajax/studentoffwork/list?" + MyHttpParameters.parameterstoString(requestParams));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String response) {
        // The dialog closes on every response; parserStudent shows it again while the leave
        // request runs.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Reference identity tells the two requests apart, since both report to this same
        // callback.
        if (myHttpRequest == mHttpRequestStudent) {
            parserStudent(response);
        } else if (myHttpRequest == mHttpRequestLeave) {
            parserLeave(response);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserStudent(String data) {
        try {
            // Only a non-null result from mJsonParser.error is parsed.
            JSONObject reader = mJsonParser.error(data);

            if (reader != null) {
                // The expected shape is an outer "data" array whose first element holds an inner
                // "data" array of rows; any further outer elements are ignored.
                JSONArray studentlist = reader.getJSONArray("data");
                if (studentlist.length() > 0) {
                    JSONObject obj = studentlist.getJSONObject(0);

                    // Cleared before refilling so a repeated load does not duplicate students;
                    // with an empty outer array the old list is kept.
                    mStudentArr.clear();
                    JSONArray rows = obj.getJSONArray("data");
                    Map map;
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject itemObj = rows.getJSONObject(i);
                        map = new HashMap();
                        Iterator it = itemObj.keys();
                        while(it.hasNext()) {
                            String key = (String) it.next();
                            map.put(key, itemObj.getString(key));
                        }
                        mStudentArr.add(map);
                    }
                    // Chained here because convergeStudents needs mStudentArr filled; if the outer
                    // array is empty, no leave request is made and the dialog stays closed.
                    httpRequestLeave(GlobalCode.token, GlobalCode.teacherID);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserLeave(String data) {
        try {
            JSONObject reader = mJsonParser.error(data);

            if (reader != null) {
                JSONArray leavelist = reader.getJSONArray("data");
                // An empty outer array leaves the current adapter and the no-data image unchanged.
                if (leavelist.length() > 0) {
                    JSONObject obj = leavelist.getJSONObject(0);
                    List mData = new ArrayList();
                    JSONArray rows = obj.getJSONArray("data");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject itemObj = rows.getJSONObject(i);
                        Map temp = new HashMap();
                        Iterator it = itemObj.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // jsonGetString is called with a null default for each key.
                            temp.put(key, GlobalCode.jsonGetString(itemObj, key, null));
                        }
                        mData.add(new ApprovalListData(temp));
                    }
                    List converge = convergeStudents(mData);
                    List sort = sortOrder(converge);
                    mAdapter = new StudentsLeaveAdapter(getContext(), sort);
                    mListView.setAdapter(mAdapter);
                    // The no-data image appears when no student had any approved leave in the
                    // range.
                    if (mAdapter.mData.size() > 0) {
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
     * Groups leave records by studentId into one cell per student, counting only records whose
     * agree is above 0. The count adds up agree, and each counted record adds a map of createTime
     * and studentOffworkSublist. For example, records for student 5 with agree 1, 0, 1 give one
     * cell with count 2 and two list entries. A record with agree 0 neither creates nor changes a
     * cell.
     */
    private List convergeStudents(List mData) {
        List converge = new ArrayList();
        boolean newStudent;
        for (Object data: mData) {
            newStudent = true;
            // This is a linear scan of the cells built so far, so the cost grows with records
            // times students.
            for (Object temp: converge) {
                if (((StudentsLeaveListCell)temp).studentId == ((ApprovalListData)data).studentId) {
                    newStudent = false;
                    if (((ApprovalListData)data).agree > 0) {
                        ((StudentsLeaveListCell) temp).count += ((ApprovalListData) data).agree;
                        Map map = new HashMap();
                        map.put("createTime", ((ApprovalListData) data).createTime);
                        map.put("studentOffworkSublist", ((ApprovalListData) data).studentOffworkSublist);
                        ((StudentsLeaveListCell) temp).offworkList.add(map);
                    }
                    // Stops at the first matching cell; each student has at most one cell.
                    break;
                }
            }
            if (newStudent) {
                // Students missing from mStudentArr get a null sex and are left out of the result.
                String sex = findStudentSex(((ApprovalListData)data).studentId);
                if(sex != null && ((ApprovalListData)data).agree > 0) {
                    StudentsLeaveListCell cell = new StudentsLeaveListCell();
                    cell.studentId = ((ApprovalListData)data).studentId;
                    cell.studentName = ((ApprovalListData)data).studentName;
                    // A sex value that is not numeric throws NumberFormatException, which the
                    // JSONException handler in parserLeave does not catch.
                    cell.studentSex = Integer.parseInt(sex);
                    cell.count = ((ApprovalListData)data).agree;
                    cell.offworkList = new ArrayList();
                    Map map = new HashMap();
                    map.put("createTime", ((ApprovalListData) data).createTime);
                    map.put("studentOffworkSublist", ((ApprovalListData) data).studentOffworkSublist);
                    cell.offworkList.add(map);
                    converge.add(cell);
                }
            }
        }

        return converge;
    }

    /**
     * Returns the sex string of the first student whose parsed studentId matches, or null when
     * there is none.
     */
    private String findStudentSex(int studentId) {
        for (Object temp: mStudentArr) {
            if(Integer.parseInt((String)((Map)temp).get("studentId")) == studentId) {
                return (String)((Map)temp).get("sex");
            }
        }

        return null;
    }

    /**
     * Sorts a copy by count, highest first: each position i takes any later element with a larger
     * count by swapping. For counts [1,3,2], i=0 swaps in 3 to give [3,1,2], then i=1 swaps in 2
     * to give [3,2,1]. The order of equal counts is not preserved.
     */
    private List sortOrder(List mData) {
        List sort = new ArrayList(mData);
        for (int i = 0; i < sort.size(); i++) {
            for (int j = i; j < sort.size(); j++) {
                StudentsLeaveListCell iData = (StudentsLeaveListCell) sort.get(i);
                StudentsLeaveListCell jData = (StudentsLeaveListCell) sort.get(j);
                if (iData.count < jData.count) {
                    Collections.swap(sort, i, j);
                }
            }
        }

        return sort;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the spacer header, so it is ignored, and data index = position − 1.
        if (position > 0) {
            StudentsLeaveListCell cell = (StudentsLeaveListCell) mAdapter.mData.get(position - 1);
            Intent intent = new Intent(getContext(), StudentsLeaveContentActivity.class);
            // The cell travels as a Serializable extra under the key "TransferData".
            intent.putExtra("TransferData", cell);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
