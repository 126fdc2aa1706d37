/*
 * Lets a teacher pick the students who will receive a homework or a remark for a course. onCreate
 * reads the course data and a homework/remark flag from the launching intent and styles the title
 * bar by course type. initHttp then requests the student list, and the response is parsed into
 * string maps that back a multi-select list. Item clicks and the select-all button keep the
 * selected counter and the select-all image in step with the list's checked state. The right
 * navigation button collects the checked students' ids and names and forwards them, with the
 * course data, to the send screen the flag picks.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.model.add.TransferDataCourse;
import calvivo.com.teacher.tab.home.items.homework.model.add.TransferDataStudent;
import calvivo.com.teacher.tab.home.items.homework.view.add.StudentAdapter;

public class HomeworkStudentActivity extends MyAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Created only once the student list has been parsed; while it is null, the select-all,
     * item-click and next handlers do nothing.
     */
    private StudentAdapter mCustomAdapter;

    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    private TextView mTextView_CourseName, mTextView_selected, mTextView_count;
    private ImageView mImageView_select;
    private Button mButton_select;
    private ListView mListView;            // 学员列表

    /**
     * Course data passed in under the "TransferData" extra. mCourseType 1 means a single course
     * and any other value a group course, which decides the colors, title icon, request and
     * parser.
     */
    private TransferDataCourse mTransferData;

    /**
     * Chooses the next screen: true opens HomeworkSendActivity and false opens RemarkSendActivity.
     * It stays true when the extra is missing.
     */
    private boolean mIsHomework = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_student);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarRight.setImageResource(R.mipmap.next2_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        mIsHomework = intent.getBooleanExtra("isHomework", true);
        // The caller must supply this extra, because mCourseType is read from it right away.
        mTransferData = (TransferDataCourse) intent.getSerializableExtra("TransferData");
        if (mTransferData.mCourseType == 1)        // 单人
        {
            initNavigationBarTitle(true);
            setNavigationBarColor(Color.argb(255, 143, 122, 234));
        }
        else    // 团体
        {
            initNavigationBarTitle(false);
            setNavigationBarColor(Color.argb(255, 131, 184, 85));
        }

        initView();
        initHttp();
    }

    /**
     * Rebuilds the custom action bar's title area: it clears what the area held, then adds a white
     * 20dp "select students" label and a personal or collective icon placed 6dp to its right.
     */
    private void initNavigationBarTitle(boolean isSingle)
    {
        // 设置标题
        LinearLayout titleBar = (LinearLayout)getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        titleBar.removeAllViews();

        // 标题文字及课程类型图标
        TextView textView = new TextView(this);
        textView.setText("选择学员");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleBar.addView(textView);
        ImageView imageView = new ImageView(this);
        if (isSingle)
        {
            imageView.setImageResource(R.mipmap.personal);
        }
        else
        {
            imageView.setImageResource(R.mipmap.collective);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(GlobalCode.dpToPx(this, 6.0f), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        titleBar.addView(imageView);
    }

    // 初始化视图及数据
    private void initView()
    {
        mTextView_CourseName = (TextView) findViewById(R.id.textView_CourseName);
        mTextView_selected = (TextView) findViewById(R.id.textView_selected);
        mTextView_count = (TextView) findViewById(R.id.textView_count);
        mImageView_select = (ImageView) findViewById(R.id.image_select);
        mButton_select = (Button) findViewById(R.id.btn_select);
        mListView = (ListView) findViewById(R.id.listView);

        mListView.setOnItemClickListener(this);
        mButton_select.setOnClickListener(this);

        // Counters start at zero until the list loads; later mTextView_count shows the number of
        // students and mTextView_selected the number checked.
        mTextView_CourseName.setText(mTransferData.mCourseName);
        mTextView_selected.setText("0");
        mTextView_count.setText("0");
        // The select-all image uses a selector drawable, so the selected state set in onClick and
        // onItemClick switches its look; the counter color matches the title bar of the course
        // type.
        if (mTransferData.mCourseType == 1)
        {
            mImageView_select.setImageResource(R.drawable.selector_homework_single);
            mTextView_selected.setTextColor(0xff8f7aea);
        }
        else
        {
            mImageView_select.setImageResource(R.drawable.selector_homework_group);
            mTextView_selected.setTextColor(0xff83b855);
        }
    }

    // 初始化HTTP请求，加载数据
    private void initHttp()
    {
        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // Single courses are queried by subject and level, group courses by class id; the same
        // course-type test later picks the parser.
        if (mTransferData.mCourseType == 1)
        {
            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mTransferData.mSubjectId, mTransferData.mSubjectLevelId);
        }
        else
        {
            httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mTransferData.mClassId);
        }

        // The dialog is shown after the request is issued and is cancelled and hidden again by the
        // success and failure handlers.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissed here too, so the dialog is closed even if it is still showing when the
        // activity ends.
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack()
    {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HomeworkCourseActivity in the task
        // forward instead of stacking a new one, and finish removes this screen.
        Intent intent = new Intent(this, HomeworkCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Collects the checked students and opens the send screen. It does nothing until the list has
     * loaded, and it shows an alert when nobody is checked.
     */
    @Override
    public void navigationBarRight()
    {
        if (mCustomAdapter != null)
        {
            // The array holds every position whose check state was ever set, including unchecked
            // ones marked false, so each value must be tested. For example, checking rows 0 and 2
            // and then unchecking 2 leaves {0:true, 2:false}, and one student is sent.
            SparseBooleanArray sparseBooleanArray = mListView.getCheckedItemPositions();
            int size = sparseBooleanArray.size();			// 取出key value对的个数

            List<String> studentIds = new ArrayList<>();
            List<String> studentNames = new ArrayList<>();
            for(int i= 0; i < size; ++i)
            {
                int position = sparseBooleanArray.keyAt(i);
                // The size test skips positions past the end of the current data.
                if(sparseBooleanArray.valueAt(i) == true && mCustomAdapter.mData.size() > position)	// true有效
                {
                    // Keys are the JSON item fields copied in the parsers; a field the server did
                    // not send gives null here.
                    Map<String, String> map = (Map<String, String>)mCustomAdapter.getItem(position);
                    String studentId = map.get("studentId");
                    String studentName = map.get("studentName");

                    studentIds.add(studentId);
                    studentNames.add(studentName);
                }
            }

            if (studentIds.size() > 0)
            {
                if (mIsHomework)
                {
                    Intent intent = new Intent(this, HomeworkSendActivity.class);
                    // Ids and names are added in the same order, so index i in both lists refers
                    // to the same student.
                    TransferDataStudent transferData = new TransferDataStudent(studentIds, studentNames, mTransferData);
                    intent.putExtra("TransferData", transferData);

                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, RemarkSendActivity.class);
                    TransferDataStudent transferData = new TransferDataStudent(studentIds, studentNames, mTransferData);
                    intent.putExtra("TransferData", transferData);

                    startActivity(intent);
                }

                // Called after startActivity so that the new screen slides in from the right.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            else
            {
                GlobalCode.alert(this, "提示", "请选择学员!");
            }
        }
    }

    // http request
    private void httpRequestSingle(String username, String token, String teacherId, int subjectId, int subjectLevelId)
    {
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("subjectId", subjectId+""));
        parameters.add(new MyHttpParameters("subjectLevelId", subjectLevelId+""));
        // classType "1" marks the single-course query, matching mCourseType 1; the group query
        // sends "0" with a class id instead of a subject and level.
        parameters.add(new MyHttpParameters("classType", "1"));

        // The parameters are appended as a query string built by parameterstoString.
        mHttpRequest.requestString("https://web.school-app.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(parameters));
    }

    // http request
    private void httpRequestGroup(String username, String token, String teacherId, int classId)
    {
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("classId", classId+""));
        parameters.add(new MyHttpParameters("classType", "0"));

        mHttpRequest.requestString("https://web.school-app.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(parameters));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String info)
    {
        // The loading dialog is closed before parsing; the course type then picks the parser that
        // matches the request sent in initHttp.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (mTransferData.mCourseType == 1)
        {
            parserSingle(info);
        }
        else
        {
            parserGroup(info);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        // A failed load only closes the dialog, which leaves the list empty and mCustomAdapter
        // null, so the next button does nothing.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    // 解析数据
    private void parserSingle(String jsonObjectString)
    {
        try
        {
            // mJsonParser.error returns the response object or null; on null nothing is shown.
            JSONObject jsonObject = mJsonParser.error(jsonObjectString);
            if (jsonObject != null)
            {
                JSONArray dataJSONArray = jsonObject.getJSONArray("data");

                // Only the first element of the outer "data" array is used, and its own "data"
                // array holds one object per student.
                if (dataJSONArray.length() > 0)
                {
                    JSONObject dataJSONObject = dataJSONArray.getJSONObject(0);

                    List<Map<String, String>> list = new ArrayList<>();
                    JSONArray jsonArray = dataJSONObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject item = jsonArray.getJSONObject(i);

                        Map<String, String> map = new HashMap<>();
                        Iterator<String> iterator = item.keys();
                        while (iterator.hasNext())
                        {
                            String stringKey = iterator.next();
                            // getString turns any field value into text, so each student becomes a
                            // flat string map, for example {studentId: "12", ...}.
                            map.put(stringKey, item.getString(stringKey));
                        }
                        list.add(map);
                    }

                    // true tells the adapter this is a single course; the group parser passes
                    // false.
                    mCustomAdapter = new StudentAdapter(this, true, list);
                    mListView.setAdapter(mCustomAdapter);

                    mTextView_count.setText(list.size()+"");
                }
            }
        }
        catch (JSONException e)
        {
            // A missing key or a wrongly typed field stops parsing before an adapter is set, so
            // the list stays empty.
            e.printStackTrace();
        }
    }

    // 解析数据
    private void parserGroup(String jsonObjectString)
    {
        try
        {
            JSONObject jsonObject = mJsonParser.error(jsonObjectString);
            if (jsonObject != null)
            {
                JSONArray dataJSONArray = jsonObject.getJSONArray("data");

                if (dataJSONArray.length() > 0)
                {
                    JSONObject dataJSONObject = dataJSONArray.getJSONObject(0);

                    List<Map<String, String>> list = new ArrayList<>();
                    JSONArray jsonArray = dataJSONObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject item = jsonArray.getJSONObject(i);

                        Map<String, String> map = new HashMap<>();
                        Iterator<String> iterator = item.keys();
                        while (iterator.hasNext())
                        {
                            String stringKey = iterator.next();
                            map.put(stringKey, item.getString(stringKey));
                        }
                        list.add(map);
                    }

                    // Parsing is the same as in parserSingle; only the adapter's course-type flag
                    // differs.
                    mCustomAdapter = new StudentAdapter(this, false, list);
                    mListView.setAdapter(mCustomAdapter);

                    mTextView_count.setText(list.size()+"");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 全选
    @Override
    public void onClick(View view)
    {
        // Only mButton_select is registered with this listener, so the view is not checked. The
        // image's selected state tracks whether every row is checked.
        if (!mImageView_select.isSelected())		// false
        {
            mImageView_select.setSelected(true);

            if (mCustomAdapter != null)
            {
                for (int i = 0; i < mCustomAdapter.getCount(); i++)
                {
                    // setItemChecked does not call onItemClick, so the counter is set directly
                    // below.
                    mListView.setItemChecked(i, true);
                }

                mTextView_selected.setText(mCustomAdapter.getCount()+"");
            }
        }
        else
        {
            mImageView_select.setSelected(false);

            if (mCustomAdapter != null)
            {
                for (int i = 0; i < mCustomAdapter.getCount(); i++)
                {
                    mListView.setItemChecked(i, false);
                }

                mTextView_selected.setText("0");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mCustomAdapter != null)
        {
            // The ListView has already toggled the clicked row, so a full recount gives the new
            // total. With 3 students all checked, the select-all image turns selected; unchecking
            // one shows 2 and clears it.
            int checkedCount = 0;
            for (int i = 0; i < mCustomAdapter.getCount(); i++)
            {
                if (mListView.isItemChecked(i) == true)	// true选中
                {
                    checkedCount++;
                }
            }

            if (checkedCount == mCustomAdapter.getCount())
            {
                mImageView_select.setSelected(true);
            }
            else
            {
                mImageView_select.setSelected(false);
            }

            mTextView_selected.setText(checkedCount+"");
        }
    }
}
