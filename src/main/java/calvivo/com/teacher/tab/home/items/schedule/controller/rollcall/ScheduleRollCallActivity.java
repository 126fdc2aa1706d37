/*
 * Lets a teacher move one scheduled lesson to today at a chosen time and record attendance for it
 * in the same step. onCreate turns the TransferData extra and the teacher and student lists into
 * ListView rows. Row taps open pickers or dialogs, or toggle selection, and these edit the rows in
 * place. The sign-in and absent buttons call submit, which reads the rows, asks for confirmation
 * and sends a move request. parserMove then sends the attendance request, or retries the move with
 * ignoreConflict after a clash; mTransferData, mClockInType and the adapter rows carry state
 * across this chain.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.rollcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleSelectActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleSelectAssistantActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.TimeNumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.ScheduleRollCallCell;
import calvivo.com.teacher.tab.home.items.schedule.model.TeacherInfo;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAssistant;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferMove;
import calvivo.com.teacher.tab.home.items.schedule.view.RollCallAdapter;

/**
 * Acts as its own listener for the lesson-count and time dialogs, for row taps and for both
 * buttons, so every callback edits the same adapter rows in mAdapter.mData.
 */
public class ScheduleRollCallActivity extends MyAppCompatActivity implements NumberDialog.NumberDialogCallBack, TimeNumberDialog.TimeNumberDialogCallBack, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Navigation bar colors; onCreate picks one from the lesson's listen-test flag, off-work
     * status, validWeek and classType.
     */
    static final int kCOLOR1 = -9415699;
    static final int kCOLOR2 = -11358464; // 班级
    static final int kCOLOR3 = -50588;
    static final int kCOLOR4 = -30196;
    static final int kCOLOR5 = -16726832; // 试听

    /**
     * Holds the row list that all callbacks read and change; onCreate fixes its order as course,
     * teacher, room, time, assistant, spacer, then the student rows.
     */
    private RollCallAdapter mAdapter;
    /**
     * Lesson being moved, read from the intent; parserMove replaces its id with the new schedule
     * id before clockInLog reads it.
     */
    private TransferData mTransferData;
    /**
     * Today's weekday from dateToWeek, 0 for Sunday through 6 for Saturday; submit sends Sunday to
     * the server as 7.
     */
    private int mWeekDay;
    /**
     * Today's date as yyyy-MM-dd; submit moves the lesson to this date, and nothing on this screen
     * changes it.
     */
    private String mDate;
    /**
     * Raw lists from the intent extras: teachers are read as TeacherInfo objects, students as maps
     * keyed by field name.
     */
    private List mListAllTeacherArr;
    private List mListAllStudentArr;
    /**
     * Number of class students that select-all may mark, meaning those not off work and with no
     * missReAddClassTimeScheduleId; compared with the selected count to keep the select-all row in
     * step.
     */
    private int mRowAllowCount = 0;

    private ListView mListView;

    /**
     * One instance of each dialog is reused for every row; each show passes the row index as the
     * fragment tag, and the save callbacks parse it back.
     */
    private NumberDialog mNumberDialog;
    private TimeNumberDialog mTimeNumberDialog;

    private Button mBtnSignIn; // 签到
    private Button mBtnAbsent; // 旷课

    private ProgressDialog mProgressDialog;

    // 网络请求
    private MyHttpRequest mHttpRequestMove;//换时间
    /**
     * Both requests report to onStringFinishLoading, which tells them apart by object identity;
     * clockInLog, and so this request, is only started from parserMove after a successful move.
     */
    private MyHttpRequest mHttpRequestClockInLog; // 签课,补课,缺席

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_rollcall);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("调课并点名");

        // The rows and requests below read mTransferData directly, so the intent has to carry this
        // extra.
        mTransferData = (TransferData) getIntent().getSerializableExtra("TransferData");
        
        // Teacher and student lists arrive as untyped extras; either field stays null when its
        // extra is missing.
        Bundle bundle = getIntent().getExtras();
        Object obj1 = bundle.get("TeacherInfoArr");
        Object obj2 = bundle.get("StudentInfoArr");
        if(obj1 != null) {
            mListAllTeacherArr = (List) obj1;
        }
        if(obj2 != null) {
            mListAllStudentArr = (List) obj2;
        }

        // Order of precedence: a listen-test lesson wins, then an off-work status of exactly "1",
        // then a validWeek of -1 chooses by classType, and any other validWeek gives kCOLOR4.
        int color = kCOLOR1;
        // 导航条颜色;
        if(mTransferData.isListenTest) {
            color = kCOLOR5;
        } else if (mTransferData.studentOffworkStatus != null && mTransferData.studentOffworkStatus.equals("1")){
            color = kCOLOR3;
        } else {
            if (mTransferData.validWeek == -1) {
                color = (mTransferData.classType == 1) ? kCOLOR1 : kCOLOR2;
            } else {
                color = kCOLOR4;
            }
        }
        super.setNavigationBarColor(color);

        // 列表
        mListView = (ListView) findViewById(R.id.listView);

        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnAbsent = (Button) findViewById(R.id.btnAbsent);
        // 签到
        if (mTransferData.classType == 1) {
            mBtnSignIn.setBackgroundResource(R.drawable.schedule_btn_background);
        } else {
            mBtnSignIn.setBackgroundResource(R.drawable.schedule_btn_background_class);
        }
        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);

        // 数据源
        List<ScheduleRollCallCell> cells = new ArrayList<>();

        // 课程
        ScheduleRollCallCell cell0 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_COURSE);
        // The course row shows the subject name for a one-student lesson and the class name
        // otherwise.
        if (mTransferData.classType == 1) {
            cell0.courseName = mTransferData.subjectName;
        } else {
            cell0.courseName = mTransferData.className;
        }
        cells.add(cell0);

        // 老师
        ScheduleRollCallCell cell1 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_TEACHER);
        // The teacher row starts as the lesson's own teacher; submit sends this row's id as
        // teacherId.
        cell1.mainTeacherId = mTransferData.teacherId;
        cell1.mainTeacherName = getTeacherName(mTransferData.teacherId, mListAllTeacherArr);
        cells.add(cell1);

        // 教室
        ScheduleRollCallCell cell2 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_ROOM);
        // A missing room name becomes roomId -1, shown as unrestricted; both move builders leave
        // classRoomId out of the request when the id is -1.
        if (mTransferData.classRoomName == null) {
            cell2.roomId = -1;
            cell2.roomName = "不限制";
        } else {
            cell2.roomId = mTransferData.classRoomId;
            cell2.roomName = mTransferData.classRoomName;
        }
        cells.add(cell2);

        // 时间
        Date date = getToday("yyyy-MM-dd HH:mm:ss");
        // The current time is turned back into text so date, hour and minute can be cut out with
        // GlobalCode.formatDate.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        String theTime = format.format(date);

        ScheduleRollCallCell cell3 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_CLASS_TIME);
        // The time row's date and weekday come from today; the time dialog later edits only the
        // time part of this row.
        mDate = GlobalCode.formatDate(theTime ,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        mWeekDay = dateToWeek(date);
        cell3.date = mDate;
        cell3.week = mWeekDay;
        String hour = GlobalCode.formatDate(theTime, "yyyy-MM-dd HH:mm:ss", "HH");
        String min = GlobalCode.formatDate(theTime, "yyyy-MM-dd HH:mm:ss", "mm");
        // Minutes are rounded down to a multiple of five. At 14:37, 37 / 5 = 7.4, floored to 7,
        // gives 35 and "14:35:00". At 14:07 the result is 5, so the zero-padded branch gives
        // "14:05:00".
        double num = Double.parseDouble(min) / 5;
        int multiple = (int)Math.floor(num);
        int minInt = multiple * 5;
        if (minInt < 10) {
            cell3.time = String.format("%s:0%d:00", hour, minInt);
        } else {
            cell3.time = String.format("%s:%s:00", hour, minInt);
        }
        cells.add(cell3);

        // 助教
        ScheduleRollCallCell cell4 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_ASSISTANT);
        // A null assistant list becomes an empty one so the picker and onActivityResult can
        // iterate and clear it; otherwise the row shares the same list object as mTransferData.
        if (mTransferData.assistantTeacherIds == null) {
            cell4.assistantTeacherIds = new ArrayList<>();
        } else {
            cell4.assistantTeacherIds = mTransferData.assistantTeacherIds;
        }
        cells.add(cell4);

        // 裂缝
        ScheduleRollCallCell cell5 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_SPACE);
        cells.add(cell5);

        // A one-student lesson gets a single STUDENT1 row filled from TransferData. clockInLog
        // includes this row unconditionally, so no selection is needed; a null left-count string
        // counts as 0.
        if (mTransferData.classType == 1) {
            // 学生
            ScheduleRollCallCell student = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_STUDENT1);
            student.clockUseLessonCount = mTransferData.clockUseLessonCount;
            student.studentId = mTransferData.studentId;
            student.studentName = mTransferData.studentName;
            if (mTransferData.studentClassLeftCount != null) {
                student.leftCount = Integer.parseInt(mTransferData.studentClassLeftCount);
            } else {
                student.leftCount = 0;
            }
            student.clockInLogId = mTransferData.clockInLogId;
            student.clockInLogRemark = mTransferData.clockInLogRemark;
            // A null remark becomes "" so clockInLog has a string to encode.
            if (student.clockInLogRemark == null) {
                student.clockInLogRemark = "";
            }
            cells.add(student);
        } else {
            // 全选
            ScheduleRollCallCell cell6 = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_STUDENT_TITLE);
            // The select-all row starts unchecked, like every student row below it.
            cell6.isSelected = false;
            cells.add(cell6);

            // 学生列表
            for (Object object : mListAllStudentArr) {
                Map map = (Map) object;
                ScheduleRollCallCell cell = new ScheduleRollCallCell(ScheduleRollCallCell.kTYPE_STUDENT2);

                String studentMissReAddClassTimeScheduleId = (String) map.get("missReAddClassTimeScheduleId");
                cell.clockUseLessonCount = mTransferData.clockUseLessonCount;
                cell.studentId = GlobalCode.mapToInt(map, "studentId", 0);
                cell.studentName = GlobalCode.mapToString(map, "studentName", "");
                cell.leftCount = GlobalCode.mapToInt(map, "leftCount", 0);
                cell.classTimeScheduleTmp = GlobalCode.mapToInt(map, "classTimeScheduleTmp", 0);

                cell.clockInLogId = GlobalCode.mapToInt(map, "clockInLogId", 0);
                cell.clockInLogRemark = GlobalCode.mapToString(map, "clockInLogRemark", "");

                // The off-work flag is 1 only for the exact string "1"; null or any other value
                // gives 0.
                String studentOffworkStatus = (String) map.get("studentOffworkStatus");
                if (studentOffworkStatus != null && studentOffworkStatus.equals("1")) {
                    cell.studentOffwork = 1;
                } else {
                    cell.studentOffwork = 0;
                }

                cell.clockInType = GlobalCode.mapToInt(map, "clockInType", 0);
                // 补课对应的课时 ID
                cell.missReAddClassTimeScheduleId = studentMissReAddClassTimeScheduleId;
                // Off-work students and rows with a make-up schedule id are left out of
                // mRowAllowCount, which matches the rows that checking select-all marks.
                if (cell.studentOffwork == 0 && cell.missReAddClassTimeScheduleId == null) {
                    mRowAllowCount += 1;
                }

                cell.isSelected = false;
                cells.add(cell);
            }
        }

        // The adapter gets the full row list; later edits change mAdapter.mData and then call
        // notifyDataSetChanged.
        mAdapter = new RollCallAdapter(this, mTransferData, cells);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // 课时数选择框
        mNumberDialog = new NumberDialog();
        // Lesson-count choices are capped at 10.
        mNumberDialog.maxValue = 10;
        mNumberDialog.setCallBack(this);

        // 时间选择框
        mTimeNumberDialog = new TimeNumberDialog();
        mTimeNumberDialog.setCallBack(this);

        // Both requests use POST and are cancelled in onDestroy.
        mHttpRequestMove = new MyHttpRequest(this);
        mHttpRequestClockInLog = new MyHttpRequest(this);

        mHttpRequestMove.mRequestMethod = "POST";
        mHttpRequestClockInLog.mRequestMethod = "POST";

        // The progress dialog is shown while a request is pending and closed in both completion
        // callbacks.
        mProgressDialog = GlobalCode.newProgressDialog(this);

        GlobalCode.print("ScheduleRollCallActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled when the screen goes away, and the progress dialog is
        // dismissed so it does not outlive the activity.
        mHttpRequestMove.requestCancel();
        mHttpRequestClockInLog.requestCancel();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        GlobalCode.print("~ ScheduleRollCallActivity onDestroy");
    }

    @Override
    public void goBack() {
        // Back returns to an existing ScheduleClassActivity by moving it to the front instead of
        // creating a new one, and reports RESULT_CANCELED because nothing was saved.
        Intent intent = new Intent(this, ScheduleClassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    /**
     * Linear search by id over the list cast to TeacherInfo; the first match wins, and an unknown
     * id gives "".
     */
    private String getTeacherName(int teacherId, List listTeacher) {
        String teacherName = "";
        for (TeacherInfo info : (List<TeacherInfo>) listTeacher) {
            if (teacherId == info.id) {
                teacherName = info.name;
                break;
            }
        }
        return teacherName;
    }

    // 获取当前日期
    public Date getToday(String format) {
        // Formats the current time with the pattern and parses it back, so the Date keeps only the
        // pattern's precision, which is whole seconds for "yyyy-MM-dd HH:mm:ss". A parse failure
        // returns null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getDefault();
        dateFormat.setTimeZone(tz);
        String date = dateFormat.format(new java.util.Date());

        java.text.DateFormat sdf = new SimpleDateFormat(format);
        Date dates = null;
        try {
            dates = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /**
     * Maps Calendar's day-of-week onto 0 for Sunday through 6 for Saturday, the numbering used by
     * mWeekDay and by the weekday label switch in submit.
     */
    private int dateToWeek(Date date) {
        int week = 0;
        Calendar calendar = Calendar.getInstance(); // 获得一个日历
        calendar.setTime(date);// 设置时间

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
            case Calendar.SUNDAY:
                week = 0;
                break;
        }
        return week;
    }

    // NumberDialog 回调
    @Override
    public void onNumberDialogCancel(NumberDialog dialog) {

    }

    @Override
    public void onNumberDialogSave(NumberDialog dialog, int value) {
        // The tag holds the row index that showNumberDialog used; the bounds check drops an index
        // past the list end. The chosen value becomes that row's lesson count, which clockInLog
        // sends.
        int row = Integer.parseInt(dialog.getTag());
        if (row < mAdapter.mData.size()) {
            mAdapter.mData.get(row).clockUseLessonCount = value;
            mAdapter.notifyDataSetChanged();
        }
    }

    // TimeNumberDialog 回调
    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog dialog) {

    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog dialog, int hour, int min) {
        // Uses the same row-index tag as onNumberDialogSave. Hour and minute are zero-padded into
        // "HH:mm:00", so 9 and 5 give "09:05:00", which HHmmssToHHmm later parses.
        int row = Integer.parseInt(dialog.getTag());
        if (row < mAdapter.mData.size()) {
            String time = "";
            if (hour < 10) {
                time += "0" + hour;
            } else {
                time += hour;
            }

            time += ":";

            if (min < 10) {
                time += "0" + min;
            } else {
                time += min;
            }

            time += ":00";

            mAdapter.mData.get(row).time = time;
            mAdapter.notifyDataSetChanged();
        }
    }

    // 显示课时数选择框
    public void showNumberDialog(int row, int value) {
        // Skips showing when a fragment with this row's tag already exists, so a repeated tap
        // while the dialog is up does not show it again.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("" + row);
        if (frag == null) {
            FragmentManager fm = getSupportFragmentManager();

            mNumberDialog.setNumber(value);
            mNumberDialog.show(fm, "" + row);
        }
    }

    // 修改备注
    public void changeRemark(int row, String remark) {
        // Stores the remark on the row; clockInLog encodes it when the attendance request is
        // built.
        if (row < mAdapter.mData.size()) {
            mAdapter.mData.get(row).clockInLogRemark = remark;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until onCreate has built the adapter.
        if (mAdapter == null) {
            return;
        }

        ScheduleRollCallCell cell = mAdapter.mData.get(position);

        // Teacher row taps do nothing here. Course, spacer and STUDENT1 rows have no case, so
        // tapping them is ignored.
        switch (cell.type) {
            // 老师
            case ScheduleRollCallCell.kTYPE_TEACHER: {
                break;
            }

            // 教室
            case ScheduleRollCallCell.kTYPE_ROOM: {
                // The room picker gets the lesson's original date, weekday, subject and room, not
                // the room row's current choice; room id -1 is labelled unrestricted. The result
                // returns through onActivityResult under kREQUEST_CODE_ROOM.
                TransferMove transferMove = new TransferMove();
                transferMove.date = mTransferData.startTime;
                transferMove.week = mTransferData.weekDay;
                transferMove.subjectId = mTransferData.subjectId;
                transferMove.roomId = mTransferData.classRoomId;
                transferMove.roomName = mTransferData.classRoomName;
                if (transferMove.roomId == -1) {
                    transferMove.roomName = "不限制";
                }
                transferMove.isSubstitute = mTransferData.substituteTeacher;
                transferMove.enterType = 1; // 调课

                Intent intent = new Intent(this, ScheduleSelectActivity.class);
                // The picker's request type depends on whether this is a one-student lesson or a
                // class.
                if (mTransferData.classType == 1) {
                    intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_SINGLE_ROLLCALL_ROOM);
                } else {
                    intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_CLASS_ROLLCALL_ROOM);
                }
                intent.putExtra("TransferMove", transferMove);
                startActivityForResult(intent, kREQUEST_CODE_ROOM);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }

            // 时间
            case ScheduleRollCallCell.kTYPE_CLASS_TIME: {
                // Opens the time dialog at the row's current "HH:mm:ss", split at the colons; for
                // example, "14:35:00" sets hour 14 and minute 35. The row position is the tag that
                // onTimeNumberDialogSave reads back.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("" + position);
                if (frag == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    String[] strArr = cell.time.split(":");
                    mTimeNumberDialog.setHour(Integer.parseInt(strArr[0]));
                    mTimeNumberDialog.setMinute(Integer.parseInt(strArr[1]));
                    mTimeNumberDialog.show(fm, "" + position);
                }
                break;
            }

            // 助教
            case ScheduleRollCallCell.kTYPE_ASSISTANT: {
                Intent intent = new Intent(this, ScheduleSelectAssistantActivity.class);

                int mainTeacher = 0;
                List assistantIds = null;

                // Reads the current teacher and assistant ids from the rows, so earlier picks are
                // passed on to the assistant picker.
                for (ScheduleRollCallCell item : mAdapter.mData) {
                    if (item.type == ScheduleRollCallCell.kTYPE_TEACHER) {
                        mainTeacher = item.mainTeacherId;
                    } else if (item.type == ScheduleRollCallCell.kTYPE_ASSISTANT) {
                        assistantIds = item.assistantTeacherIds;
                    }
                }

                TransferAssistant transferAssistant = new TransferAssistant();
                if (mTransferData.classType == 1) {
                    transferAssistant.enterType = 4; // 转换助教类型:student
                } else {
                    transferAssistant.enterType = 5; // 转换助教类型:class
                }
                transferAssistant.mainTeacher = mainTeacher;
                transferAssistant.subjectId = mTransferData.subjectId;
                // The assistant ids are copied into a new list so the picker receives its own list
                // rather than the row's.
                transferAssistant.assistantTeacherIds = new ArrayList<>();
                for (Object obj : assistantIds) {
                    transferAssistant.assistantTeacherIds.add(obj);
                }
                intent.putExtra("TransferAssistant", transferAssistant);

                // The full teacher list is forwarded for the picker to choose from.
                Bundle bundle = new Bundle();
                bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
                intent.putExtras(bundle);

                startActivityForResult(intent, kREQUEST_CODE_ASSISTANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }

            // 全选
            case ScheduleRollCallCell.kTYPE_STUDENT_TITLE: {
                // Checking select-all marks only eligible students, meaning those not off work and
                // with no make-up id. Unchecking clears every student row, whether eligible or
                // not.
                if (cell.isSelected == false) {
                    cell.isSelected = true;
                    // 其他全选
                    for (ScheduleRollCallCell item : mAdapter.mData) {
                        if (item.type == ScheduleRollCallCell.kTYPE_STUDENT2 && item.studentOffwork == 0 && item.missReAddClassTimeScheduleId == null) {
                            item.isSelected = true;
                        }
                    }
                } else {
                    cell.isSelected = false;
                    // 其他全不选
                    for (ScheduleRollCallCell item : mAdapter.mData) {
                        if (item.type == ScheduleRollCallCell.kTYPE_STUDENT2) {
                            item.isSelected = false;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            }

            case ScheduleRollCallCell.kTYPE_STUDENT2: {
                // Any student row toggles. Then the eligible selected rows are counted, and
                // select-all is checked only when that count equals mRowAllowCount: with 3
                // eligible rows, selecting all 3 checks it and selecting 2 clears it.
                cell.isSelected = !cell.isSelected;
                int selectAllowCount = 0;
                ScheduleRollCallCell rowSelectAll = null;

                // 统计可点名数
                for (ScheduleRollCallCell item : mAdapter.mData) {
                    if (item.type == ScheduleRollCallCell.kTYPE_STUDENT2 && item.studentOffwork == 0 && item.missReAddClassTimeScheduleId == null) {
                        if (item.isSelected) {
                            selectAllowCount += 1;
                        }
                    } else if (item.type == ScheduleRollCallCell.kTYPE_STUDENT_TITLE) {
                        rowSelectAll = item;
                    }
                }

                if (rowSelectAll != null) {
                    if (selectAllowCount == mRowAllowCount) {
                        rowSelectAll.isSelected = true;
                    } else {
                        rowSelectAll.isSelected = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    // 选中房间
    private final int kREQUEST_CODE_ROOM = 3;
    // 选中助教老师
    private final int kREQUEST_CODE_ASSISTANT = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; past this check the result intent is read as present.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == kREQUEST_CODE_ROOM) {
            // The chosen room goes into the room row only; mTransferData keeps its original room,
            // and submit reads the row.
            TransferMove transferMove = (TransferMove)data.getSerializableExtra("TransferMove");
            for (ScheduleRollCallCell item : mAdapter.mData) {
                if (item.type == ScheduleRollCallCell.kTYPE_ROOM) {
                    item.roomId = transferMove.roomId;
                    item.roomName = transferMove.roomName;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == kREQUEST_CODE_ASSISTANT) {
            // The row's assistant list is cleared and refilled in place; when onCreate reused
            // mTransferData's list, this also changes mTransferData.assistantTeacherIds.
            List listAssistant = (List) data.getSerializableExtra("resultArr");
            for (ScheduleRollCallCell item : mAdapter.mData) {
                if (item.type == ScheduleRollCallCell.kTYPE_ASSISTANT) {
                    item.assistantTeacherIds.clear();
                    for (Object obj : listAssistant) {
                        item.assistantTeacherIds.add(obj);
                    }
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Sign-in sends clock-in type 0 and absent sends type 1; both start with conflict checking
        // on.
        if(view.equals(mBtnSignIn)) {
            submit(0, false);
        } else if(view.equals(mBtnAbsent)) {
            submit(1, false);
        }
    }

    /**
     * Keeps the chosen type across the asynchronous move request, so parserMove can pass it to
     * clockInLog and a conflict retry can pass it back to submit.
     */
    private int mClockInType;

    /**
     * Builds and sends the move request from the current rows. The room starts at -1, which the
     * builders omit, in case no room row sets it.
     */
    private void submit(int type, boolean ignoreConflict) {
        mClockInType = type;
        String newStartTime = null; // 新的开始时间
        int newTeacherId = 0; // 新老师id
        int newRoomId = -1; // 新教室ID
        String assistantTeacherIds = null; // 助教ID

        // 用户选中的学生数
        int clockInLogCount = 0;

        // One pass collects the teacher id, the room id, the start time as "HH:mm", the assistant
        // ids joined by commas ([12, 15] gives "12,15") and the number of selected class student
        // rows.
        for (ScheduleRollCallCell item : mAdapter.mData) {
            switch (item.type) {
                case ScheduleRollCallCell.kTYPE_TEACHER: {
                    newTeacherId = item.mainTeacherId;
                    break;
                }
                case ScheduleRollCallCell.kTYPE_ROOM: {
                    newRoomId = item.roomId;
                    break;
                }
                case ScheduleRollCallCell.kTYPE_CLASS_TIME: {
                    newStartTime = HHmmssToHHmm(item.time);
                    break;
                }
                case ScheduleRollCallCell.kTYPE_ASSISTANT: {
                    assistantTeacherIds = TextUtils.join(",", item.assistantTeacherIds);
                    break;
                }
                case ScheduleRollCallCell.kTYPE_STUDENT2: {
                    if (item.isSelected) {
                        clockInLogCount += 1;
                    }
                    break;
                }
            }
        }

        // A one-student lesson always passes this check; a class lesson needs at least one
        // selected student row, or the alert at the end is shown.
        if (mTransferData.classType == 1 || clockInLogCount > 0) {
            // The lesson keeps its original length: "09:00:00" to "10:30:00" gives 90 minutes, so
            // a new start of 14:35 ends at 16:05.
            int lengthOfClassTime = intervalMinute(mTransferData.classStartTime, mTransferData.classEndTime);
            String newEndTime = getEndTime(newStartTime, lengthOfClassTime);
            // 判断
            boolean ok = isStartEarly(newStartTime, newEndTime);
            if (ok == false) {
                GlobalCode.alert(this, "提示", "时长不足，添加失败！");
                return;
            }

            // The new date is today, and the weekday is sent with Sunday as 7 instead of 0; Monday
            // to Saturday keep 1 to 6.
            String newStartTimeOne = mDate;
            int newWeekDayOne = mWeekDay;
            if (newWeekDayOne == 0) {
                newWeekDayOne = 7;
            }

            // The substitute flag is normalised so that only exactly 1 is sent as 1; every other
            // value becomes 0.
            int newSubstituteTeacher = 0;
            if (mTransferData.substituteTeacher == 1) {
                newSubstituteTeacher = 1;
            }

            // The first attempt shows a confirmation naming the date, weekday and start time; a
            // retry after a server conflict skips straight to the request.
            if (ignoreConflict == false) {
                String week;
                switch (mWeekDay) {    // 0:Sunday, 1:Monday, 2:Tuesday, 3:Wednesday, 4:Thursday, 5:Friday, 6:Saturday
                    case 0:
                        week = "星期日";
                        break;
                    case 1:
                        week = "星期一";
                        break;
                    case 2:
                        week = "星期二";
                        break;
                    case 3:
                        week = "星期三";
                        break;
                    case 4:
                        week = "星期四";
                        break;
                    case 5:
                        week = "星期五";
                        break;
                    case 6:
                        week = "星期六";
                        break;
                    default:
                        week = "星期日";
                        break;
                }

                String alerTitle = "提示";
                String alerMessage;
                // The two messages differ only in their closing words, attendance versus absence.
                if (type == 0) {
                    alerMessage = String.format("课时将调至%s %s %s，并点名上课", newStartTimeOne, week, newStartTime);
                } else {
                    alerMessage = String.format("课时将调至%s %s %s，并点名旷课", newStartTimeOne, week, newStartTime);
                }

                // 供回调使用的值
                final int finalTeacherId = newTeacherId;
                // These copies are effectively final so the anonymous listener below can capture
                // them.
                final int finalRoomId = newRoomId;
                final String finalStartTime = newStartTime;
                final int finalWeekDayOne = newWeekDayOne;
                final int finalSubstituteTeacher = newSubstituteTeacher;
                final String finalAssistantTeacherIds = assistantTeacherIds;

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(alerTitle);
                dialog.setMessage(alerMessage);
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On confirm, classType picks the request: the one-student form sends
                        // student and student-class ids, and the class form sends classId. Both
                        // pass validWeek 1.
                        if (mTransferData.classType == 1) {
                            httpRequestMoveSingle(GlobalCode.username,
                                    GlobalCode.token,
                                    ""+finalTeacherId,
                                    mTransferData.id,
                                    mTransferData.studentId,
                                    mTransferData.subjectId,
                                    mTransferData.subjectLevelId,
                                    mTransferData.studentClassId,
                                    finalRoomId,
                                    finalStartTime,
                                    newEndTime,
                                    newStartTimeOne,
                                    finalWeekDayOne,
                                    1,
                                    finalSubstituteTeacher,
                                    finalAssistantTeacherIds,
                                    ignoreConflict);
                        } else {
                            httpRequestMoveGroup(GlobalCode.username,
                                    GlobalCode.token,
                                    ""+finalTeacherId,
                                    mTransferData.id,
                                    mTransferData.classId,
                                    mTransferData.subjectId,
                                    mTransferData.subjectLevelId,
                                    finalRoomId,
                                    finalStartTime,
                                    newEndTime,
                                    newStartTimeOne,
                                    finalWeekDayOne,
                                    1,
                                    finalSubstituteTeacher,
                                    finalAssistantTeacherIds,
                                    ignoreConflict);
                        }
                        // The progress dialog is shown after the request starts;
                        // onStringFinishLoading or onStringFailWithError closes it.
                        mProgressDialog.setMessage("加载中...");
                        mProgressDialog.show();
                    }
                });
                // The dialog cannot be dismissed from outside, and the back and search keys are
                // consumed, so only its two buttons close it.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                dialog.show();
            } else {
                // 忽略冲突
                if (mTransferData.classType == 1) {
                    // Conflict retry: the same request goes out at once with ignoreConflict true
                    // and no confirmation.
                    httpRequestMoveSingle(GlobalCode.username,
                            GlobalCode.token,
                            ""+newTeacherId,
                            mTransferData.id,
                            mTransferData.studentId,
                            mTransferData.subjectId,
                            mTransferData.subjectLevelId,
                            mTransferData.studentClassId,
                            newRoomId,
                            newStartTime,
                            newEndTime,
                            newStartTimeOne,
                            newWeekDayOne,
                            1,
                            newSubstituteTeacher,
                            assistantTeacherIds,
                            ignoreConflict);
                } else {
                    httpRequestMoveGroup(GlobalCode.username,
                            GlobalCode.token,
                            ""+newTeacherId,
                            mTransferData.id,
                            mTransferData.classId,
                            mTransferData.subjectId,
                            mTransferData.subjectLevelId,
                            newRoomId,
                            newStartTime,
                            newEndTime,
                            newStartTimeOne,
                            newWeekDayOne,
                            1,
                            newSubstituteTeacher,
                            assistantTeacherIds,
                            ignoreConflict);
                }
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    // 签课,补课,缺课
    private void clockInLog(int type) {
        // 组装数据
        List<ScheduleRollCallCell> listSelect = new ArrayList<>();
        // Collects the rows to record: the STUDENT1 row whenever one exists, and any STUDENT2 row
        // that is currently selected.
        for (ScheduleRollCallCell item : mAdapter.mData) {
            switch (item.type) {
                case ScheduleRollCallCell.kTYPE_STUDENT1:
                {
                    listSelect.add(item);
                    break;
                }
                case ScheduleRollCallCell.kTYPE_STUDENT2: {
                    if (item.isSelected) {
                        listSelect.add(item);
                    }
                    break;
                }
            }
        }

        // Each student becomes five parameters whose keys carry the list index; for example, the
        // second student sends ClockInLogBean_1_studentId, _classTimeScheduleId, _clockInType,
        // _clockUseLessonCount and _remark.
        if (listSelect.size() > 0) {
            List<MyHttpParameters> list = new ArrayList<>();
            for (int i = 0; i < listSelect.size(); i++) {
                ScheduleRollCallCell item = listSelect.get(i);
                String keyStudentId = "ClockInLogBean_" + i + "_studentId";
                String keyTimId = "ClockInLogBean_" + i + "_classTimeScheduleId";
                String keyType = "ClockInLogBean_" + i + "_clockInType";
                String keyLessonCount = "ClockInLogBean_" + i + "_clockUseLessonCount";
                String keyRemark = "ClockInLogBean_" + i + "_remark";

                String valueStudentId = "" + item.studentId;
                // The schedule id comes from mTransferData after parserMove may have replaced it
                // with the moved lesson's id, which is why this runs only after a successful move.
                String valueTimId = "" + mTransferData.id;
                String valueType = "" + type;
                String valueLessonCount = "" + item.clockUseLessonCount;
                // The remark is percent-encoded with Uri.encode before it goes into the parameter
                // list.
                String valueRemark = "" + Uri.encode(item.clockInLogRemark);

                list.add(new MyHttpParameters(keyStudentId, valueStudentId));
                list.add(new MyHttpParameters(keyTimId, valueTimId));
                list.add(new MyHttpParameters(keyType, valueType));
                list.add(new MyHttpParameters(keyLessonCount, valueLessonCount));
                list.add(new MyHttpParameters(keyRemark, valueRemark));
            }
            // httpRequestClockInLog adds the token and teacher id in front of these per-student
            // parameters.
            httpRequestClockInLog(GlobalCode.token, GlobalCode.teacherID, list);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    /**
     * Drops the seconds from a time string, so "14:35:00" becomes "14:35".
     */
    private String HHmmssToHHmm(String str) {
        java.text.DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date dates = null;
        try {
            dates = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        java.text.DateFormat sdf2 = new SimpleDateFormat("HH:mm");
        return sdf2.format(dates);
    }

    /**
     * Minutes between two "HH:mm:ss" times, truncated by integer division: "09:00:00" and
     * "10:45:30" give 105. A parse failure returns 0, and an end earlier than the start gives a
     * negative number.
     */
    private int intervalMinute(String dateStart, String dateEnd) {
        java.text.DateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        int minute = 0;
        try {
            Date dateStart1 = sdf.parse(dateStart);
            Date dateEnd1 = sdf.parse(dateEnd);
            minute = (int) ((dateEnd1.getTime() - dateStart1.getTime()) / 60000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Adds minutes to an "HH:mm" start and formats the result as "HH:mm"; times past midnight
     * wrap, so "23:30" plus 60 gives "00:30". An unparsable start returns "".
     */
    private String getEndTime(String newStartTime, int lengthOfClassTime) {
        java.text.DateFormat formatOne = new SimpleDateFormat("HH:mm");
        Date dateStart1 = null;
        try {
            dateStart1 = formatOne.parse(newStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateStart1 == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart1);
        calendar.add(Calendar.MINUTE, lengthOfClassTime);

        return formatOne.format(calendar.getTime());
    }

    /**
     * Returns true when the start is no later than the end, comparing hours and then minutes;
     * equal times count as true. A string without a colon, such as "" from getEndTime, gives
     * false.
     */
    private boolean isStartEarly(String newStartTime, String newEndTime) {
        String[] arrOne = newStartTime.split(":");
        String[] arrTwo = newEndTime.split(":");
        if (arrOne.length < 2 || arrTwo.length < 2) {
            return false;
        }

        int startHour = Integer.parseInt(arrOne[0]);
        int startMin = Integer.parseInt(arrOne[1]);
        int endHour = Integer.parseInt(arrTwo[0]);
        int endMin = Integer.parseInt(arrTwo[1]);

        boolean ok = false;
        if (startHour > endHour) {
            ok = false;
        } else if (startHour == endHour && startMin > endMin) {
            ok = false;
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Builds the move request for a one-student lesson: it sends classType 1 with the student and
     * student-class ids.
     */
    private void httpRequestMoveSingle(String username,
                                       String token,
                                       String teacherId,
                                       int id, //classTimeScheduleId
                                       int studentId,
                                       int subjectId,
                                       int subjectLevelId,
                                       int studentClassId,
                                       int classRoomId,
                                       String classStartTime,
                                       String classEndTime,
                                       String startTime,
                                       int weekDay,
                                       int validWeek,
                                       int substituteTeacher,
                                       String assistantTeacherIds,
                                       boolean ignoreConflict) {
        List<MyHttpParameters> list = new ArrayList<>();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherId));
        list.add(new MyHttpParameters("id", "" + id));
        list.add(new MyHttpParameters("studentId", "" + studentId));
        list.add(new MyHttpParameters("subjectId", "" + subjectId));
        list.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        list.add(new MyHttpParameters("studentClassId", "" + studentClassId));
        list.add(new MyHttpParameters("weekDay",  "" + weekDay));
        // The date, as yyyy-MM-dd, is followed by a percent-encoded space and 00:00:00.
        list.add(new MyHttpParameters("startTime", "" + startTime + "%2000:00:00"));
        list.add(new MyHttpParameters("weekPeriod", "1"));
        // Start and end arrive as "HH:mm", so ":00" restores the seconds; for example, "14:35"
        // becomes "14:35:00".
        list.add(new MyHttpParameters("classStartTime", "" + classStartTime + ":00"));
        list.add(new MyHttpParameters("classEndTime", "" + classEndTime + ":00")); // 结束时间

        list.add(new MyHttpParameters("validWeek", ""+validWeek));
        list.add(new MyHttpParameters("classType", ""+1));
        list.add(new MyHttpParameters("substituteTeacher",  "" + substituteTeacher));
        list.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));

        // Room id -1 means unrestricted, and the parameter is then left out.
        if (classRoomId != -1) {
            list.add(new MyHttpParameters("classRoomId", "" + classRoomId));// 可选
        }
        // ignoreConflict is sent only on the retry that follows a server conflict.
        if (ignoreConflict) {
            list.add(new MyHttpParameters("ignoreConflict", "true"));
        }

        // The parameters are joined into the query by MyHttpParameters.parameterstoString; the
        // reply arrives in onStringFinishLoading and goes to parserMove.
        String url = "https://web.app.example/app/teacher/classtimeschedule/ajax/update?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestMove.requestString(url);
    }

    /**
     * Builds the move request for a class lesson: it sends classId instead of the student ids,
     * with classType 0; the other parameters match httpRequestMoveSingle.
     */
    private void httpRequestMoveGroup(String username,
                                      String token,
                                      String teacherId,
                                      int id, // classTimeScheduleId
                                      int classId,
                                      int subjectId,
                                      int subjectLevelId,
                                      int classRoomId,
                                      String classStartTime,
                                      String classEndTime,
                                      String startTime,
                                      int weekDay,
                                      int validWeek,
                                      int substituteTeacher,
                                      String assistantTeacherIds,
                                      boolean ignoreConflict) {
        List<MyHttpParameters> list = new ArrayList<>();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherId));
        list.add(new MyHttpParameters("id", "" + id));
        list.add(new MyHttpParameters("classId", "" + classId));
        list.add(new MyHttpParameters("subjectId", "" + subjectId));
        list.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        list.add(new MyHttpParameters("weekDay", "" + weekDay));
        list.add(new MyHttpParameters("startTime", "" +startTime+ "%2000:00:00"));
        list.add(new MyHttpParameters("weekPeriod", "1"));
        list.add(new MyHttpParameters("classStartTime", "" + classStartTime + ":00"));
        list.add(new MyHttpParameters("classEndTime", "" + classEndTime + ":00")); // 结束时间

        list.add(new MyHttpParameters("validWeek", ""+validWeek));
        list.add(new MyHttpParameters("classType", ""+0));
        list.add(new MyHttpParameters("substituteTeacher",  "" + substituteTeacher));
        list.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));

        if (classRoomId != -1) {
            list.add(new MyHttpParameters("classRoomId", "" + classRoomId));// 可选
        }
        if (ignoreConflict) {
            list.add(new MyHttpParameters("ignoreConflict", "true"));
        }

        String url = "https://web.app.example/app/teacher/classtimeschedule/ajax/update?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestMove.requestString(url);
    }

    private void httpRequestClockInLog(String token,
                                       String teacherId,
                                       List<MyHttpParameters> list) {
        // Token and teacher id are placed before the per-student parameters built in clockInLog.
        List<MyHttpParameters> arr = new ArrayList<>();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));

        for (int i = 0; i < list.size(); i++) {
            arr.add(list.get(i));
        }

        String url = "https://web.app.example/app/teacher/clockinlog/ajax/add?" + MyHttpParameters.parameterstoString(arr);
        mHttpRequestClockInLog.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String responseString) {
        // The progress dialog is closed for either reply, and the reply is then routed by which
        // request object produced it.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (httpRequest.equals(mHttpRequestMove)) {
            parserMove(responseString);

        } else if (httpRequest.equals(mHttpRequestClockInLog)) {
            parserClockInLog(responseString);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure the base class handles the error and only the progress dialog is closed here;
        // rows and mTransferData stay as they were, so the user can submit again.
        super.onStringFailWithError(httpRequest);
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    public void parserMove(String str) {
        try {
            // A null result from mJsonParser.error ends handling here with no further action.
            JSONObject jsonObj = mJsonParser.error(str);
            if (jsonObj == null) {
                return;
            }

            // Error 0 takes the first value of the first inner array as the new schedule id, so
            // data [[812]] sets id 812; an empty inner array keeps the old id. The attendance
            // request then follows with the type stored by submit. Codes other than 0 and 11001
            // get no handling here.
            int error = jsonObj.getInt("error");
            if (error == 0) {
                JSONArray data = jsonObj.getJSONArray("data");
                JSONArray nData = data.getJSONArray(0);
                if (nData.length() > 0) {
                    int newClassTimeScheduleId = nData.getInt(0);
                    mTransferData.id = newClassTimeScheduleId;
                }
                clockInLog(mClockInType);
            } else if (error == 11001) {
                // 冲突
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // Shows the server's message; confirming calls submit again with ignoreConflict
                // true, which rebuilds the move from the current rows and sends it without the
                // confirmation dialog.
                dialog.setTitle("提示");
                dialog.setMessage(jsonObj.getString("msg"));
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit(mClockInType, true);
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parserClockInLog(String str) {
        try {
            JSONObject jsonObj = mJsonParser.error(str);
            if (jsonObj == null) {
                return;
            }

            // Any reply that passes mJsonParser.error counts as success: a toast, RESULT_OK, and
            // ScheduleClassActivity brought to the front while this screen finishes.
            Toast toast = Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0); //显示位置
            toast.show();

            Intent intent = new Intent(this, ScheduleClassActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.setResult(Activity.RESULT_OK);
            startActivity(intent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
