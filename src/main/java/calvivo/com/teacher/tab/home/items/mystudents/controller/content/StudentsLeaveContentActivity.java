/*
 * Shows a student's leave details from the StudentsLeaveListCell passed as a serialized intent
 * extra, with no network request. Each leave record adds a header cell holding its creation time.
 * Its sub-entries are then grouped by getCourseArr into distinct courses, and each course cell is
 * followed by that course's class times, found by getClassTimeArr. Each class time is shown as
 * date, weekday, time range and status.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;
import calvivo.com.teacher.tab.home.items.mystudents.model.content.LeaveContentCell;
import calvivo.com.teacher.tab.home.items.mystudents.model.list.StudentsLeaveListCell;
import calvivo.com.teacher.tab.home.items.mystudents.view.content.StudentsLeaveAdapter;
import calvivo.com.teacher.tab.msg.model.ApprovalOffworkSublist;

public class StudentsLeaveContentActivity extends MyAppCompatActivity {

    private StudentsLeaveListCell mTransferData;

    private ListView mListView;
    private ImageView mImageView_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentsleave_content);
        // Opaque navigation colour with red 255, green 58 and blue 100.
        setNavigationBarColor(Color.argb(255,255,58,100));
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("请假详细");

        mListView = (ListView)findViewById(R.id.listView);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(this,16));
        View view = new View(this);
        view.setLayoutParams(param);
        // A 16dp blank footer adds spacing below the last row.
        mListView.addFooterView(view);
        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

        Intent intent = getIntent();
        mTransferData = (StudentsLeaveListCell)intent.getSerializableExtra("TransferData");
        if (mTransferData == null){
            // Without the extra no adapter is set, so the list stays empty.
            return;
        }
        List<LeaveContentCell> arrData = new ArrayList<>();
        // Leave records are raw maps, so every field read below uses an unchecked cast.
        for (Map offwork : (ArrayList<Map>)mTransferData.offworkList) {
            String offworkCreateTime = (String) offwork.get("createTime");
            arrData.add(new LeaveContentCell(offworkCreateTime));

            // The same sub-list is read twice, once to find distinct courses and once per course
            // to collect its class times.
            List<Map> offworkSublist = (List<Map>) offwork.get("studentOffworkSublist");
            List<ApprovalOffworkSublist> courseArr = getCourseArr(offworkSublist);
            for (ApprovalOffworkSublist course : courseArr) {
                // An entry without classId is a subject course labelled by subject and level;
                // otherwise only the class name is shown.
                if (course.classId == null) {
                    arrData.add(new LeaveContentCell(course.subjectName, course.subjectLevelName));
                } else {
                    arrData.add(new LeaveContentCell(course.className, null));
                }
                List<Map<String, String>> classTimeArr = getClassTimeArr(offworkSublist, course);
                for (Map<String, String> classTime : classTimeArr) {
                    String classStartTime = classTime.get("classStartTime");
                    String classEndTime = classTime.get("classEndTime");
                    // A missing or non-numeric status throws NumberFormatException, which nothing
                    // here catches.
                    int status = Integer.parseInt(classTime.get("status"));
                    String dateStr = GlobalCode.formatDate(classStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    // getWeekDay returns 0 for Sunday up to 6 for Saturday; any other value would
                    // leave weekStr empty.
                    int wd = getWeekDay(classStartTime);
                    String weekStr = "";
                    switch (wd) {
                        case 0:
                            weekStr = "星期日";
                            break;
                        case 1:
                            weekStr = "星期一";
                            break;
                        case 2:
                            weekStr = "星期二";
                            break;
                        case 3:
                            weekStr = "星期三";
                            break;
                        case 4:
                            weekStr = "星期四";
                            break;
                        case 5:
                            weekStr = "星期五";
                            break;
                        case 6:
                            weekStr = "星期六";
                            break;
                    }
                    String sTime = GlobalCode.formatDate(classStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    String eTime = GlobalCode.formatDate(classEndTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    // For example, start and end times yield "09:00-10:30".
                    String timeRangeStr = String.format("%s-%s", sTime, eTime);
                    arrData.add(new LeaveContentCell(dateStr, weekStr, timeRangeStr, status));
                }
            }
        }
        StudentsLeaveAdapter adapter = new StudentsLeaveAdapter(this, arrData);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, MyStudentsSegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /** 根据studentOffworkSublist，获得课程数组
     * @param list: studentOffworkSublist
     * @return ApprovalOffworkSublist数组
     * */
    private List<ApprovalOffworkSublist> getCourseArr(List<Map> list) {
        // Removes duplicate courses while keeping the order they are first seen, comparing each
        // entry with every course kept so far.
        List<ApprovalOffworkSublist> courseArr = new ArrayList<>();
        for (Map course : list) {
            String subjectLevelId = (String) course.get("subjectLevelId");
            String subjectName = (String) course.get("subjectName");
            String subjectLevelName = (String) course.get("subjectLevelName");
            String classId = (String) course.get("classId");
            String className = (String) course.get("className");

            boolean isAdd = true;
            for (ApprovalOffworkSublist item : courseArr) {
                String iSubjectLevelId = item.subjectLevelId;
                String iSubjectName = item.subjectName;
                String iSubjectLevelName = item.subjectLevelName;
                String iClassId = item.classId;
                String iClassName = item.className;

                // Only entries of the same kind are compared, so a class entry never merges with a
                // subject entry even if their subject fields match.
                if (classId == null && iClassId == null) {
                    // equals is called on the kept item's subjectLevelId and on the incoming
                    // subjectName and subjectLevelName, so a null in any of them throws
                    // NullPointerException.
                    if (iSubjectLevelId.equals(subjectLevelId) && subjectName.equals(iSubjectName) && subjectLevelName.equals(iSubjectLevelName)) {
                        isAdd = false;
                        break;
                    }
                } else if (classId != null && iClassId != null) {
                    // Class entries count as the same course only when all five fields match.
                    if (iSubjectLevelId.equals(subjectLevelId) && subjectName.equals(iSubjectName) && subjectLevelName.equals(iSubjectLevelName)
                            && classId.equals(iClassId) && className.equals(iClassName)) {
                        isAdd = false;
                        break;
                    }
                }
            }
            if (isAdd) {
                ApprovalOffworkSublist item = new ApprovalOffworkSublist(subjectLevelId, subjectName, subjectLevelName, classId, className);
                courseArr.add(item);
            }

        }
        return courseArr;
    }
    /** 根据studentOffworkSublist，和course，获得该课程的上课时间 数组
     * @param list: studentOffworkSublist
     * @param course: 课程
     * @return 上课时间 数组
     * */
    private List<Map<String, String>> getClassTimeArr(List<Map> list, ApprovalOffworkSublist course) {
        // Subject courses collect entries without a class by subjectLevelId. Class courses collect
        // them by classId.
        List<Map<String, String>> classTimeArr = new ArrayList<>();
        for (Map classTime : list) {
            if (course.classId == null) {
                String subjectLevelId = (String) classTime.get("subjectLevelId");
                // The classId null check keeps class entries that share a subjectLevelId out of
                // the subject course's times.
                if (course.subjectLevelId.equals(subjectLevelId) && classTime.get("classId") == null) {
                    classTimeArr.add(classTime);
                }
            } else {
                String classId = (String) classTime.get("classId");
                if (course.classId.equals(classId)) {
                    classTimeArr.add(classTime);
                }
            }
        }

        return classTimeArr;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to
     * 6; a Wednesday, for example, gives 4 - 1 = 3.
     */
    private int getWeekDay(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            // On a parse failure date stays null, and cal.setTime(null) below then throws
            // NullPointerException.
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return w;
    }

}
