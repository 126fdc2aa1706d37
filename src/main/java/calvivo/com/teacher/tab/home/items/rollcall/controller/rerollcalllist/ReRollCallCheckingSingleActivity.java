/*
 * Runs a one-to-one make-up roll call for a list of ReRollCallSingleCell rows passed in through
 * the intent, shown in a checkable ListView. Per row, the teacher can change the lesson count
 * through a NumberDialog, edit a remark in an AlertDialog, or open a move screen. The activity and
 * its inner adapter share one list object, so edits made through the activity show up on the next
 * refresh. The sign-in and absent buttons send all checked rows as one POST request, with each row
 * flattened into indexed query keys. A successful reply, or a RESULT_OK from the move screen,
 * returns to ReRollCallListActivity with RESULT_OK.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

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
import android.widget.FrameLayout;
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

import org.json.JSONException;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallSingleCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;

public class ReRollCallCheckingSingleActivity extends MyAppCompatActivity implements NumberDialog.NumberDialogCallBack, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Rows received from the intent. The adapter keeps this same list as mData, so
     * onNumberDialogSave and changeRemark change the displayed rows in place.
     */
    public List mRowArr;
    private CustomAdapter mAdapter;

    private LinearLayout mLinearLayoutAllChecking;
    public ImageView mImageAllSelect;
    public TextView mTextViewChecked;
    public TextView mTextViewTotal;
    public ImageView mImageView_nodata;
    public ListView mListView;
    private Button mBtnSignIn;
    private Button mBtnAbsent;
    private NumberDialog mNumberDialog;
    /**
     * 0 makes back navigation report RESULT_CANCELED. It becomes 1 only after the move screen
     * returns RESULT_OK, and then back goes through gotoList and reports RESULT_OK.
     */
    private int mGoBackStatus = 0;
    private MyHttpRequest mHttpRequestAdd;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_single);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        initNavigationBarTitle();

        Intent intent = getIntent();
        // getSerializableExtra gives null when the extra is absent, and the size() calls below
        // need the list to be present.
        mRowArr = (List) intent.getSerializableExtra("rowCheckingArr");

        mLinearLayoutAllChecking = (LinearLayout) findViewById(R.id.linearLayout_checking_right);
        mImageAllSelect = (ImageView) findViewById(R.id.image_select);
        mTextViewChecked = (TextView) findViewById(R.id.textView_checked);
        mTextViewTotal = (TextView) findViewById(R.id.textView_total);
        mListView = (ListView) findViewById(R.id.listView);
        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnAbsent = (Button) findViewById(R.id.btnAbsent);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        // The activity is the single click listener for the select-all row and both buttons, and
        // onClick tells them apart by comparing the view.
        mLinearLayoutAllChecking.setOnClickListener(this);
        // onItemClick does not toggle anything itself. It recounts the ListView's checked
        // positions after each click.
        mListView.setOnItemClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);

        mHttpRequestAdd = new MyHttpRequest(this);
        // Every request made through this object uses POST. submit still puts its whole payload
        // into the URL query string.
        mHttpRequestAdd.mRequestMethod = "POST";

        mNumberDialog = new NumberDialog();
        // Caps the lesson count the teacher can pick at 20.
        mNumberDialog.maxValue = 20;
        mNumberDialog.setCallBack(this);

        mGoBackStatus = 0;
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // The counter starts at 0 checked out of the full row count. onItemClick and the
        // select-all toggle update it afterwards.
        mTextViewChecked.setText("0");
        mTextViewTotal.setText("" + mRowArr.size());

        mAdapter = new CustomAdapter(this, mRowArr);
        mListView.setAdapter(mAdapter);

        // The no-data image is visible only when the received list is empty.
        if (mRowArr.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        } else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void initNavigationBarTitle() {
        View view = getSupportActionBar().getCustomView();

        LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.titleBar);
        titleBar.removeAllViews();
        // This purple is the same colour as 0xFF8F7AEA, which marks editable lesson counts in the
        // rows.
        setNavigationBarColor(Color.argb(255, 143, 122, 234));

        TextView title = new TextView(this);
        title.setText("一对一补点名");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleBar.addView(title);

        ImageView iconImageView = new ImageView(this);
        iconImageView.setImageResource(R.mipmap.personal);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        iconImageView.setLayoutParams(params);
        titleBar.addView(iconImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ ReRollCallCheckingSingleActivity onDestroy");

        // Cancels any pending request so its callbacks do not arrive after destruction. The
        // progress dialog is dismissed so its window does not outlive the activity.
        mHttpRequestAdd.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void goBack() {
        // Status 0 reports RESULT_CANCELED and status 1 reports RESULT_OK through gotoList. Both
        // bring the existing list activity to the front with REORDER_TO_FRONT and then finish this
        // one. Any other value does nothing.
        if (mGoBackStatus == 0) {
            Intent intent = new Intent(this, ReRollCallListActivity.class);
            setResult(RESULT_CANCELED);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (mGoBackStatus == 1) {
            gotoList();
        }
    }

    /**
     * The row position doubles as the fragment tag, so onNumberDialogSave can recover the row from
     * the tag. Checking for that tag first stops a second dialog for the same row from opening,
     * for example on a double tap. One NumberDialog instance is reused for every row.
     */
    public void showNumberDialog(int position, int value) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("" + position) == null) {
            fm = getSupportFragmentManager();

            mNumberDialog.setNumber(value);
            mNumberDialog.show(fm, "" + position);
        }
    }

    /**
     * Cancelling leaves the row unchanged.
     */
    @Override
    public void onNumberDialogCancel(NumberDialog numberDialog) {

    }

    @Override
    public void onNumberDialogSave(NumberDialog numberDialog, int value) {
        // The tag is the string index set by showNumberDialog, so a tag of "3" edits
        // mRowArr.get(3). The bounds check skips the write when the position no longer exists.
        int position = Integer.parseInt(numberDialog.getTag());
        if (position < mRowArr.size()) {
            ReRollCallSingleCell rowData = (ReRollCallSingleCell) mRowArr.get(position);
            rowData.clockUseLessonCount = value;

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the remark dialog's OK button. It stores the raw text, which submit encodes only
     * when it builds the request.
     */
    public void changeRemark(int position, String remark) {
        if (position < mRowArr.size()) {
            ReRollCallSingleCell rowData = (ReRollCallSingleCell) mRowArr.get(position);
            rowData.clockInLogRemark = remark;

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the move screen with this row as the "TransferData" extra. onActivityResult reacts
     * only to its result code.
     */
    public void gotoMove(int position) {
        ReRollCallSingleCell rowData = (ReRollCallSingleCell) mAdapter.mData.get(position);

        Intent intent = new Intent(this, ReRollCallMoveSingleActivity.class);
        intent.putExtra("TransferData", rowData);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Counts the checked positions one by one. The select-all icon is selected only when
            // every row is checked. For example, 3 of 5 checked shows "3" and leaves the icon
            // unselected.
            int selectedItemCount = 0;
            int itemCount = mAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                if (mListView.isItemChecked(i)) {
                    selectedItemCount++;
                }
            }

            if (selectedItemCount == mAdapter.getCount()) {
                mImageAllSelect.setSelected(true);
            } else {
                mImageAllSelect.setSelected(false);
            }
            mTextViewChecked.setText("" + selectedItemCount);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mLinearLayoutAllChecking)) {
            if (mAdapter != null) {
                // The icon's selected state acts as the toggle flag. When it is unselected, every
                // row is checked and the count shows getCount(); otherwise every row is unchecked
                // and the count shows 0.
                if (mImageAllSelect.isSelected() == false) {
                    mImageAllSelect.setSelected(true);
                    int selectedItemCount = 0;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        mListView.setItemChecked(i, true);
                        selectedItemCount++;
                    }

                    mTextViewChecked.setText("" + selectedItemCount);
                } else {
                    mImageAllSelect.setSelected(false);
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        mListView.setItemChecked(i, false);
                    }

                    mTextViewChecked.setText("0");
                }
            }
        } else if (v.equals(mBtnSignIn)) {
            // The argument is sent as clockInType: 0 for the sign-in button and 1 for the absent
            // button.
            submit(0);
        } else if (v.equals(mBtnAbsent)) {
            submit(1);
        }
    }

    private void submit(int clockInType) {
        // The sparse array can hold positions whose value is false, such as rows checked and then
        // unchecked. So each entry needs both a true value and a key inside mData before it is
        // kept.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        int entryCount = checked.size();

        List selected = new ArrayList();
        for (int i = 0; i < entryCount; i++) {
            int key = checked.keyAt(i);
            if (checked.valueAt(i) && mAdapter.mData.size() > key) {
                Object cell = mAdapter.getItem(key);
                selected.add(cell);
            }
        }

        if (selected.size() > 0) {

            List<MyHttpParameters> entries = new ArrayList<MyHttpParameters>();
            for (int i = 0; i < selected.size(); i++) {
                ReRollCallSingleCell cell = (ReRollCallSingleCell) selected.get(i);
                // Each selected row i becomes five keys with the prefix ClockInLogBean_i. The
                // first row gives ClockInLogBean_0_studentId through ClockInLogBean_0_remark. i
                // counts within the selected rows rather than list positions, so the indexes run
                // from 0 without gaps.
                String paramArrayKey = "ClockInLogBean_" + i;

                String studentIdKey = paramArrayKey + "_studentId";
                String classTimeScheduleIdKey = paramArrayKey + "_classTimeScheduleId";
                String clockInTypeKey = paramArrayKey + "_clockInType";
                String clockUseLessonCountKey = paramArrayKey + "_clockUseLessonCount";
                String remarkKey = paramArrayKey + "_remark";

                String studentIdValue = "" + cell.studentId;
                String classTimeScheduleIdValue = "" + cell.classTimeScheduleId;
                String clockInTypeValue = "" + clockInType;
                String clockUseLessonCountValue = "" + cell.clockUseLessonCount;
                // Only the remark is percent-encoded with Uri.encode, and a null remark is sent as
                // an empty string. The other values are numbers turned into strings.
                String remarkValue = cell.clockInLogRemark == null ? "" : Uri.encode(cell.clockInLogRemark);

                entries.add(new MyHttpParameters(studentIdKey, studentIdValue));
                entries.add(new MyHttpParameters(classTimeScheduleIdKey, classTimeScheduleIdValue));
                entries.add(new MyHttpParameters(clockInTypeKey, clockInTypeValue));
                entries.add(new MyHttpParameters(clockUseLessonCountKey, clockUseLessonCountValue));
                entries.add(new MyHttpParameters(remarkKey, remarkValue));
            }

            httpRequestAdd(GlobalCode.token, GlobalCode.teacherID, entries);
            // The progress dialog opens after the request starts. Both the success and failure
            // callbacks close it.
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            // With nothing checked, no request is made and an alert asks the teacher to choose
            // students.
            GlobalCode.alert(ReRollCallCheckingSingleActivity.this, "提示", "请选择学员!");
        }
    }

    /**
     * Builds the parameters in the order token, teacherId, then the row entries. It joins them
     * with MyHttpParameters.parameterstoString and appends the result after '?' on the add
     * endpoint.
     */
    private void httpRequestAdd(String token, String teacherId, List<MyHttpParameters> paramArray) {
        List<MyHttpParameters> entries = new ArrayList<MyHttpParameters>();
        entries.add(new MyHttpParameters("token", token));
        entries.add(new MyHttpParameters("teacherId", teacherId));

        for (int i = 0; i < paramArray.size(); i++) {
            MyHttpParameters parameters = paramArray.get(i);
            entries.add(parameters);
        }
        mHttpRequestAdd.requestString("https://web.teacher-app.example/app/teacher/clockinlog/ajax/add?" + MyHttpParameters.parameterstoString(entries));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // The callback is compared with mHttpRequestAdd, so only a reply from that request is
        // parsed.
        if (request.equals(mHttpRequestAdd)) {
            parserAdd(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // On failure only the dialog closes. The checked rows and any edits stay on screen so the
        // teacher can submit again.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserAdd(String jsonString) {
        try {
            // Success requires mJsonParser.error to return a non-null object. Then a centred toast
            // appears and the screen returns with RESULT_OK. A null result leaves the screen as it
            // is. A JSONException shows an alert asking the teacher to confirm the roll call
            // result, and the screen stays open.
            Object object = mJsonParser.error(jsonString);
            if (object != null) {
                Toast toast = Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                gotoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GlobalCode.alert(this, "提示", "服务器返回数据异常，请确认点名结果!");
        }
    }

    private void gotoList() {
        // Reports RESULT_OK, brings the existing list activity to the front instead of stacking a
        // new copy, and finishes this screen.
        Intent intent = new Intent(this, ReRollCallListActivity.class);
        setResult(RESULT_OK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


    //接收跳转后的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked. Any RESULT_OK marks the go-back status as 1 and leaves at
        // once with RESULT_OK, while other result codes keep this screen open.
        if (resultCode == RESULT_OK) {
            mGoBackStatus = 1;
            gotoList();
        }
    }

    /**
     * Row callbacks cast mContext back to ReRollCallCheckingSingleActivity, so the adapter must be
     * built with that activity as its context.
     */
    private class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private LayoutInflater mInflater = null;
        public List mData = null;

        public CustomAdapter(Context c, List data) {
            this.mContext = c;
            mInflater = LayoutInflater.from(mContext);
            this.mData = data;
        }

        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are, so every text, colour and listener below is
            // set again on each call. This stops a row from showing another row's data.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_rerollcall_single_checking, parent, false);
            }

            ReRollCallSingleCell rowData = (ReRollCallSingleCell) mData.get(position);
            // Both times go from "yyyy-MM-dd HH:mm:ss" to "HH:mm". A value whose time part is
            // 14:30:00 becomes "14:30", shown for example as "14:30-15:30".
            String startTime = GlobalCode.formatDate(rowData.classStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            String endTime = GlobalCode.formatDate(rowData.classEndTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");

            final String studentName = rowData.studentName;
            final String remark = rowData.clockInLogRemark;

            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
            TextView textView_subject = (TextView) convertView.findViewById(R.id.textView_subject);
            TextView textView_subjectlevel = (TextView) convertView.findViewById(R.id.textView_subjectlevel);
            TextView textView_time = (TextView) convertView.findViewById(R.id.textView_time);
            TextView textView_clockUseLessonCount = (TextView) convertView.findViewById(R.id.textView_clockUseLessonCount);
            TextView textView_remark = (TextView) convertView.findViewById(R.id.textView_remark);

            final FrameLayout frameLayout_move = (FrameLayout) convertView.findViewById(R.id.frameLayout_move);

            // Even positions get a white background and odd positions light grey, which makes
            // alternating stripes.
            if (position % 2 == 0) {
                relativeLayout.setBackgroundColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundColor(0xFFEFEFEF);
            }

            textView_name.setText(studentName);
            textView_subject.setText(rowData.subjectName);
            textView_subjectlevel.setText("(" + rowData.subjectLevelName + ")");
            textView_time.setText(String.format("%s-%s", startTime, endTime));

            textView_clockUseLessonCount.setText("" + rowData.clockUseLessonCount);
            // The lesson count is editable only when the global flag equals 1. The tag then stores
            // the position that the adapter's onClick reads back. Any other value greys the field
            // out and attaches no listener.
            if (GlobalCode.teacherAppCanUpdateClockCount == 1) {
                textView_clockUseLessonCount.setOnClickListener(this);
                textView_clockUseLessonCount.setTag(position);
                textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground);
                textView_clockUseLessonCount.setTextColor(0xFF8F7AEA);
            } else {
                textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                textView_clockUseLessonCount.setTextColor(0xFFD0D0D0);
            }

            // A null or empty remark leaves the field blank.
            if (remark != null && remark.equals("") == false) {
                textView_remark.setText("" + remark);
            } else {
                textView_remark.setText(null);
            }
            // The listener captures the position, name and remark as they were at bind time, and
            // the dialog is prefilled with that remark.
            textView_remark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRemarkDialog(position, studentName, remark);
                }
            });

            // The move button is hidden only when the flag is 0. Any other value shows it and
            // attaches the listener.
            if (GlobalCode.teacherAppCanUpdateClassTime == 0) {
                frameLayout_move.setVisibility(View.GONE);
            } else {
                frameLayout_move.setVisibility(View.VISIBLE);
                frameLayout_move.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onMove(position);
                    }
                });
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The Integer tag was set in getView only for editable lesson-count views. The bounds
            // check skips rows that no longer exist.
            int position = (Integer) v.getTag();
            if (position < mData.size()) {
                ReRollCallSingleCell rowData = (ReRollCallSingleCell) mData.get(position);
                ReRollCallCheckingSingleActivity activity = (ReRollCallCheckingSingleActivity) mContext;
                activity.showNumberDialog(position, rowData.clockUseLessonCount);
            }
        }

        /**
         * The dialog view is inflated without a parent because the dialog adopts it. OK passes the
         * edited text to changeRemark, and Cancel discards it. The dialog is not cancelable and it
         * swallows the back and search keys, so only its two buttons close it.
         */
        private void onRemarkDialog(final int position, final String studentName, String remark) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View dialogView = inflater.inflate(R.layout.rollcall_remark_dialog, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setText(remark);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(studentName);
            builder.setView(dialogView);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText editText = (EditText) dialogView.findViewById(R.id.editText);
                    ReRollCallCheckingSingleActivity activity = (ReRollCallCheckingSingleActivity) mContext;
                    activity.changeRemark(position, editText.getText().toString());
                }
            });
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });

            builder.show();
        }

        /**
         * Passes the row to gotoMove only when the position is still inside the list.
         */
        private void onMove(int position) {
            if (position < mData.size()) {
                ReRollCallCheckingSingleActivity activity = (ReRollCallCheckingSingleActivity) mContext;
                activity.gotoMove(position);
            }
        }
    }
}
