/*
 * Records a make-up roll call for a group class. A RollCallCell passed in the intent supplies the
 * class, the time and the student rows, and onCreate turns these into editable RollCallGroupCell
 * rows in a multi-select list. Tapping rows updates the checked counter and the select-all icon,
 * and each row's lesson count and remark are edited through a NumberDialog or an alert whose
 * callbacks write back into the adapter's list. The sign-in and absent buttons gather the checked
 * rows into indexed parameters sent in one HTTP request, and a parsed response returns to the list
 * screen. A result from the time-change screen rewrites the time fields of the received cell and
 * makes going back take the refresh path.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.callgroup.RollCallGroupCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;

//========================================================
//补点名-集体课
public class ReRollCallCheckingGroupActivity extends MyAppCompatActivity implements NumberDialog.NumberDialogCallBack, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Roll-call record from the previous screen; rowArr holds one map per student, and its
     * schedule id and time fields are read at submit and overwritten by onActivityResult after a
     * time change.
     */
    private RollCallCell mReceive;

    /**
     * This is the same list object the adapter keeps as mData, so an edit made through either name
     * is seen by both, and an index here equals the list position.
     */
    public List mRowArr; //RollCallGroupCell {studentId, studentName, clockInLogRemark, clockUseLessonCount}

    private NumberDialog mNumberDialog;
    private CustomAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    private MyHttpRequest mHttpRequestAdd;

    private LinearLayout mLinearLayoutAllChecking;
    private TextView mTextViewCourse;
    private TextView mTextViewTime;
    public ImageView mImageAllSelect;
    public TextView mTextViewChecked, mTextViewTotal;
    public ListView mListView;
    private Button mBtnSignIn, mBtnAbsent;
    public ImageView mImageView_nodata;

    /**
     * Only onActivityResult sets this to 1, after a successful time change, so goBack then leaves
     * through gotoList with RESULT_OK.
     */
    private int mGoBackStatus = 0; //0:不刷新页面，返回之前的页面 1:刷新页面，后退

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_group);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        initNavigationBarTitle();

        // The code below dereferences this cast result without a null check, so the caller has to
        // put a RollCallCell under TransferData.
        mReceive = (RollCallCell) getIntent().getSerializableExtra("TransferData");

        mTextViewCourse = (TextView) findViewById(R.id.textView_course);
        mTextViewTime = (TextView) findViewById(R.id.textView_time);
        mLinearLayoutAllChecking = (LinearLayout) findViewById(R.id.linearLayout_checking_right);
        mImageAllSelect = (ImageView) findViewById(R.id.image_select);
        mTextViewChecked = (TextView) findViewById(R.id.textView_checked);
        mTextViewTotal = (TextView) findViewById(R.id.textView_total);
        mListView = (ListView) findViewById(R.id.listView);
        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnAbsent = (Button) findViewById(R.id.btnAbsent);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        mLinearLayoutAllChecking.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);

        mHttpRequestAdd = new MyHttpRequest(this);
        mHttpRequestAdd.mRequestMethod = "POST";

        mNumberDialog = new NumberDialog();
        // Upper limit handed to the shared NumberDialog that edits each student's lesson count.
        mNumberDialog.maxValue = 20;
        mNumberDialog.setCallBack(this);

        // Start in the no-refresh state, so leaving without a time change reports RESULT_CANCELED.
        mGoBackStatus = 0;

        mProgressDialog = GlobalCode.newProgressDialog(this);

        mTextViewCourse.setText(mReceive.className);
        mTextViewChecked.setText("0");
        // The total equals the row count built below, because each map in rowArr becomes exactly
        // one cell.
        mTextViewTotal.setText("" + mReceive.rowArr.size());
        // Date first, then the class span in full-width parentheses; for example a startTime S
        // with class times 09:00 and 10:00 shows S（09:00~10:00）.
        mTextViewTime.setText(String.format("%s（%s~%s）", mReceive.reRollCallGroupCell.startTime, mReceive.classStartTime, mReceive.classEndTime));

        mRowArr = new ArrayList();
        // Each student map becomes one cell with an empty remark and the class's default lesson
        // count; a missing studentId becomes -1 and a missing name becomes an empty string.
        for (int i=0; i<mReceive.rowArr.size(); i++) {
            Map map = (Map)mReceive.rowArr.get(i);
            int studentId = GlobalCode.mapToInt(map,"studentId",-1);
            String studentName = GlobalCode.mapToString(map,"studentName","");

            RollCallGroupCell rollcallGroupCell = new RollCallGroupCell();
            rollcallGroupCell.studentId = studentId;
            rollcallGroupCell.studentName = studentName;
            rollcallGroupCell.clockInLogRemark = "";
            rollcallGroupCell.clockUseLessonCount = mReceive.clockUseLessonCount;

            mRowArr.add(rollcallGroupCell);
        }

        mAdapter = new CustomAdapter(this, mRowArr);
        mListView.setAdapter(mAdapter);

        // The empty-state image shows only when the received class has no students.
        if (mRowArr.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        }
        else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }

        // When the global flag is 0, the time label is greyed out and gets no click listener, so
        // onClick's time branch cannot fire and the move screen cannot be opened.
        if (GlobalCode.teacherAppCanUpdateClassTime == 0) {
            mTextViewTime.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
            mTextViewTime.setTextColor(0xFFD0D0D0);
        }
        else {
            mTextViewTime.setOnClickListener(this);
        }
    } //end of onCreate

    //自定义导航条
    private void initNavigationBarTitle() {
        // The title bar's children are removed first, so the label and icon are not added a second
        // time if the bar already holds views.
        LinearLayout titleBarView = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        titleBarView.removeAllViews();
        this.setNavigationBarColor(Color.argb(0xFF,0x83,0xB8,0x55)); //自定义导航条颜色

        TextView textView = new TextView(this);
        textView.setText("集体课补点名");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleBarView.addView(textView);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.collective);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Puts a 6dp gap, converted to pixels for this screen, between the title text and the
        // icon.
        layoutParams.setMargins(GlobalCode.dpToPx(this,6), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        titleBarView.addView(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ReRollCallCheckingGroupActivity onDestroy");

        // Cancels any pending submit request as the screen is destroyed.
        mHttpRequestAdd.requestCancel();

        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override //MyAppCompatActivity
    public void goBack() {
        // State 0 returns with RESULT_CANCELED and state 1 goes through gotoList with RESULT_OK;
        // any other value does nothing.
        if (mGoBackStatus == 0) {
            Intent intent = new Intent(this, ReRollCallListActivity.class);
            this.setResult(Activity.RESULT_CANCELED, null);
            // REORDER_TO_FRONT brings an existing list activity in the task to the front instead
            // of stacking a new one on top of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        else if (mGoBackStatus == 1) {
            gotoList();
        }
    }

    public void showNumberDialog(int row, int number) {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment tag is the row index as text; if a dialog with that tag is already attached
        // the call does nothing, which keeps a double tap from opening it twice. The one
        // NumberDialog instance is reused for every row.
        if (fm.findFragmentByTag("" + row) == null) {
            fm = getSupportFragmentManager();
            mNumberDialog.setNumber(number);
            mNumberDialog.show(fm, "" + row);
        }
    }

    //消课数量修改
    @Override
    public void onNumberDialogSave(NumberDialog numberDialog, int number) {
        // The row comes back through the tag set in showNumberDialog; for example tag "3" edits
        // the fourth cell, and the bounds check drops any index past the end of the list.
        String tag = numberDialog.getTag();
        int row = Integer.parseInt(tag);
        if (row < mAdapter.mData.size()) {
            ((RollCallGroupCell) mAdapter.mData.get(row)).clockUseLessonCount = number;
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onNumberDialogCancel(NumberDialog numberDialog) {
    }

    //修改备注
    public void changeRemark(int row, String text) {
        // Called from the remark dialog's confirm button; the refresh rebinds the rows so the new
        // remark shows and is captured by the next remark click.
        if (row < mAdapter.mData.size()) {
            ((RollCallGroupCell) mAdapter.mData.get(row)).clockInLogRemark = text;
            mAdapter.notifyDataSetChanged();
        }
    }

    //更改上课时间
    public void gotoMove() {
        //修改上课时间
        Intent intent = new Intent(this, ReRollCallMoveGroupActivity.class);
        // Hands over the nested group cell; the changed time comes back in onActivityResult, and
        // request code 0 is the only one this screen uses.
        intent.putExtra("TransferData", mReceive.reRollCallGroupCell);
        startActivityForResult(intent, 0);
        ReRollCallCheckingGroupActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //点 学员名字，多选事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recounts the checked rows from the ListView instead of keeping a running counter, so the
        // figure stays right after select-all. For example, with 5 rows, 5 checked lights the
        // select-all icon and 4 checked clears it.
        if (mAdapter != null) {
            int count = 0;
            for (int i=0;i<mAdapter.getCount();i++) {
                if (mListView.isItemChecked(i)) count++;
            }
            if (count == mAdapter.getCount()) {
                mImageAllSelect.setSelected(true);
            }
            else {
                mImageAllSelect.setSelected(false);
            }
            mTextViewChecked.setText("" + count);
        }
    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        //点 全选
        if (v.equals(mLinearLayoutAllChecking)) {
            if (mAdapter != null) {
                // The icon's selected state decides the toggle: if it is off, every row is checked
                // and the counter shows the row count; if it is on, every row is cleared and the
                // counter shows 0.
                if (mImageAllSelect.isSelected() == false) {
                    mImageAllSelect.setSelected(true);
                    int count = 0;
                    for (int i=0;i<mAdapter.getCount();i++) {
                        mListView.setItemChecked(i, true);
                        count++;
                    }
                    mTextViewChecked.setText("" + count);
                }
                else {
                    mImageAllSelect.setSelected(false);
                    for (int i=0;i<mAdapter.getCount();i++) {
                        mListView.setItemChecked(i, false);
                    }
                    mTextViewChecked.setText("0");
                }
            }
        }
        //点 签到
        else if (v.equals(mBtnSignIn)) {
            // Type 0 sends the checked students as signed in.
            submit(0);
        }
        //点 缺勤
        else if (v.equals(mBtnAbsent)) {
            // Type 1 sends the checked students as absent.
            submit(1);
        }
        //点 上课时间
        else if (v.equals(mTextViewTime)) {
            gotoMove();
        }
    }

    //提交
    private void submit(int clockInType) { //clockInType: 0:签到 1:缺勤
        // The ListView's checked array can keep entries whose value is false for rows that were
        // unchecked, so both the value and the position bound are tested below.
        SparseBooleanArray array = mListView.getCheckedItemPositions();
        int total = array.size();

        List selectArray = new ArrayList();
        for (int i=0; i<total; i++) {
            int key = array.keyAt(i);
            boolean bValue = array.valueAt(i);
            if (bValue == true && mAdapter.mData.size() > key) {
                RollCallGroupCell cell = (RollCallGroupCell)mAdapter.getItem(key);
                selectArray.add(cell); //获取选择的cell
            }
        }

        if (selectArray.size() > 0) {
            List<MyHttpParameters> rowParameters = new ArrayList();

            for (int i=0; i<selectArray.size(); i++) {
                RollCallGroupCell cell = (RollCallGroupCell)selectArray.get(i);

                //组合页面的消课数量
                String key = "ClockInLogBean_" + i + "_studentId";
                // Parameter indices count the selected cells, not list positions; checking rows 2
                // and 5 sends ClockInLogBean_0_* for row 2 and ClockInLogBean_1_* for row 5.
                String key1 = "ClockInLogBean_" + i + "_classTimeScheduleId";
                String key2 = "ClockInLogBean_" + i + "_clockInType";
                String key3 = "ClockInLogBean_" + i + "_clockUseLessonCount";
                String key4 = "ClockInLogBean_" + i + "_remark";

                String value = "" + cell.studentId;
                // Read from the top-level field that onActivityResult updates, so a changed class
                // time is what gets submitted.
                String value1 = "" + mReceive.classTimeScheduleId;
                String value2 = "" + clockInType;
                String value3 = "" + cell.clockUseLessonCount;
                // The remark is Uri-encoded before it joins the parameter list, so free text with
                // spaces or symbols keeps its shape in the query.
                String value4 = "" + Uri.encode(cell.clockInLogRemark);

                rowParameters.add(new MyHttpParameters(key, value));
                rowParameters.add(new MyHttpParameters(key1, value1));
                rowParameters.add(new MyHttpParameters(key2, value2));
                rowParameters.add(new MyHttpParameters(key3, value3));
                rowParameters.add(new MyHttpParameters(key4, value4));
            }

            // The progress dialog is shown right after the request starts and is closed again in
            // either HTTP callback.
            httpRequestAdd(GlobalCode.token, GlobalCode.teacherID, rowParameters);

            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
        else {
            // With nothing checked, no request is sent and the teacher is asked to pick students.
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    /**
     * Puts token and teacherId first, then every row parameter in order, and joins them all into
     * the query string of the POST request.
     */
    private void httpRequestAdd(String token, String teacherID, List<MyHttpParameters> rowParameters) {
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherID));
        for (int i=0; i<rowParameters.size(); i++) {
            parameters.add(rowParameters.get(i));
        }
        mHttpRequestAdd.requestString("https://web.school.example/app/teacher/clockinlog/ajax/add?" + MyHttpParameters.parameterstoString(parameters));
    }
    //========================================================
    //自定义 处理HTTP
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String responseString) {
        // The progress dialog is closed before the response is parsed, and the failure callback
        // below closes it too, so it does not stay up after a failed request.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        // Only the submit request reports here, and the check keeps any other request object from
        // being parsed as a submit result.
        if (request.equals(mHttpRequestAdd)) {
            parserAdd(responseString);
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserAdd(String responseString) {
        try {
            // When mJsonParser.error returns something other than null, the success toast is shown
            // and the screen returns to the list; otherwise nothing happens here. A JSONException
            // asks the teacher to confirm the roll-call result.
            if (mJsonParser.error(responseString) != null) {
                Toast toastView = Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT);
                toastView.setGravity(Gravity.CENTER, 0, 0);
                toastView.show();
                gotoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GlobalCode.alert(this, "提示", "服务器返回数据异常，请确认点名结果!");
        }
    }

    private void gotoList() {
        Intent intent = new Intent(this, ReRollCallListActivity.class);
        // Unlike the state-0 branch of goBack, this path reports RESULT_OK.
        this.setResult(Activity.RESULT_OK, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    //========================================================
    //重写 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the move screen is started for a result, so requestCode is not checked; a missing
        // schedule id is read as -1.
        if (resultCode == Activity.RESULT_OK) {
            mGoBackStatus = 1;

            int classTimeScheduleId = data.getIntExtra("classTimeScheduleId", -1);
            String startTime = data.getStringExtra("startTime");
            String classStartTime = data.getStringExtra("classStartTime");
            String classEndTime = data.getStringExtra("classEndTime");

            // Both copies are updated because the display reads the nested startTime but the
            // top-level class times, and submit reads the top-level schedule id, while gotoMove
            // passes the nested cell.
            mReceive.reRollCallGroupCell.classTimeScheduleId = classTimeScheduleId;
            mReceive.reRollCallGroupCell.startTime = startTime;
            mReceive.reRollCallGroupCell.classStartTime = classStartTime;
            mReceive.reRollCallGroupCell.classEndTime = classEndTime;
            mReceive.classTimeScheduleId = classTimeScheduleId;
            mReceive.classStartTime = classStartTime;
            mReceive.classEndTime = classEndTime;
            mTextViewTime.setText(String.format("%s（%s~%s）", mReceive.reRollCallGroupCell.startTime, mReceive.classStartTime, mReceive.classEndTime));
        }
    }

    //========================================================
    private class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Built once from the activity context and reused for every row that is not recycled.
         */
        private LayoutInflater mInflater = null;
        public List mData = null;//数据的列表
        /**
         * This is the activity itself; the click handlers cast it to
         * ReRollCallCheckingGroupActivity, so the adapter works only when that activity creates
         * it.
         */
        private Context mContext;

        public CustomAdapter(Context context, List data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mData = data;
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
            // The item id is simply the position, which is also the index into mData.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        //实例化view
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is, so every field below is set again on each
            // bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_rerollcall_group_checking, parent, false);
            }
            RollCallGroupCell cell = (RollCallGroupCell)mData.get(position);
            final String studentName = cell.studentName;
            final String remark = cell.clockInLogRemark;

            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name); //姓名
            TextView textViewClockCount = (TextView) convertView.findViewById(R.id.textView_clockUseLessonCount); //消课
            TextView textViewRemark = (TextView) convertView.findViewById(R.id.textView_remark); //备注

            // Even positions are white and odd positions light grey, giving striped rows.
            if (position % 2 == 0) {
                relativeLayout.setBackgroundColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundColor(0xFFEFEFEF);
            }
            textViewName.setText(cell.studentName);
            textViewClockCount.setText(""+cell.clockUseLessonCount);
            // The count opens the number editor only when the global flag is 1; the position
            // stored as the tag tells the adapter's onClick which cell to edit.
            if (GlobalCode.teacherAppCanUpdateClockCount == 1) {
                textViewClockCount.setOnClickListener(this);
                textViewClockCount.setTag(position);
                textViewClockCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_class);
                textViewClockCount.setTextColor(0xFF52AF00);
            }
            else {
                textViewClockCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                textViewClockCount.setTextColor(0xFFD0D0D0);
            }
            // Both null and an empty remark clear the label.
            if (remark == null || remark.equals("")) {
                textViewRemark.setText(null);
            } else {
                textViewRemark.setText("" + remark);
            }
            // A new listener is made on each bind and captures the position, the name and the
            // remark at that moment; the refresh after changeRemark rebinds the row, so the
            // captured remark stays current.
            textViewRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemarkDialog(position, studentName, remark);
                }
            });
            return convertView;
        }

        //编辑消课次数
        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in getView; the bounds check skips any row that
            // no longer exists.
            int row = (Integer) v.getTag();
            if (row < mData.size()) {
                RollCallGroupCell cell = (RollCallGroupCell) mData.get(row);
                ((ReRollCallCheckingGroupActivity) mContext).showNumberDialog(row, cell.clockUseLessonCount);
            }
        }

        //编辑备注
        private void onRemarkDialog(final int row, String title, String remark) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The dialog layout is inflated with no parent, because the AlertDialog supplies its
            // own container.
            final View dialogView = inflater.inflate(R.layout.rollcall_remark_dialog, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);

            if (remark == null || remark.equals("")) {
                editText.setText(null);
            } else {
                editText.setText(remark);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setView(dialogView);
            builder.setNegativeButton("取消", null);
            // The confirm button stores whatever text is in the field, including an empty string,
            // into the row captured when the dialog opened.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText et = (EditText) dialogView.findViewById(R.id.editText);
                    String value = et.getText().toString();
                    ((ReRollCallCheckingGroupActivity) mContext).changeRemark(row, value);
                }
            });
            // Together with the key listener below, the dialog can be closed only with its two
            // buttons; an outside touch, the back key and the search key are ignored.
            builder.setCancelable(false);
            //屏蔽返回键和搜索键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back and search keys; every other key passes on
                    // to the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            builder.show();
        }
    }
}
