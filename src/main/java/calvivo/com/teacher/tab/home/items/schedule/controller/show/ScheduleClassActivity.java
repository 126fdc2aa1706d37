/*
 * Shows the details of one scheduled lesson from a teacher's timetable, built from the
 * TransferData passed in the launching Intent. onCreate picks the navigation bar colour and fills
 * a ListView of Cell rows through CustomAdapter. It also decides which action buttons stay in one
 * of two bottom bars and starts loading: a class lesson fetches its student roster first and that
 * parser then fetches the teacher list, while a one-to-one lesson fetches the teacher list
 * directly. The parsers add student rows, hide the roll-call button when needed and fill in the
 * teacher names. Buttons open child screens, and any child returning RESULT_OK closes this screen
 * with RESULT_OK.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import calvivo.com.teacher.tab.home.items.rollcall.controller.callleave.CallLeaveReasonActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleAddClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleAddSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleSelectTransferActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.delete.ScheduleDeleteClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.delete.ScheduleDeleteSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.rollcall.ScheduleRollCallActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.SelectCell;
import calvivo.com.teacher.tab.home.items.schedule.model.TeacherInfo;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferMove;

public class ScheduleClassActivity extends MyAppCompatActivity implements View.OnClickListener {
    /**
     * Navigation bar colours chosen in onCreate by lesson state; kCOLOR5 marks a trial
     * (listen-test) lesson, kCOLOR3 a lesson the student is on leave for, kCOLOR4 a lesson with
     * validWeek set, and kCOLOR1 or kCOLOR2 a one-to-one or class lesson.
     */
    static final int kCOLOR1 = -9415699;
    static final int kCOLOR2 = -11358464;
    static final int kCOLOR3 = -50588;
    static final int kCOLOR4 = -30196;
    static final int kCOLOR5 = -16726832;

    private ListView mListView;
    private ImageView mImageView_Substitute;
    private ImageView mImageView_Repair;
    private LinearLayout mLinearLayoutBottomBar;
    private Button mBtnRollCall;
    private Button mBtnAdd;
    private Button mBtnMove;
    private Button mBtnTransfer;
    private Button mBtnLeave;
    private Button mBtnDelete;

    /**
     * Second bottom bar with four buttons; the Schedule button there opens a popup that offers
     * add, move and delete. It is shown instead of the first bar when more than five actions would
     * be needed.
     */
    private LinearLayout mLinearLayoutBottomBar2;
    private Button mBtnRollCall2;
    private Button mBtnTransfer2;
    private Button mBtnLeave2;
    private Button mBtnSchedule2;

    private CustomAdapter mCustomAdapter;
    /**
     * The lesson being shown, read from the "TransferData" extra; nearly every method reads it,
     * and it is handed on unchanged to several child screens.
     */
    private TransferData mTransferData;
    /**
     * The three request objects are kept apart so that onStringFinishLoading can tell by identity
     * which response arrived and pick the matching parser.
     */
    private MyHttpRequest mHttpRequest;
    private MyHttpRequest mHttpRequestListAllTeacher;

    /**
     * Roster rows from the class-detail response, each a HashMap of string values; read by
     * clickLeave and passed to the roll-call screen. It stays empty for one-to-one and trial
     * lessons.
     */
    private List mListAllStudentArr;
    /**
     * TeacherInfo objects from the teacher-list response, used to resolve teacher ids to names and
     * passed to the roll-call, add and move screens.
     */
    private List mListAllTeacherArr;

    private ProgressDialog mProgressDialog;
    private PopupWindow mPopupWindow;

    /**
     * Request code that onRequestPermissionsResult matches to know the CALL_PHONE prompt came from
     * callPhone.
     */
    private final int kMY_PERMISSIONS_REQUEST_CALL_PHONE = 273;
    /**
     * Number waiting to be dialled; it is kept because the permission result arrives in a separate
     * callback that has no access to the original argument.
     */
    private String mCallPhone;

    /**
     * Adapter row index and new status applied to that row when a trial-status update succeeds in
     * parserListenTestStatus.
     */
    private int mStudentListenTestPosition = 0;
    private int mStudentListenTestStatus = 0;
    private MyHttpRequest mHttpRequestListenTestStatus;
    /**
     * Set once a trial-status update succeeds; goBack then reports RESULT_OK instead of
     * RESULT_CANCELED so the timetable knows something changed.
     */
    private boolean mIsStudentListenTestStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_class);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText("课程信息");

        Intent intent = getIntent();
        // The screen depends on this extra; the colour choice below reads it before the null check
        // further down.
        mTransferData = (TransferData)intent.getSerializableExtra("TransferData");

        // 背景
        int colorType = kCOLOR1;
        // Colour priority for normal lessons: leave first, then validWeek != -1, then lesson type
        // (classType 1 versus anything else). Example: a one-to-one lesson with
        // studentOffworkStatus "1" gets kCOLOR3 even if validWeek is set.
        if (!mTransferData.isListenTest) {
            boolean studentOffworkStatus = mTransferData.studentOffworkStatus!=null&&mTransferData.studentOffworkStatus.equals("1")?true:false;
            // 请假
            if (studentOffworkStatus) {
                colorType = kCOLOR3;
            } else {
                if (mTransferData.validWeek != -1) {
                    colorType = kCOLOR4;
                } else {
                    if (mTransferData.classType == 1) {
                        colorType = kCOLOR1;
                    } else {
                        colorType = kCOLOR2;
                    }
                }
            }
        } else {
            colorType = kCOLOR5;
        }
        super.setNavigationBarColor(colorType);

        mListView = (ListView)findViewById(R.id.listView);

        mImageView_Substitute= (ImageView)findViewById(R.id.imageView_Substitute);
        mImageView_Repair = (ImageView)findViewById(R.id.imageView_Repair);

        // First bottom bar holding up to six buttons; buttons not allowed for this lesson are
        // removed from the layout, not just hidden, so the remaining ones take up the space.
        mLinearLayoutBottomBar = (LinearLayout)findViewById(R.id.linearLayout_button);
        mBtnRollCall = (Button)findViewById(R.id.btnRollCall);
        mBtnAdd = (Button)findViewById(R.id.btnAdd);
        mBtnMove = (Button)findViewById(R.id.btnMove);
        mBtnTransfer = (Button)findViewById(R.id.btnTransfer);
        mBtnLeave = (Button)findViewById(R.id.btnLeave);
        mBtnDelete = (Button)findViewById(R.id.btnDelete);

        mBtnRollCall.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnMove.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        mBtnLeave.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        // The second bar has no Add, Move or Delete buttons of its own; those actions are reached
        // through mBtnSchedule2 and clickSchedule.
        mLinearLayoutBottomBar2 = (LinearLayout)findViewById(R.id.linearLayout_button2);
        mBtnRollCall2 = (Button)findViewById(R.id.btnRollCall2);
        mBtnTransfer2 = (Button)findViewById(R.id.btnTransfer2);
        mBtnLeave2 = (Button)findViewById(R.id.btnLeave2);
        mBtnSchedule2 = (Button)findViewById(R.id.btnSchedule2);

        mBtnRollCall2.setOnClickListener(this);
        mBtnTransfer2.setOnClickListener(this);
        mBtnLeave2.setOnClickListener(this);
        mBtnSchedule2.setOnClickListener(this);

        // ArrayList<HashMap>
        mListAllStudentArr = new ArrayList<HashMap>();
        mListAllTeacherArr = new ArrayList<TeacherInfo>();

        // Each MyHttpRequest is created with this activity, which receives its results through
        // onStringFinishLoading or onStringFailWithError.
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequestListAllTeacher = new MyHttpRequest(this);
        mHttpRequestListenTestStatus = new MyHttpRequest(this);

        mProgressDialog = GlobalCode.newProgressDialog(this);

        // 今天零点
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Today's midnight is built by formatting the current date as yyyy-MM-dd, appending "
        // 00:00:00" and parsing it back. The result is compared with the lesson start below to
        // decide expiry; if parsing fails, todayDate stays null and nothing counts as expired.
        String dateString = simpleDateFormat.format(new java.util.Date());;
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date todayDate = null;
        try {
            todayDate = format2.parse(dateString+" 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (mTransferData != null) {
            if (!mTransferData.isListenTest) {
                // classTag 0 is a regular lesson, which shows the substitute badge when
                // substituteTeacher is 1; any other tag shows the repair badge instead.
                if (mTransferData.classTag == 0) {
                    if (mTransferData.substituteTeacher == 1) {
                        mImageView_Substitute.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImageView_Repair.setVisibility(View.VISIBLE);
                }
                // List
                List<Cell> arr = new ArrayList<Cell>();
                // The header row shows the subject name for a one-to-one lesson (classType 1) and
                // the class name otherwise; Cell.mClassType later picks which coloured bar the
                // header shows.
                switch(mTransferData.classType) {
                    case 1:
                        arr.add(new Cell(mTransferData.classType, mTransferData.subjectName));
                        break;
                    default:
                        arr.add(new Cell(mTransferData.classType, mTransferData.className));
                        break;
                }
                // The rows are added in display order; parserListAllTeacher later finds the
                // teacher rows by their icon id, so the icon ids double as row keys.
                arr.add(new Cell(R.mipmap.icon9, "所属机构", GlobalCode.companyName));

                if (mTransferData.classType == 1) {
                    arr.add(new Cell(R.mipmap.icon15, "学员姓名", mTransferData.studentName));
                }
                if (mTransferData.classTag == 0) {
                    arr.add(new Cell(R.mipmap.icon11, "课程级别", mTransferData.subjectLevelName));
                }
                // One-to-one lessons show remaining hours and phone, with "--" when the value is
                // null. The phone row uses icon44, which getView turns into a tappable, underlined
                // number.
                if (mTransferData.classType == 1) {
                    String leftCount = "--";
                    if (mTransferData.studentClassLeftCount != null) {
                        leftCount = "" + mTransferData.studentClassLeftCount;
                    }
                    arr.add(new Cell(R.mipmap.icon12, "剩余课时", leftCount));

                    String studentPhone = "--";
                    if (mTransferData.studentPhone != null) {
                        studentPhone = mTransferData.studentPhone;
                    }
                    arr.add(new Cell(R.mipmap.icon44, "联系电话", studentPhone));
                    arr.add(new Cell(Cell.typeSpace));
                }

                // weekDay 0 and 7 both map to Sunday, so either numbering convention works; a
                // value outside 0..7 leaves the day text empty and only the time range is shown.
                String classTimeText = "";
                switch (mTransferData.weekDay) {
                    case 0: case 7:
                        classTimeText = "星期日";
                        break;
                    case 1:
                        classTimeText = "星期一";
                        break;
                    case 2:
                        classTimeText = "星期二";
                        break;
                    case 3:
                        classTimeText = "星期三";
                        break;
                    case 4:
                        classTimeText = "星期四";
                        break;
                    case 5:
                        classTimeText = "星期五";
                        break;
                    case 6:
                        classTimeText = "星期六";
                        break;
                }
                // classStartTime and classEndTime are HH:mm:ss strings cut to HH:mm by
                // getFormatDate, e.g. "09:00:00" and "10:30:00" give "/ 09:00~10:30".
                classTimeText += "/ " + getFormatDate(mTransferData.classStartTime, "HH:mm") +"~"+ getFormatDate(mTransferData.classEndTime, "HH:mm");
                arr.add(new Cell(R.mipmap.icon13, "上课时间", classTimeText));

                // A null room name means the lesson has no fixed room and is shown with the "no
                // restriction" label.
                if (mTransferData.classRoomName == null) {
                    arr.add(new Cell(R.mipmap.icon14, "上课教室", "不限制"));
                } else {
                    arr.add(new Cell(R.mipmap.icon14, "上课教室", mTransferData.classRoomName));
                }
                // For a one-to-one lesson, isAttendance ends up true only when there is no makeup
                // lesson, no leave and no clock-in record; in every other case the roll-call and
                // leave buttons are removed.
                if (mTransferData.classType == 1) {
                    String attendance = null;
                    // 是否还可考勤、请假
                    boolean isAttendance = false;
                    // A scheduled makeup lesson takes precedence over leave and clock-in state.
                    // Its start and end timestamps become a date line and an HH:mm~HH:mm line,
                    // e.g. "2020-05-01 14:00:00" and "2020-05-01 15:00:00" give "2020-05-01" and
                    // "14:00~15:00".
                    if (mTransferData.missReAddClassTimeScheduleId != null) {
                        String missReAddStartTimeStr = GlobalCode.formatDate(mTransferData.missReAddStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                        String missReAddStartTimeStr2 = GlobalCode.formatDate(mTransferData.missReAddStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                        String missReAddEndTimeStr2 = GlobalCode.formatDate(mTransferData.missReAddEndTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");

                        attendance = "补课时间\n"+missReAddStartTimeStr+"\n"+missReAddStartTimeStr2+"~"+missReAddEndTimeStr2;
                        isAttendance = false;
                    } else {
                        // Leave is recognised only by the exact string "1"; null or any other
                        // value means not on leave.
                        boolean studentOffworkStatus = mTransferData.studentOffworkStatus!=null&&mTransferData.studentOffworkStatus.equals("1")?true:false;
                        if (studentOffworkStatus) {
                            attendance = "已请假";
                            isAttendance = false;
                        } else {
                            // A positive clockInCount means the student was already processed:
                            // clockInType "1" reads as absent and anything else as attended.
                            if (mTransferData.clockInCount > 0) {
                                isAttendance = false;
                                if (mTransferData.clockInType != null && mTransferData.clockInType.equals("1")) {
                                    // 旷课
                                    attendance = "旷课";
                                } else {
                                    attendance = "已考勤";
                                }
                            } else {
                                attendance = "未考勤";
                                isAttendance = true;
                            }
                        }
                    }

                    // Both conditions test the same flag, so roll call and leave are offered or
                    // removed together for a one-to-one lesson.
                    if (!isAttendance) {
                        mBtnRollCall.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar.removeView(mBtnRollCall);
                    }
                    if (!isAttendance) {
                        mBtnLeave.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar.removeView(mBtnLeave);
                    }
                    arr.add(new Cell(R.mipmap.icon100, "考勤情况", attendance));
                }
                // Teacher rows start as "--" placeholders and are overwritten by
                // parserListAllTeacher once the teacher list has loaded.
                arr.add(new Cell(R.mipmap.icon10, "主教老师", "--"));
                arr.add(new Cell(R.mipmap.icon69, "助教老师", "--"));
                mCustomAdapter = new CustomAdapter(this, arr);
                mListView.setAdapter(mCustomAdapter);
                // A class lesson (classType 0) loads the roster first, and its parser then
                // requests the teacher list; other lesson types skip straight to the teacher list.
                // Both paths show the progress dialog until a response arrives.
                if (mTransferData.classType == 0) {
                    httpRequest(GlobalCode.username,
                            GlobalCode.token,       // token
                            GlobalCode.teacherID,   // 老师ID
                            mTransferData.classId+"",      // classId
                            mTransferData.id+""); // classTimeScheduleId
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                } else {
                    httpRequestListAllTeacher(GlobalCode.username,
                            GlobalCode.token,       // token
                            GlobalCode.teacherID); // 老师ID
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            } else {
                // 试听的课
                // List
                List<Cell> arr = new ArrayList<Cell>();
                // Trial lessons get a shorter list with no institution, attendance or teacher
                // rows, and no network request is started for them here.
                arr.add(new Cell(mTransferData.classType, mTransferData.subjectName));

                String classTimeText = "";
                switch (mTransferData.weekDay) {
                    case 0: case 7:
                    classTimeText = "星期日";
                    break;
                    case 1:
                        classTimeText = "星期一";
                        break;
                    case 2:
                        classTimeText = "星期二";
                        break;
                    case 3:
                        classTimeText = "星期三";
                        break;
                    case 4:
                        classTimeText = "星期四";
                        break;
                    case 5:
                        classTimeText = "星期五";
                        break;
                    case 6:
                        classTimeText = "星期六";
                        break;
                }
                classTimeText += "/ " + getFormatDate(mTransferData.classStartTime, "HH:mm") +"~"+ getFormatDate(mTransferData.classEndTime, "HH:mm");
                arr.add(new Cell(R.mipmap.icon13, "上课时间", classTimeText));

                if (mTransferData.classRoomName == null) {
                    arr.add(new Cell(R.mipmap.icon14, "上课教室", "不限制"));
                } else {
                    arr.add(new Cell(R.mipmap.icon14, "上课教室", mTransferData.classRoomName));
                }
                // 试听学员
                if (mTransferData.consultList != null && mTransferData.consultList.size() > 0) {
                    // Heading and column-title rows are added only when at least one trial student
                    // exists, so an empty consultList shows no student section.
                    arr.add(new Cell(Cell.typeListenTestStudentHeading));
                    arr.add(new Cell(Cell.typeListenTestStudentTitle));
                    // 姓名 手机号 状态 studentListenTestId status
                    for (Object o : mTransferData.consultList) {
                        // Each consultList entry is a Map; mapToInt falls back to 0 for a missing
                        // id or status, and status 0 is shown as waiting.
                        Map map = (Map) o;
                        int studentListenTestId = GlobalCode.mapToInt(map, "studentListenTestId", 0);   // studentListenTestId
                        String consultName = (String)map.get("consultName");    // 姓名
                        String mobilePhone = (String)map.get("mobilePhone");    // 手机号
                        int status = GlobalCode.mapToInt(map, "status", 0);     // status(1已听课，2失约，其他待听课)
                        arr.add(new Cell(studentListenTestId, consultName, mobilePhone, status));
                    }
                }
                mCustomAdapter = new CustomAdapter(this, arr);
                mListView.setAdapter(mCustomAdapter);
            }

            // Button layout for normal lessons. Class lessons restyle four buttons and count the
            // actions left to choose a bar; other lesson types drop the substitute button and use
            // the first bar.
            if (!mTransferData.isListenTest) {
                if (mTransferData.classType == 0) {
                    mBtnRollCall.setBackgroundResource(R.drawable.schedule_btn_background_class);
                    mBtnAdd.setBackgroundResource(R.drawable.schedule_btn_background_class);
                    mBtnMove.setBackgroundResource(R.drawable.schedule_btn_background_class);
                    mBtnTransfer.setBackgroundResource(R.drawable.schedule_btn_background_class);
                    // num counts the actions still available, starting from all six. Example:
                    // classTag 0 with leave allowed keeps 6 and uses the second bar; classTag 1
                    // drops Add and Transfer to 4, and disallowed leave brings it to 3, which fits
                    // the first bar.
                    int num = 6;

                    // classTag 1 (the repair-marked lesson type) cannot be added to or
                    // substituted.
                    if (mTransferData.classTag == 1) {
                        mBtnAdd.setVisibility(View.INVISIBLE);
                        mBtnTransfer.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar.removeView(mBtnAdd);
                        mLinearLayoutBottomBar.removeView(mBtnTransfer);
                        num = 4;
                    }

                    // startTime is expected as yyyy-MM-dd HH:mm:ss; if parsing fails, startDate
                    // stays null and the lesson is treated as not expired.
                    Date startDate = null;
                    try {
                        startDate = format2.parse(mTransferData.startTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // 过期
                    boolean isExpired = todayDate != null && startDate != null && startDate.before(todayDate);

                    // 过期不能请假，教师APP是否含有可添加学员请假功能 teacherAppCanAddStudentOffwork
                    if (mTransferData.classTag==1||GlobalCode.teacherAppCanAddStudentOffwork==0||isExpired) {
                        // Leave is removed from both bars when the lesson is classTag 1, when the
                        // teacher app has leave entry turned off, or when the lesson started
                        // before today's midnight, e.g. yesterday's lesson but not one earlier
                        // today.
                        mBtnLeave.setVisibility(View.INVISIBLE);
                        mBtnLeave2.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar.removeView(mBtnLeave);
                        mLinearLayoutBottomBar2.removeView(mBtnLeave2);
                        num--;
                    }
                    // A bar holds at most five buttons; six actions need the second bar with its
                    // popup menu.
                    if (num <= 5) {
                        mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                        mLinearLayoutBottomBar2.setVisibility(View.INVISIBLE);
                    } else {
                        mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-class lessons never offer a substitute teacher and always use the first
                    // bar.
                    mBtnTransfer.setVisibility(View.INVISIBLE);
                    mLinearLayoutBottomBar.removeView(mBtnTransfer);
                    mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                    mLinearLayoutBottomBar2.setVisibility(View.INVISIBLE);
                    Date startDate = null;
                    try {
                        startDate = format2.parse(mTransferData.startTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // 过期
                    boolean isExpired = todayDate != null && startDate != null && startDate.before(todayDate);

                    // 过期不能请假，教师APP是否含有可添加学员请假功能 teacherAppCanAddStudentOffwork
                    if (GlobalCode.teacherAppCanAddStudentOffwork==0||isExpired) {
                        // The same expiry and leave-setting rule as for class lessons, minus the
                        // classTag check.
                        mBtnLeave.setVisibility(View.INVISIBLE);
                        mLinearLayoutBottomBar.removeView(mBtnLeave);
                    }
                }
            }

            // Both bars are hidden and their height set to zero when the signed-in teacher is not
            // this lesson's teacher, when schedule editing is disabled for the app, or when the
            // lesson is a trial; setting the height to zero lets the list use the freed space.
            if (GlobalCode.teacherID != null &&
                    (Integer.parseInt(GlobalCode.teacherID)!=mTransferData.teacherId || // 本人
                    GlobalCode.teacherAppCanUpdateClassTime==0 || mTransferData.isListenTest)) {   // 教师APP中是否含有可调代课功能
                mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLinearLayoutBottomBar.getLayoutParams();
                layoutParams.height = 0;
                mLinearLayoutBottomBar.setLayoutParams(layoutParams);

                mLinearLayoutBottomBar2.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)mLinearLayoutBottomBar2.getLayoutParams();
                layoutParams2.height = 0;
                mLinearLayoutBottomBar2.setLayoutParams(layoutParams2);
            }
        }

        GlobalCode.print("ScheduleClassActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ScheduleClassActivity onDestroy");
        // Pending requests are cancelled so no response callback reaches a destroyed activity.
        mHttpRequest.requestCancel();
        mHttpRequestListAllTeacher.requestCancel();
        mHttpRequestListenTestStatus.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    // 返回方法
    @Override
    public void goBack() {
        // Returns to the existing timetable screen by reordering it to the front instead of
        // creating a new one, then finishes this screen.
        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The result tells the timetable whether a trial-student status changed while this screen
        // was open.
        if (!mIsStudentListenTestStatus) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        startActivity(intent);
        finish();
    }

    // HTTP
    private void httpRequest(String userName, String token, String teacherId, String classId, String classTimeScheduleId) {
        // Builds a GET query from the token, teacher id, class id and schedule id; the response
        // lists the class roster with attendance state and is handled by parserListAllStudent.
        // userName is not sent.
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("classId", classId));
        parameters.add(new MyHttpParameters("classTimeScheduleId", classTimeScheduleId));

        String urlstring = "https://web.school-app.example/app/teacher/ajax/listschedulegroupcoursedetail?"
                +MyHttpParameters.parameterstoString(parameters);
        mHttpRequest.requestString(urlstring);
    }

    // HTTP 列出老师数据
    private void httpRequestListAllTeacher(String userName, String token, String teacherId) {
        // Requests every teacher visible to this teacher; the response is handled by
        // parserListAllTeacher.
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));

        String urlstring = "https://web.school-app.example/app/teacher/ajax/listall?"
                +MyHttpParameters.parameterstoString(parameters);
        mHttpRequestListAllTeacher.requestString(urlstring);
    }

    // HTTP 改变试听状态
    private void httpRequestListenTestStatus(String userName, String token, String teacherId, int id, int status) {
        // Sends the new status for one trial student, identified by id; the response is handled by
        // parserListenTestStatus.
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("id", id+""));
        parameters.add(new MyHttpParameters("status", status+""));

        String urlstring = "https://web.school-app.example/app/teacher/consult/ajax/updatelistenteststatus?"
                +MyHttpParameters.parameterstoString(parameters);
        mHttpRequestListenTestStatus.requestString(urlstring);
    }

    // Interface(MyHttpRequest)
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String jsonResultString) {
        // The progress dialog is closed before parsing; parserListAllStudent may reopen it for the
        // chained teacher request.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Routing is by which request object finished, so each response goes to exactly one
        // parser.
        if (request.equals(mHttpRequest)) {
            parserListAllStudent(jsonResultString);
        } else if (request.equals(mHttpRequestListAllTeacher)) {
            parserListAllTeacher(jsonResultString);
        } else if (request.equals(mHttpRequestListenTestStatus)) {
            parserListenTestStatus(jsonResultString);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // On failure the dialog is closed and nothing else changes, so the teacher rows keep their
        // "--" placeholders.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    // 解析数据(学员出勤数据)
    private void parserListAllStudent(String jsonResultString) {
        try {
            // mJsonParser.error returns the root object when the response is usable, or null; on
            // null nothing is parsed and the teacher-list request is not chained.
            JSONObject jsonRootObject = mJsonParser.error(jsonResultString);
            if (jsonRootObject != null) {
                // 返回 List Map
                JSONArray dataArr = jsonRootObject.getJSONArray("data");

                if (dataArr.length() > 0) {
                    mListAllStudentArr.clear();

                    // The roster is the first element of "data", itself an array of student
                    // objects; later elements are ignored.
                    JSONArray arr = dataArr.getJSONArray(0);    // result

                    for (int i=0; i<arr.length(); i++) {
                        JSONObject jsonObject = arr.getJSONObject(i);
                        Map<String, String> parsedData = new HashMap<>();

                        // 返回所有键的 collection
                        Iterator<String> keys = jsonObject.keys();

                        // Every field of a student object is flattened into a string map, so later
                        // code reads numbers such as "check" as strings and parses them.
                        while(keys.hasNext()){
                            String key = keys.next();
                            String output = GlobalCode.jsonGetString(jsonObject, key, null);

                            //  加入到数据列
                            parsedData.put(key, output);
                        }
                        mListAllStudentArr.add(parsedData);
                    }

                    // 建立
                    if (mListAllStudentArr.size() > 0) {
                        List<Cell> arr2 = new ArrayList<Cell>();
                        // Heading
                        arr2.add(new Cell(Cell.typeStudentHeading));
                        // Counters for the roll-call decision: postStatus counts students neither
                        // on leave nor given a makeup, checkCount counts students already checked
                        // in, checkReAddClass counts students with a makeup.
                        int postStatus = 0;         // 未请假且无补课
                        int checkCount = 0;         // 已签到
                        int checkReAddClass = 0;    // 补课时间
                        for (Object o : mListAllStudentArr) {
                            Map map = (Map)o;

                            String studentName = (String)map.get("studentName");
                            String leftCount = (String)map.get("leftCount");
                            String studentPhone = (String)map.get("studentPhone");
                            String classTimeScheduleTmp = (String)map.get("classTimeScheduleTmp");
                            String studentOffworkStatus = (String)map.get("studentOffworkStatus");
                            String clockInType = (String)map.get("clockInType");
                            String missReAddStartTime = (String)map.get("missReAddStartTime");
                            String missReAddEndTime = (String)map.get("missReAddEndTime");

                            Cell cell = new Cell(studentName, leftCount, studentPhone, classTimeScheduleTmp,
                                    studentOffworkStatus, clockInType, missReAddStartTime, missReAddEndTime);
                            // 本课是否已考勤(如果没考勤，显示"考勤"，否则无考勤按钮)
                            boolean studentOffworkStatus2 = studentOffworkStatus!=null&&studentOffworkStatus.equals("1")?true:false;
                            String missReAddClassTimeScheduleId =(String) map.get("missReAddClassTimeScheduleId");
                            if (!studentOffworkStatus2 &&
                                    missReAddClassTimeScheduleId==null) {
                                postStatus++;
                            }

                            // "check" is expected to be present and numeric for every student; any
                            // non-zero value counts as checked in.
                            int check = Integer.parseInt((String)map.get("check"));
                            if (check != 0) {
                                checkCount++;
                            }
                            if (missReAddClassTimeScheduleId != null) {
                                checkReAddClass++;
                            }

                            arr2.add(cell);
                        }

                        // 有人已签到、无可考勤学员或有补课时，隐藏考勤按钮
                        if (checkCount > 0 ||
                                postStatus <= 0 ||
                                checkReAddClass > 0) {
                            // Roll call is removed if anyone is checked in, if nobody is left to
                            // check, or if anyone has a makeup. Example: students on leave, with a
                            // makeup and plain unchecked give postStatus 1 and checkReAddClass 1,
                            // so it is removed. One button fewer fits the first bar, hence the
                            // switch.
                            mBtnRollCall.setVisibility(View.INVISIBLE);
                            mLinearLayoutBottomBar.removeView(mBtnRollCall);
                            mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                            mLinearLayoutBottomBar2.setVisibility(View.INVISIBLE);
                        }

                        // Student rows are appended after the lesson rows built in onCreate, which
                        // puts them below the teacher placeholders.
                        mCustomAdapter.mData.addAll(arr2);
                        mCustomAdapter.notifyDataSetChanged();
                    }
                }

                // 第二步查看所有老师
                httpRequestListAllTeacher(GlobalCode.username,
                        GlobalCode.token,       // token
                        GlobalCode.teacherID); // 老师ID
                // The teacher-list request is chained only after a usable roster response, so the
                // main and assistant teacher rows fill in after the roster.
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析数据(老师)
    private void parserListAllTeacher(String jsonResultString) {
        // The response holds its list under data[0].data; each element has a "teacherInfo" object
        // and an optional "teacherSubjectLevel" array, which is passed as null when absent.
        TeacherInfo teacherInfo = null;

        try {
            JSONObject jsonRootObject = mJsonParser.error(jsonResultString);
            if (jsonRootObject != null) {
                // 返回 List Map
                JSONArray dataArr = jsonRootObject.getJSONArray("data");

                if (dataArr.length() > 0) {
                    // The teacher list is cleared only when fresh data arrived, so an empty or
                    // invalid response keeps the previous list.
                    JSONObject jsonObject = dataArr.getJSONObject(0);
                    // Clear
                    mListAllTeacherArr.clear();

                    // data
                    JSONArray dataArr2 = jsonObject.getJSONArray("data");

                    for (int i = 0; i < dataArr2.length(); i++) {
                        JSONObject object = dataArr2.getJSONObject(i);
                        JSONObject teacherObject = object.getJSONObject("teacherInfo");
                        JSONArray teacherSubjectLevelArr = null;
                        if (!object.isNull("teacherSubjectLevel")) {
                            teacherSubjectLevelArr = object.getJSONArray("teacherSubjectLevel");
                        }
                        // 解析
                        teacherInfo = new TeacherInfo(teacherObject, teacherSubjectLevelArr);
                        mListAllTeacherArr.add(teacherInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 寻找身份
        Cell teacherAssistantCell = null;

        // The main-teacher row is found by its icon id; an id missing from the list yields an
        // empty name.
        for (Cell cell : mCustomAdapter.mData) {
            if (cell.mType == Cell.type2) {
                if (cell.mResID == R.mipmap.icon10) {
                    // 主教
                    cell.mContent = getTeacherName(mTransferData.teacherId, mListAllTeacherArr);
                    break;
                }
            }
        }

        // Finds the assistant row the same way; it stays "--" when there are no assistant ids.
        for (Cell cell : mCustomAdapter.mData) {
            if (cell.mType == Cell.type2) {
                if (cell.mResID == R.mipmap.icon69) {
                    // 助教
                    teacherAssistantCell = cell;
                    break;
                }
            }
        }

        if (teacherAssistantCell != null) {
            if (mTransferData.assistantTeacherIds != null) {
                // 助教
                List teacherNameList = new ArrayList<String>();
                // Assistant ids are strings parsed to int and joined with commas, e.g. ids "3" and
                // "7" for teachers A and B show "A,B"; an id not found contributes an empty name.
                for (Object o : mTransferData.assistantTeacherIds) {
                    String teacherId = (String)o;
                    String teacherName = getTeacherName(Integer.parseInt(teacherId),mListAllTeacherArr);
                    teacherNameList.add(teacherName);
                }
                // 数据
                if (teacherNameList.size() > 0) {
                    teacherAssistantCell.mContent = TextUtils.join(",", teacherNameList);
                }
            }
        }

        // Runs even after a parse failure, so the rows show whatever the teacher list holds at
        // this point.
        mCustomAdapter.notifyDataSetChanged();
    }

    // 解析试听状态数据
    private void parserListenTestStatus(String jsonResultString) {
        try {
            JSONObject jsonRootObject = mJsonParser.error(jsonResultString);
            if (jsonRootObject != null) {
                // Only error 0 counts as success; on any other code the row and the result flag
                // stay as they were.
                int error = jsonRootObject.getInt("error");
                if (error == 0) {
                    mIsStudentListenTestStatus = true;
                    // 变试听学员状态
                    if (mStudentListenTestPosition < mCustomAdapter.mData.size()) {
                        Cell cell = mCustomAdapter.mData.get(mStudentListenTestPosition);
                        cell.mStatus = mStudentListenTestStatus;
                        mCustomAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 得到老师名字
    private String getTeacherName(int teacherId, List teacherList) {
        // Linear search that returns the first matching teacher's name, or "" when no teacher has
        // that id.
        String name = "";
        for (Object o : teacherList) {
            TeacherInfo teacherInfo = (TeacherInfo)o;
            if (teacherId == teacherInfo.id) {
                name = teacherInfo.name;
                break;
            }
        }
        return name;
    }

    // 得到格式日期
    private String getFormatDate(String dateString, String formatDate) {
        // Parses an HH:mm:ss time and reformats it with the given pattern, e.g. "14:05:30" with
        // "HH:mm" gives "14:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate);
        return dateFormat.format(date);
    }

    // 显示 ListView Cell
    private class Cell {
        /**
         * Row kinds for the adapter; the nine values 0 to 8 are what getItemViewType returns and
         * must stay below getViewTypeCount.
         */
        static final int type1 = 0;
        static final int type2 = 1;
        static final int typeSpace = 2;
        static final int typeStudentHeading = 3;
        static final int typeStudentCell1 = 4;
        static final int typeStudentCell2 = 5;
        static final int typeListenTestStudentHeading = 6;
        static final int typeListenTestStudentTitle = 7;
        static final int typeListenTestStudentCell = 8;

        /**
         * Which fields are meaningful depends on mType, set by the constructor used; the others
         * keep their default values.
         */
        public int mType;
        // type == 0
        public int mClassType;
        public String mTitle;
        // type == 1
        public int mResID;
        public String mContent;

        // type == 4
        // 学员名字，剩余课时，联系电话，状态(已考勤，未考勤)
        public String mStudentName;
        public String mLeftCount;
        public String mStudentPhone;

        public String mClassTimeScheduleTmp;
        public String mStudentOffworkStatus;
        public String clockInType;

        // type == 5
        public String missReAddStartTime;
        public String missReAddEndTime;

        // type == 8
        public int mStudentListenTestId;
        public int mStatus;

        /**
         * Header row: title plus lesson type, which picks the header bar image.
         */
        public Cell(int classType, String title) {
            this.mClassType = classType;
            this.mTitle = title;
            mType = type1;
        }

        /**
         * Icon, label and value row; mResID also identifies special rows such as the phone and
         * teacher rows.
         */
        public Cell(int resID, String title, String content) {
            this.mResID = resID;
            this.mTitle = title;
            this.mContent = content;
            mType = type2;
        }

        /**
         * Rows with no data of their own, such as the spacer and headings.
         */
        public Cell(int type) {
            this.mType = type;
        }

        public Cell(String studentName, String leftCount, String phone, String classTimeScheduleTmp,
                    String studentOffworkStatus, String clockInType, String missReAddStartTime, String missReAddEndTime) {
            // A roster student becomes a makeup row (typeStudentCell2) only when both makeup start
            // and end are present; otherwise it is a plain attendance row.
            if (missReAddStartTime != null & missReAddEndTime != null) {
                mType = typeStudentCell2;
            } else {
                mType = typeStudentCell1;
            }

            this.mStudentName = studentName;
            this.mLeftCount = leftCount;
            this.mStudentPhone = phone;
            this.mClassTimeScheduleTmp = classTimeScheduleTmp;
            this.mStudentOffworkStatus = studentOffworkStatus;
            this.clockInType = clockInType;
            this.missReAddStartTime = missReAddStartTime;
            this.missReAddEndTime = missReAddEndTime;
        }

        /**
         * Trial student row; mStatus 1 is attended, 2 is missed, anything else waiting.
         */
        public Cell(int studentListenTestId, String studentName, String phone, int status) {
            mType = typeListenTestStudentCell;
            this.mStudentListenTestId = studentListenTestId;
            this.mStudentName = studentName;
            this.mStudentPhone = phone;
            this.mStatus = status;
        }
    }

    // 列表 CustomAdapter
    private class CustomAdapter extends BaseAdapter implements View.OnClickListener  {

        /**
         * Adapter over the Cell list; the activity appends to mData directly and then calls
         * notifyDataSetChanged, so the list is shared, not copied.
         */
        private LayoutInflater mInflater = null;
        /**
         * Public so that the activity's parsers can append rows and edit cells in place.
         */
        public List<Cell> mData = null;
        private Context mContext = null;

        // 得到引用
        public CustomAdapter(Context context, List<Cell> data) {
            this.mContext = context;
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        // 返回ListView项的条数
        @Override
        public int getCount() {
            return mData.size();
        }

        // 按位置返回项
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        // 按位置返回标识
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The Cell's own type doubles as the view type, letting ListView recycle rows only
            // between rows of the same layout.
            return mData.get(position).mType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every Cell type value; there are nine, numbered 0 to 8.
            return 9;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is selectable; the only interaction is tapping a phone number view, handled
            // by onClick below.
            return false;
        }

        // 构建每项的视图
        public View getView(int positon, View convertView, ViewGroup parent) {
            // Each case inflates its layout only when there is no recycled view, then rebinds
            // every field, because a recycled view still holds the previous row's data.
            int type = getItemViewType(positon);
            Cell cell = (Cell)getItem(positon);

            View view = convertView;

            switch(type) {
                // 行1
                case Cell.type1:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_row1, parent, false);
                    }
                    // ImageView bar1, bar2
                    ImageView image_bar1 = (ImageView)view.findViewById(R.id.image_bar1);
                    ImageView image_bar2 = (ImageView)view.findViewById(R.id.image_bar2);
                    // TextView 标题
                    TextView textView_title = (TextView)view.findViewById(R.id.textView_title);

                    // Lesson type 1 shows the second header bar, any other type the first.
                    if (cell.mClassType == 1) {
                        image_bar1.setVisibility(View.INVISIBLE);
                        image_bar2.setVisibility(View.VISIBLE);
                    } else {
                        image_bar1.setVisibility(View.VISIBLE);
                        image_bar2.setVisibility(View.INVISIBLE);
                    }
                    textView_title.setText(cell.mTitle);
                    break;
                case Cell.type2:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_row2, parent, false);
                    }
                    // ImageView
                    ImageView img_title = (ImageView)view.findViewById(R.id.img_title);
                    // TextView 标题，内容
                    TextView textView_title2 = (TextView)view.findViewById(R.id.textView_title);
                    TextView textView_content = (TextView)view.findViewById(R.id.textView_content);

                    img_title.setImageResource(cell.mResID);
                    textView_title2.setText(cell.mTitle);
                    textView_content.setText(cell.mContent);

                    // Only the phone row (icon44) is coloured, underlined and clickable; the else
                    // branch resets those settings so a recycled view does not keep them.
                    if (cell.mResID == R.mipmap.icon44) {
                        textView_content.setTextColor(0xFF8F7AEA);
                        // 画线
                        textView_content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        textView_content.setOnClickListener(this);
                    } else {
                        textView_content.getPaint().setFlags(0);
                        textView_content.setOnClickListener(null);
                        textView_content.setTextColor(0xFF333333);
                    }
                    break;
                case Cell.typeSpace:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_space_row, parent, false);
                    }
                    break;
                case Cell.typeStudentHeading:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_student_row1, parent, false);
                    }
                    break;
                case Cell.typeStudentCell1:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_student_row2, parent, false);
                    }
                    // 状态
                    RelativeLayout relativeLayout_status = (RelativeLayout)view.findViewById(R.id.relativeLayout_status);
                    TextView textView_status = (TextView)view.findViewById(R.id.textView_status);
                    // 学员姓名
                    TextView textView_name3 = (TextView)view.findViewById(R.id.textView_name);
                    // 联系电话
                    TextView textView_phone3 = (TextView)view.findViewById(R.id.textView_phone);
                    // 剩余课时
                    TextView textView_leftCount3 = (TextView)view.findViewById(R.id.textView_leftCount);
                    //
                    ImageView image_insert = (ImageView)view.findViewById(R.id.image_insert);
                    ImageView image_repair = (ImageView)view.findViewById(R.id.image_repair);

                    // 刚新增，矫正
                    image_insert.setVisibility(View.INVISIBLE);
                    image_repair.setVisibility(View.INVISIBLE);
                    // Both badges are hidden first and then re-shown by schedule flag: "1" or "3"
                    // shows the new badge, "2" the corrected badge.
                    if (cell.mClassTimeScheduleTmp.equals("1") || cell.mClassTimeScheduleTmp.equals("3")) {
                        // 新增
                        image_insert.setVisibility(View.VISIBLE);
                    } else if (cell.mClassTimeScheduleTmp.equals("2")) {
                        // 订正
                        image_repair.setVisibility(View.VISIBLE);
                    }

                    // Status by clock-in type: null is not yet checked, "0" attended, "1" absent;
                    // each sets its own border drawable.
                    if (cell.clockInType == null) {
                       // "未考勤"
                        relativeLayout_status.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.scheduleclass_status_border1));
                        textView_status.setText("未考勤");
                    } else if (cell.clockInType.equals("0")) {
                        // "已上课"
                        relativeLayout_status.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.scheduleclass_status_border2));
                        textView_status.setText("已上课");
                    } else if (cell.clockInType.equals("1")) {
                        // "旷课"
                        relativeLayout_status.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.scheduleclass_status_border3));
                        textView_status.setText("旷课");
                    }

                    // Leave overrides the clock-in status shown above, because it is applied last.
                    boolean studentOffworkStatus3 = cell.mStudentOffworkStatus!=null&&cell.mStudentOffworkStatus.equals("1")?true:false;
                    if (studentOffworkStatus3) {
                        // "请假"
                        relativeLayout_status.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.scheduleclass_status_border4));
                        textView_status.setText("请假");
                    }
                    // 学员姓名
                    textView_name3.setText(cell.mStudentName);
                    // 学生电话
                    textView_phone3.setText(cell.mStudentPhone);
                    // 剩余课时
                    textView_leftCount3.setText(cell.mLeftCount + "节");

                    // Tapping the phone number passes its displayed text to callPhone.
                    textView_phone3.setOnClickListener(this);
                    break;
                case Cell.typeStudentCell2:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_student_row3, parent, false);
                    }
                    // 补课时间：日期，时间
                    TextView textView_addmissdate4 = (TextView)view.findViewById(R.id.textView_addmissdate);
                    TextView textView_addmisstime4 = (TextView)view.findViewById(R.id.textView_addmisstime);
                    // 学员姓名
                    TextView textView_name4 = (TextView)view.findViewById(R.id.textView_name);
                    // 联系电话
                    TextView textView_phone4 = (TextView)view.findViewById(R.id.textView_phone);
                    // 剩余课时
                    TextView textView_leftCount4 = (TextView)view.findViewById(R.id.textView_leftCount);
                    //
                    ImageView image_insert2 = (ImageView)view.findViewById(R.id.image_insert);
                    ImageView image_repair2 = (ImageView)view.findViewById(R.id.image_repair);

                    // 刚新增，矫正
                    image_insert2.setVisibility(View.INVISIBLE);
                    image_repair2.setVisibility(View.INVISIBLE);
                    if (cell.mClassTimeScheduleTmp.equals("1") || cell.mClassTimeScheduleTmp.equals("3")) {
                        // 新增
                        image_insert2.setVisibility(View.VISIBLE);
                    } else if (cell.mClassTimeScheduleTmp.equals("2")) {
                        // 订正
                        image_repair2.setVisibility(View.VISIBLE);
                    }

                    // 学员姓名
                    textView_name4.setText(cell.mStudentName);
                    // 学生电话
                    textView_phone4.setText(cell.mStudentPhone);
                    // 剩余课时
                    textView_leftCount4.setText(cell.mLeftCount + "节");
                    // 补课时间：日期，时间
                    String missReAddStartTimeStr = GlobalCode.formatDate(cell.missReAddStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    // The makeup date and time range are taken from full yyyy-MM-dd HH:mm:ss
                    // timestamps, the same way as the one-to-one attendance text in onCreate.
                    textView_addmissdate4.setText(missReAddStartTimeStr);
                    String missReAddStartTimeStr2 = GlobalCode.formatDate(cell.missReAddStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    String missReAddEndTimeStr2 = GlobalCode.formatDate(cell.missReAddEndTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    textView_addmisstime4.setText(missReAddStartTimeStr2+"~"+missReAddEndTimeStr2);
                    textView_phone4.setOnClickListener(this);
                    break;
                case Cell.typeListenTestStudentHeading:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_listentest_row1, parent, false);
                    }
                    break;
                case Cell.typeListenTestStudentTitle:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_listentest_row2, parent, false);
                    }
                    break;
                case Cell.typeListenTestStudentCell:
                    if (view == null) {
                        view = mInflater.inflate(R.layout.listview_scheduleinfo_listentest_row3, parent, false);
                    }

                    // 学员姓名
                    TextView textView_name5 = (TextView)view.findViewById(R.id.textView_name);
                    // 联系电话
                    TextView textView_phone5 = (TextView)view.findViewById(R.id.textView_phone);
                    // 状态
                    TextView textView_status5 = (TextView)view.findViewById(R.id.textView_status);

                    // Trial phone numbers are always underlined and clickable, unlike lesson rows
                    // where only the phone row is.
                    textView_phone5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

                    String studentName = cell.mStudentName;
                    int status = cell.mStatus;

                    // 学员姓名
                    textView_name5.setText(studentName);
                    // 学生电话
                    textView_phone5.setText(cell.mStudentPhone);

                    // Status 1 shows attended, 2 missed, any other value waiting, matching the
                    // status codes read from consultList.
                    if (status == 1) {
                        textView_status5.setText("已听课");
                    } else if (status == 2) {
                        textView_status5.setText("失约");
                    } else {
                        textView_status5.setText("待听课");
                    }
                    textView_phone5.setOnClickListener(this);
                    break;
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // The phone number is whatever text the tapped view shows; callPhone then handles the
            // permission and the confirmation.
            String phone = null;
            if (v instanceof TextView) {
                TextView textview = (TextView)v;
                phone = ""+textview.getText();
                callPhone(phone);
            }
        }
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        // Paired buttons from the two bars run the same action, so either bar layout behaves
        // alike.
        if (v.equals(mBtnRollCall) || v.equals(mBtnRollCall2)) {
            // 考勤
            Intent scheduleRollCall = new Intent(this, ScheduleRollCallActivity.class);
            scheduleRollCall.putExtra("TransferData", mTransferData);

            // Teacher and roster lists go to the roll-call screen as Serializable extras; both are
            // ArrayLists, and the roster entries are HashMaps. Request code 2 is not distinguished
            // in onActivityResult.
            Bundle bundle = new Bundle();//该类用于在Activity传递对象
            // 数据传递
            bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
            bundle.putSerializable("StudentInfoArr", (Serializable) mListAllStudentArr);
            scheduleRollCall.putExtras(bundle);
            startActivityForResult(scheduleRollCall, 2);
        } else if (v.equals(mBtnAdd)) {
            clickAdd();
        } else if (v.equals(mBtnMove)) {
            clickMove();
        } else if (v.equals(mBtnTransfer) || v.equals(mBtnTransfer2)) {
            // 代课
            // 传递值
            TransferAdd transferAdd = new TransferAdd();
            // The substitute request copies the lesson's date, weekday, subject and level, and
            // keeps this schedule's id so the chosen substitute applies to this lesson.
            transferAdd.date = mTransferData.startTime;
            transferAdd.week = mTransferData.weekDay;
            transferAdd.subjectId = mTransferData.subjectId;
            transferAdd.subjectName = mTransferData.subjectName;
            transferAdd.subjectLevelId = mTransferData.subjectLevelId;
            transferAdd.subjectLevelName = mTransferData.subjectLevelName;
            // Lesson length in minutes from the start and end times, e.g. 09:00:00 to 10:30:00
            // gives 90.
            transferAdd.subjectMinutes = intervalMinute(mTransferData.classStartTime, mTransferData.classEndTime);
            transferAdd.roomId = mTransferData.classRoomId;
            transferAdd.roomName = mTransferData.classRoomName;
            // Room id -1 means no fixed room, shown with the "no restriction" label whatever
            // classRoomName holds.
            if (transferAdd.roomId == -1) {
                transferAdd.roomName = "不限制";
            }

            transferAdd.isSubstitute = mTransferData.substituteTeacher;
            transferAdd.classTimeScheduleId = ""+mTransferData.id;

            // Only studentId and classId of each scheduled student are passed on; other fields of
            // classTimeScheduleTmp are dropped.
            transferAdd.transferStudents = new ArrayList<Map>();
            if (mTransferData.classTimeScheduleTmp != null) {
                for (Object o : mTransferData.classTimeScheduleTmp) {
                    Map map = (Map)o;
                    String studentId = (String)map.get("studentId");
                    String studentClassId = (String)map.get("classId");
                    Map transferStudentMap = new HashMap<String, String>();
                    transferStudentMap.put("studentId", studentId);
                    transferStudentMap.put("classId", studentClassId);
                    transferAdd.transferStudents.add(transferStudentMap);
                }
            }

            transferAdd.assistantTeacherIds = new ArrayList<String>();
            if (mTransferData.assistantTeacherIds != null) {
                for (Object o : mTransferData.assistantTeacherIds) {
                    transferAdd.assistantTeacherIds.add(o);
                }
            }
            transferAdd.classId = mTransferData.classId;
            transferAdd.className = mTransferData.className;
            Intent scheduleSelectTransfer = new Intent(this, ScheduleSelectTransferActivity.class);
            scheduleSelectTransfer.putExtra("TransferAdd", transferAdd);
            scheduleSelectTransfer.putExtra("TransferData", mTransferData);
            startActivityForResult(scheduleSelectTransfer, 5);
        } else if (v.equals(mBtnDelete)) {
            // 删除
            clickDelete();
        } else if (v.equals(mBtnLeave) || v.equals(mBtnLeave2)) {
            clickLeave();
        } else if (v.equals(mBtnSchedule2)) {
            // PopupWindow
            clickSchedule();
        }

        // Applies the slide-in transition after whichever child screen the branch started.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        //Enter:in_from_right（右侧划入），Exit:out_to_left（左侧滑出）：
    }

    // 添加
    private void clickAdd() {
        // 传递值
        TransferAdd transferAdd = new TransferAdd();
        // Builds the add request from the current lesson so the add screen starts with its
        // subject, room, length, students and teachers filled in.
        transferAdd.date = mTransferData.startTime;
        transferAdd.week = mTransferData.weekDay;
        transferAdd.subjectId = mTransferData.subjectId;
        transferAdd.subjectName = mTransferData.subjectName;
        transferAdd.subjectLevelId = mTransferData.subjectLevelId;
        transferAdd.subjectLevelName = mTransferData.subjectLevelName;
        transferAdd.subjectMinutes = intervalMinute(mTransferData.classStartTime, mTransferData.classEndTime);
        transferAdd.roomId = mTransferData.classRoomId;
        transferAdd.roomName = mTransferData.classRoomName;
        if (transferAdd.roomId == -1) {
            transferAdd.roomName = "不限制";
        }

        transferAdd.isSubstitute = mTransferData.substituteTeacher;
        // enterType 1 and a null schedule id mark a new lesson based on this one rather than an
        // edit of it.
        transferAdd.enterType = 1;
        transferAdd.classTimeScheduleId = null;

        transferAdd.transferStudents = new ArrayList<Map>();
        if (mTransferData.classTimeScheduleTmp != null) {
            for (Object o : mTransferData.classTimeScheduleTmp) {
                Map map = (Map) o;
                String studentId = (String) map.get("studentId");
                String studentClassId = (String) map.get("classId");
                Map transferStudentMap = new HashMap<String, String>();
                transferStudentMap.put("studentId", studentId);
                transferStudentMap.put("classId", studentClassId);
                transferAdd.transferStudents.add(transferStudentMap);
            }
        }

        transferAdd.mainTeacher = mTransferData.teacherId;
        transferAdd.assistantTeacherIds = new ArrayList<String>();
        if (mTransferData.assistantTeacherIds != null) {
            for (Object o : mTransferData.assistantTeacherIds) {
                transferAdd.assistantTeacherIds.add(o);
            }
        }

        // One-to-one lessons carry the student fields and open the single-student add screen;
        // class lessons carry the class fields and open the class add screen.
        Intent intent = null;
        if (mTransferData.classType == 1) {
            transferAdd.studentId = mTransferData.studentId;
            transferAdd.studentName = mTransferData.studentName;
            transferAdd.studentClassId = mTransferData.studentClassId;
            intent = new Intent(this, ScheduleAddSingleActivity.class);
        } else {
            transferAdd.classId = mTransferData.classId;
            transferAdd.className = mTransferData.className;
            intent = new Intent(this, ScheduleAddClassActivity.class);
        }
        intent.putExtra("TransferAdd", transferAdd);
        Bundle bundle = new Bundle();//该类用于在Activity传递对象
        // 数据传递
        bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    // 调课
    private void clickMove() {
        // Move request with the same lesson fields as add, but without subject level or length;
        // the full TransferData is also passed so the move screen knows the original slot.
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
        transferMove.enterType = 1;

        transferMove.transferStudents = new ArrayList<Map>();
        if (mTransferData.classTimeScheduleTmp != null) {
            for (Object o : mTransferData.classTimeScheduleTmp) {
                Map map = (Map) o;
                String studentId = (String) map.get("studentId");
                String studentClassId = (String) map.get("classId");
                Map transferStudentMap = new HashMap<String, String>();
                transferStudentMap.put("studentId", studentId);
                transferStudentMap.put("classId", studentClassId);
                transferMove.transferStudents.add(transferStudentMap);
            }
        }

        transferMove.mainTeacher = mTransferData.teacherId;
        transferMove.assistantTeacherIds = new ArrayList<String>();
        if (mTransferData.assistantTeacherIds != null) {
            for (Object o : mTransferData.assistantTeacherIds) {
                transferMove.assistantTeacherIds.add(o);
            }
        }

        // The target screen depends on lesson type, as for add and delete.
        Intent intent = null;
        if (mTransferData.classType == 1) {
            intent = new Intent(this, ScheduleMoveSingleActivity.class);
        } else {
            intent = new Intent(this, ScheduleMoveClassActivity.class);
        }
        intent.putExtra("TransferMove", transferMove);
        intent.putExtra("TransferData", mTransferData);
        Bundle bundle = new Bundle();//该类用于在Activity传递对象
        // 数据传递
        bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);

    }

    // 删除
    private void clickDelete() {
        // Delete needs only the lesson itself; EnterType 1 is passed as for add and move.
        Intent intent2 = null;
        if (mTransferData.classType == 1) {
            intent2 = new Intent(this, ScheduleDeleteSingleActivity.class);
        } else {
            intent2 = new Intent(this, ScheduleDeleteClassActivity.class);
        }
        intent2.putExtra("TransferData", mTransferData);
        intent2.putExtra("EnterType", 1);
        startActivityForResult(intent2, 4);
    }

    // 请假
    private void clickLeave() {
        // A one-to-one lesson sends a single leave entry for its own student straight to the
        // reason screen; a class lesson first lets the teacher pick students.
        if (mTransferData.classType == 1) {
            // classTime uses the same HH:mm~HH:mm format as the lesson list, e.g. "09:00~10:30".
            ArrayList transferData = new ArrayList<RollCallLeaveData>();
            RollCallLeaveData data = new RollCallLeaveData();
            data.classTimeScheduleId = mTransferData.id;
            data.studentId = mTransferData.studentId;
            data.studentName = mTransferData.studentName;
            data.classTime = getFormatDate(mTransferData.classStartTime, "HH:mm") +"~"+ getFormatDate(mTransferData.classEndTime, "HH:mm");
            transferData.add(data);
            Intent callLeaveReason = new Intent(this, CallLeaveReasonActivity.class);
            callLeaveReason.putExtra("EnterType", 1);
            callLeaveReason.putExtra("CourseType", 1);
            callLeaveReason.putExtra("TransferData", transferData);
            startActivityForResult(callLeaveReason, 1);
        } else {
            // 班级 可请假学员
            List transferStudent = new ArrayList<SelectCell>();
            // Class leave candidates come from the roster loaded by parserListAllStudent, so
            // before that response arrives the selection list is empty.
            for (Object o : mListAllStudentArr) {
                Map map = (Map) o;
                int studentId = GlobalCode.mapToInt(map, "studentId", 0);
                String studentName = (String) map.get("studentName");
                int classTimeScheduleTmp = GlobalCode.mapToInt(map, "classTimeScheduleTmp", 0);
                String studentOffworkStatus = (String) map.get("studentOffworkStatus");
                String clockInType = (String) map.get("clockInType");
                String missReAddClassTimeScheduleId =(String) map.get("missReAddClassTimeScheduleId");

                boolean studentOffworkStatus2 = studentOffworkStatus!=null&&studentOffworkStatus.equals("1")?true:false;
                // A student qualifies when the schedule flag is not 2, there is no clock-in
                // record, no leave and no makeup. Example: a student with clockInType "0" is left
                // out because they already attended.
                if (classTimeScheduleTmp != 2 &&
                        clockInType == null &&   // 未考勤
                        !(studentOffworkStatus2) && // 未请假
                        missReAddClassTimeScheduleId == null // 无补课安排
                        ) {

                    SelectCell cell = new SelectCell();
                    cell.mId = studentId;
                    cell.mName = studentName;
                    transferStudent.add(cell);
                }
            }

            // The selection screen gets the schedule id and the candidates as a serializable list
            // of SelectCell.
            Intent classSelect = new Intent(this, ScheduleClassSelectActivity.class);
            classSelect.putExtra("ClassTimeScheduleId", mTransferData.id);
            Bundle bundle = new Bundle();//该类用于在Activity传递对象
            // 数据传递
            bundle.putSerializable("TransferArr", (Serializable) transferStudent);
            classSelect.putExtras(bundle);
            startActivityForResult(classSelect, 6);
        }
    }

    // PopupWindow
    private void clickSchedule() {
        // The popup is focusable (last constructor argument), so it takes input until dismissed.
        View popView = LayoutInflater.from(this).inflate(R.layout.scheduleclass_popuwindow,null);
        mPopupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置pop透明效果
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A background drawable is set so that outside touches can dismiss the popup together with
        // setOutsideTouchable.
        mPopupWindow.setTouchable(true);
        //点击外部可关闭
        mPopupWindow.setOutsideTouchable(true);
        LinearLayout linearLayout_add = popView.findViewById(R.id.linearLayout_add);
        LinearLayout linearLayout_move = popView.findViewById(R.id.linearLayout_move);
        LinearLayout linearLayout_delete = popView.findViewById(R.id.linearLayout_delete);
        // Anchored to the Schedule button with negative offsets in dp, which places the menu left
        // of and above the button instead of below it.
        mPopupWindow.showAsDropDown(mBtnSchedule2, GlobalCode.dpToPx(this, -8), GlobalCode.dpToPx(this, -220));
        // 设置背景透明度
        backgroudAlpha(0.4f);
        // Window transparency is reduced while the popup shows and restored to 1.0 on any
        // dismissal, whether by an item or an outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 改变背景透明度
                backgroudAlpha(1.0f);
            }
        });
        linearLayout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item runs the same action as its bottom-bar button, applies the same
                // transition, then closes the popup.
                clickAdd();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                //Enter:in_from_right（右侧划入），Exit:out_to_left（左侧滑出）：
                mPopupWindow.dismiss();
            }
        });

        linearLayout_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMove();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                //Enter:in_from_right（右侧划入），Exit:out_to_left（左侧滑出）：
                mPopupWindow.dismiss();
            }
        });

        linearLayout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDelete();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                //Enter:in_from_right（右侧划入），Exit:out_to_left（左侧滑出）：
                mPopupWindow.dismiss();
            }
        });
    }

    // 求时间差(分钟)
    private int intervalMinute(String date1, String date2){
        // Both times are parsed as HH:mm:ss on the same day, and the millisecond difference is
        // divided by 60000 with integer division.
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        // 时间差
        int minute = 0;
        try {
            Date bd1 = format.parse(date1);
            Date bd2 = format.parse(date2);
            long diff = bd2.getTime() - bd1.getTime();
            // Seconds are truncated, e.g. 10:00:00 to 10:45:59 gives 45; if either time fails to
            // parse the result stays 0.
            minute =(int)(diff/(1000*60));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    // resultCode 是子页面 setResult 方法传入的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child screen reporting RESULT_OK closes this screen with RESULT_OK, whatever the
        // request code, so the timetable reloads; other results leave the screen open.
        if (resultCode == RESULT_OK) {
            // 重返课表
            setResult(RESULT_OK);
            finish();
        }
    }

    // 打电话
    public void callPhone(String phone) {
        // The number is stored before the permission check so the permission callback can dial it
        // after the user grants access.
        mCallPhone = phone;
        if (isPermissionOpen(Manifest.permission.CALL_PHONE, kMY_PERMISSIONS_REQUEST_CALL_PHONE)) {
            alertCall(phone);
        }
    }

    public boolean isPermissionOpen(String permission, int requestCode) {
        // Returns true when the permission is already granted or the system is below Android M;
        // otherwise it asks for the permission and returns false, and the call continues in
        // onRequestPermissionsResult.
        boolean isOpen = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                isOpen = false;
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return isOpen;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials the stored number only when this request code's first result is granted; a denial
        // does nothing.
        if (requestCode == kMY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                alertCall(mCallPhone);
            }
        }

    }

    // 打电话
    private void alertCall(final String phone) {
        // A null or empty number shows no dialog.
        if (phone != null && !phone.equals("")) {
            // 显示界面
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(phone);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // 立即拔打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } catch (Exception e) {
                        GlobalCode.print(e.toString());
                    }
                }
            });
            // The dialog cannot be cancelled, and Back and Search keys are swallowed, so only
            // Cancel or Call closes it.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                //用于捕获手机按键
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returning true marks the key as handled, which stops the dialog from
                    // reacting to it.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            builder.show();
        }
    }

    // 设置添加屏幕的背景透明度
    private void backgroudAlpha(float bgAlpha) {
        // Changes the alpha of this activity's own window, from 0.0 for invisible to 1.0 for
        // opaque, to dim the screen behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // FLAG_DIM_BEHIND is added on every call and never cleared; only the alpha value changes
        // between 0.4 and 1.0.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
