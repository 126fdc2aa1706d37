/*
 * Displays a teacher's week of lessons as a date header over a scrollable grid, loads lessons,
 * trial lessons and holidays over HTTP, and offers add, move, swap and cancel modes from a popup
 * menu. onCreate fixes the hour range and the Monday-to-Sunday window, and the table's init
 * callback starts loadSource. Its three replies are merged by loadSourceCallback only once all
 * have arrived. Taps become grid coordinates and are routed by mSchedulingType through
 * click_table, which marks lessons or opens sub-screens for a result. Any RESULT_OK reloads the
 * week and flags changed lessons, and horizontal flings shift the window by one week.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleAddCourseActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.change.ScheduleChangeActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.delete.ScheduleDeleteClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.delete.ScheduleDeleteSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.model.DashedBox;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferChange;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferMove;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleHeaderView;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleTableView;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleTableViewCallBack;

/**
 * Serves as both the complex-lesson dialog's listener and the table view's callback; the table
 * calls back after its own setup, and that callback starts the first load.
 */
public class ScheduleActivity extends MyAppCompatActivity implements
        ScheduleComplexDialogCallBack, ScheduleTableViewCallBack {
    /**
     * Two stacked roots: mSchedule1 holds the live header, grid and scroll view, while mSchedule2
     * is made visible only during a week-change animation, so a pane slides in beside the outgoing
     * one.
     */
    private View mSchedule1, mSchedule2;
    /**
     * The header draws the date labels and holiday markers; the table draws the hour grid,
     * lessons, dashed boxes and today/holiday columns. Both live inside mSchedule1.
     */
    private ScheduleHeaderView mScheduleHeaderView;
    private ScheduleTableView mScheduleTableView;
    private ScrollView mScrollView;

    /**
     * Table inside mSchedule2; onCreate gives it the same hour bounds as the main table and
     * onDestroy frees it, but this class never loads lesson data into it.
     */
    private ScheduleTableView mScheduleTableViewBuffer;
    /**
     * Guards onScheduleTableViewAfterInit so the first load runs once, however many times the
     * callback fires.
     */
    private boolean mInitialized = false;

    private GestureDetector mGesture;
    /**
     * Fling thresholds in dp; onCreate converts them to pixels in the two fields below, so the
     * gesture covers the same physical distance at any screen density.
     */
    private final int kHORIZONTAL_MIN_DISTANCE = 60;
    private final int kVERTICAL_MAX_DISTANCE = 60;
    private int mHorizontalMinDistance;
    private int mVerticalMaxDistance;

    /**
     * One progress dialog is reused for every load: it is shown before each round of requests and
     * hidden when all three replies arrive or any request fails.
     */
    private ProgressDialog mProgressDialog;
    private MyHttpRequest mHttpRequestCourse;
    private MyHttpRequest mHttpRequestTestListen;
    private MyHttpRequest mHttpRequestHoliday;
    /**
     * Each flag is cleared when its request is sent and set when its reply is parsed; the merge
     * runs only when all three are true, so the requests may complete in any order.
     */
    private boolean mIsLoadCourse = false;
    private boolean mIsLoadTestListen = false;
    private boolean mIsLoadHoliday = false;
    /**
     * Parsed replies, each a list of Map entries whose values are strings; null from the moment a
     * request is sent until its reply is parsed.
     */
    private List mDataCourse = null;
    private List mDataTestListen = null;
    private List mDataHoliday = null;

    /**
     * Supplies today's date and the lesson and box lists that the editing modes put on the grid;
     * every mode-related call passes it the main table view.
     */
    private ScheduleControls mScheduleControls;

    /**
     * The visible week: mStartDate is Monday at 00:00:00 and mEndDate the following Sunday at
     * 23:59:59. addWeek moves both together, and every request and date label is derived from
     * them.
     */
    private Date mStartDate;
    private Date mEndDate;

    /**
     * Hour bounds from the school work time, or the 09:00-17:00 default. They are kept so that
     * resetTable widens from them afresh on every load rather than from the previous week's
     * widened bounds.
     */
    private String mScheduleStartTime;
    private String mScheduleEndTime;

    private PopupWindow popupWindow;

    /**
     * The bottom bar is hidden by setting its height to 0; mBottomBarHeight keeps the layout
     * height so that showBottomButton can restore it.
     */
    private RelativeLayout mLayoutBottomBar;
    private int mBottomBarHeight;
    private Button mBottomButton;

    /**
     * The open complex-lesson dialog, or null. Item clicks read it to refresh the adapter, and
     * sub-screen results dismiss it.
     */
    private ScheduleComplexDialog mScheduleComplexDialog;

    /**
     * Editing mode that click_table, loadSourceCallback and the dialog item handler switch on.
     * NORMAL opens lesson details; the other modes are entered from the popup menu and left only
     * through click_end.
     */
    private final int kSCHEDULING_TYPE_NORMAL = 0;
    private final int kSCHEDULING_TYPE_ADD = 1;
    private final int kSCHEDULING_TYPE_MOVE = 2;
    private final int kSCHEDULING_TYPE_CHANGE = 3;
    private final int kSCHEDULING_TYPE_DELETE = 4;
    private int mSchedulingType = kSCHEDULING_TYPE_NORMAL;
    /**
     * Snapshot of the grid's lessons, taken before a reload that follows a sub-screen result.
     * loadSourceCallback compares it with the new list, marks the lessons that differ as mIsNew,
     * then drops it.
     */
    private List mOldBlockDataArr = null;
    /**
     * Lesson picked as the source of a move or swap, or null when nothing is picked; its status
     * field is what the grid draws as selected.
     */
    private ClassData mCurrentClassData = null;

    /**
     * Request codes passed to startActivityForResult. onActivityResult reloads on RESULT_OK for
     * codes 0 to 5; the leave code has no case there.
     */
    public static final int kREQUEST_CODE_INFO = 0; // 课程详情
    public static final int kREQUEST_CODE_ADD = 1; // 添加单人课
    public static final int kREQUEST_CODE_MOVE = 2; // 修改调课
    public static final int kREQUEST_CODE_CHANGE = 3; // 修改互调
    public static final int kREQUEST_CODE_DELETE = 4; // 取消上课
    public static final int kREQUEST_CODE_TRANSFER = 5; // 课程转移
    public static final int kREQUEST_CODE_LEAVE = 6; // 请假

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);

        // 顶部导航栏
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.drawable.selector_schedule_edit);
        mNavigationBarRight.setClickable(true);
        mNavigationBarTitle.setText("课程表");

        // 是否显示编辑按钮
        if (GlobalCode.teacherAppCanUpdateClassTime == 0) {
            // INVISIBLE keeps the button's space in the bar; while it is hidden, none of the
            // editing modes can be entered from this screen.
            mNavigationBarRight.setVisibility(View.INVISIBLE);
        }

        // 首先读取layout根节点
        mSchedule1 = (View) findViewById(R.id.schedule1);
        mSchedule2 = (View) findViewById(R.id.schedule2);

        // 从layout中读取节点
        mScheduleHeaderView = (ScheduleHeaderView) mSchedule1
                .findViewById(R.id.scheduleHeaderView);
        mScheduleTableView = (ScheduleTableView) mSchedule1
                .findViewById(R.id.scheduleTableView);
        mScrollView = (ScrollView) mSchedule1.findViewById(R.id.scrollView);

        mLayoutBottomBar = (RelativeLayout) findViewById(R.id.rl_btn);
        mBottomButton = (Button) findViewById(R.id.btn_end);

        // The second pane stays hidden until a week-swipe animation needs it.
        mSchedule2.setVisibility(View.INVISIBLE);

        // table点击回调
        mScheduleTableView.setCallBack(this);

        // 初始化mLayoutBottomBar
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutBottomBar.getLayoutParams();
        // Record the laid-out height, then set the bar to zero height so it takes no space until a
        // mode shows it.
        mBottomBarHeight = layoutParams.height;
        layoutParams.height = 0;
        mLayoutBottomBar.setLayoutParams(layoutParams);

        // gesture
        mHorizontalMinDistance = GlobalCode.dpToPx(this, kHORIZONTAL_MIN_DISTANCE);
        mVerticalMaxDistance = GlobalCode.dpToPx(this,
                kVERTICAL_MAX_DISTANCE);
        // This detector is fed from dispatchTouchEvent, so it sees touches before the scroll view
        // and grid consume them.
        mGesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    // 用户轻触触摸屏后抬起
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Raw screen coordinates are converted below into content coordinates of
                        // the scroll view: subtract its screen origin and add the current scroll
                        // offset. Example: with the view's top at 300px, scrolled by 500px, a tap
                        // at raw y 420 becomes grid y 620.
                        int x = (int) e.getRawX();
                        int y = (int) e.getRawY();

                        int[] location = new int[2];
                        mScrollView.getLocationOnScreen(location);

                        // 在空白处，取消操作
                        if (y > (location[1] + mScrollView.getHeight())) {
                            // Taps below the scroll view's bottom edge are passed on without
                            // touching the grid.
                            return super.onSingleTapUp(e);
                        }

                        // Taps at or above the scroll view's top edge are ignored as well; only
                        // taps inside it reach click_table.
                        if (y > location[1]) {
                            click_table(x - location[0], y - location[1]
                                    + mScrollView.getScrollY());
                        }

                        return super.onSingleTapUp(e);
                    }

                    /**
                     * e1：第1个ACTION_DOWN MotionEvent e2：最后一个ACTION_MOVE
                     * MotionEvent velocityX：X轴上的移动速度，像素/秒 velocityY：Y轴上的移动速度，像素/秒
                     * */
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // 手势距离
                        float disY = e2.getY() - e1.getY();
                        // 竖直距离不超过最大距离时，才处理水平滑动
                        if (Math.abs(disY) <= mVerticalMaxDistance) {
                            // A fling counts only when vertical drift stays within
                            // mVerticalMaxDistance and horizontal travel exceeds
                            // mHorizontalMinDistance, so scrolling up and down through the day
                            // never changes the week.
                            float disX = e2.getX() - e1.getX();
                            if (disX > mHorizontalMinDistance) {
                                // 向右滑动，显示上一周
                                moveToRight();
                            } else if (disX < -mHorizontalMinDistance) {
                                // 向左滑动，显示下一周
                                moveToLeft();
                            }
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });

        // 计算边界
        mScheduleTableView.startTime = "09:00:00";
        // Defaults, used as a starting point before the work-time entries are read.
        mScheduleTableView.endTime = "17:00:00";

        // 系统设置时间
        String[] workTimes = GlobalCode.schoolWorkTime.split("\\|");
        // Each '|'-separated entry is split on spaces, and its second and third fields are taken
        // as start and end in HH:mm:ss. The first entry seeds the bounds and later entries widen
        // them to the earliest start and latest end. Example: entries of 08:30-12:00 and
        // 13:00-18:00 give 08:30-18:00.
        if (workTimes != null && workTimes.length > 0) {
            String[] fields = workTimes[0].split(" ");
            String startTime = fields[1];
            String endTime = fields[2];

            // 设置默认时间
            mScheduleTableView.startTime = startTime;
            mScheduleTableView.endTime = endTime;

            // 比较时间
            for (int i = 1; i < workTimes.length; i++) {
                fields = workTimes[i].split(" ");
                startTime = fields[1];
                endTime = fields[2];

                // The start moves earlier only when the current start is not before the candidate;
                // the end moves later only when the current end is before the candidate.
                if (!GlobalCode.dateIsBefore(mScheduleTableView.startTime,
                        startTime, "HH:mm:ss")) {
                    mScheduleTableView.startTime = startTime;
                }

                if (GlobalCode.dateIsBefore(mScheduleTableView.endTime,
                        endTime, "HH:mm:ss")) {
                    mScheduleTableView.endTime = endTime;
                }
            }
        }

        // 如果两个时间相等，使用默认时间
        if (mScheduleTableView.startTime.equals(mScheduleTableView.endTime)) {
            // An empty range, with start equal to end, falls back to 09:00-17:00.
            mScheduleTableView.startTime = "09:00:00";
            mScheduleTableView.endTime = "17:00:00";
        }

        // 记录开始时间
        mScheduleStartTime = mScheduleTableView.startTime;

        // 记录结束时间
        mScheduleEndTime = mScheduleTableView.endTime;

        // 设置第二个界面的时间
        mScheduleTableViewBuffer = (ScheduleTableView) mSchedule2.findViewById(R.id.scheduleTableView);
        // The buffer table mirrors the bounds, so the sliding pane lines up with the main grid
        // during week animations.
        mScheduleTableViewBuffer.startTime = mScheduleTableView.startTime;
        mScheduleTableViewBuffer.endTime = mScheduleTableView.endTime;
        mScheduleTableViewBuffer.mName = "ScheduleTableViewBuffer";

        // 当前的时间日期
        mScheduleControls = new ScheduleControls();
        // The week start is computed from ScheduleControls' today, the same value setTableViewDate
        // uses to mark today's column.
        Date today = mScheduleControls.getToday();

        // 当前周周一为开始时间
        mStartDate = getStartDayOfWeek(today);

        // 当前周周日为结束时间
        mEndDate = getEndDayOfWeek(mStartDate);

        // 设置表格时间
        setTableViewDate(mScheduleHeaderView, mScheduleTableView, mStartDate);

        // 等待进度
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // 请求
        mHttpRequestCourse = new MyHttpRequest(this);
        mHttpRequestTestListen = new MyHttpRequest(this);
        mHttpRequestHoliday = new MyHttpRequest(this);

        mProgressDialog.setMessage("加载中...");
        // Only the dialog is shown here; no request is sent until the table view reports that it
        // has initialised, in onScheduleTableViewAfterInit.
        mProgressDialog.show();
    }

    @Override
    public void onScheduleTableViewAfterInit(ScheduleTableView view) {
        // The first init callback triggers the initial load; later callbacks are ignored, because
        // week changes and results call loadSource themselves.
        if (!mInitialized) {
            mInitialized = true;

            loadSource();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees both tables, cancels all three requests so that no reply is handled after
        // destruction, then dismisses the shared progress dialog.
        super.onDestroy();
        GlobalCode.print("~ ScheduleActivity onDestroy");

        // ScheduleTableView释放
        mScheduleTableView.free();
        mScheduleTableViewBuffer.free();

        // 取消请求
        mHttpRequestCourse.requestCancel();
        mHttpRequestTestListen.requestCancel();
        mHttpRequestHoliday.requestCancel();

        // 结束等待进度
        mProgressDialog.dismiss();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector first and then through normal dispatch, so taps
        // and flings are detected even when a child view consumes them; the method returns false
        // in every case.
        mGesture.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child consumed are forwarded to the scroll view.
        mScrollView.onTouchEvent(event);
        return false;
    }

    @Override
    // 顶部返回按钮
    public void goBack() {
        // REORDER_TO_FRONT brings an existing tab activity forward instead of stacking a new one,
        // and finish removes this screen.
        Intent intent = new Intent(this, TabbarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    // 右上角弹出菜单
    @Override
    public void navigationBarRight() {
        // 获取LayoutInflater实例
        LayoutInflater inflater = LayoutInflater.from(this);
        // 将要弹出的布局文件赋给contentView
        View contentView = inflater.inflate(R.layout.schedule_popuwindow, null);
        // 新建PopupWindow
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置空背景，使点击外部可关闭
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Popup menu for the four editing modes. The focusable window, the non-null background and
        // outside-touch together let a tap outside dismiss it. Each item switches the mode and
        // then dismisses the menu, and dismissal restores full window alpha.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        LinearLayout addlinearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_add);
        LinearLayout movelinearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_move);
        LinearLayout changelinearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_change);
        LinearLayout deletelinearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_delete);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mNavigationBarRight, GlobalCode.dpToPx(
                this, -85), GlobalCode.dpToPx(this, -18));
        // Dims the activity to 40% while the menu is open; the dismiss listener sets it back to 1.
        backgroudAlpha((float) 0.4);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroudAlpha((float) 1);
            }
        });
        addlinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdd();
                popupWindow.dismiss();
            }
        });
        movelinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMove();
                popupWindow.dismiss();
            }
        });
        changelinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChange();
                popupWindow.dismiss();
            }
        });
        deletelinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelete();
                popupWindow.dismiss();
            }
        });
    }

    // 设置添加屏幕的背景透明度
    private void backgroudAlpha(float bgAlpha) {
        // Window alpha is in the 0.0-1.0 range; FLAG_DIM_BEHIND is added on each call and is not
        // cleared in this class.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    // 排课底部按钮
    private void showBottomButton(String text) {
        // Restores the recorded height to reveal the bar and labels its button with the current
        // mode's end text.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutBottomBar.getLayoutParams();
        layoutParams.height = mBottomBarHeight;
        mLayoutBottomBar.setLayoutParams(layoutParams);
        mBottomButton.setText(text);
    }

    private void hideBottomButton() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutBottomBar.getLayoutParams();
        layoutParams.height = 0;
        mLayoutBottomBar.setLayoutParams(layoutParams);
    }

    private void click_table(int x, int y) {
        // Dispatches a tap, given in grid content coordinates, according to the mode. In each
        // lesson mode, mComplexType 0 is a single lesson acted on directly and 1 is a group opened
        // in the complex dialog; other values do nothing.
        switch (mSchedulingType) {
            case kSCHEDULING_TYPE_NORMAL:
                ClassData mClassData = mScheduleTableView.touchNormal(x, y);
                if (mClassData != null) {
                    // 普通单节课
                    if (mClassData.mComplexType == 0) {
                        gotoScheduleClass(mClassData);
                    } else if (mClassData.mComplexType == 1) {
                        showScheduleComplexClass(mClassData.mComplexData);
                    }
                }

                break;
            case kSCHEDULING_TYPE_ADD:
                // Add mode: only a tap inside one of the dashed vacancy boxes opens student
                // selection; other taps are ignored.
                DashedBox mDashedBox = mScheduleTableView.touch_box(x, y);
                if (mDashedBox != null) {
                    gotoSelectStudent(mDashedBox, x, y);
                }

                break;
            case kSCHEDULING_TYPE_MOVE:
                // 点击移动课程
                mClassData = mScheduleTableView.touchMove(x, y);
                if (mClassData != null) {
                    // 普通单节课
                    if (mClassData.mComplexType == 0) {
                        // Move mode, first step: a tap on a lesson makes it the source and returns
                        // any previous source to the plain SHOW state. The dashed boxes are then
                        // replaced with the vacancies for the move, and isMoveClass false stops
                        // the move icons being drawn while a source is held.
                        if (mCurrentClassData != null) {
                            mCurrentClassData.mMoveStatus = ClassData.kMOVE_STATUS_SHOW;
                            mCurrentClassData = null;
                        }

                        mCurrentClassData = mClassData;
                        mCurrentClassData.mMoveStatus = ClassData.kMOVE_STATUS_TOUCH;
                        mScheduleTableView.isMoveClass = false;

                        // 空闲区域
                        List mVacancyArea = mScheduleControls
                                .getVacancyArea(mScheduleTableView, mStartDate,
                                        false);
                        mScheduleTableView.mDashedBoxList.clear();
                        mScheduleTableView.mDashedBoxList.addAll(mVacancyArea);

                        // 重画
                        mScheduleTableView.postInvalidate();
                    } else if (mClassData.mComplexType == 1) {
                        showScheduleComplexClass(mClassData.mComplexData);
                    }
                } else {
                    // Move mode, second step: a tap on empty space counts only when a source is
                    // held and the tap falls in a dashed box, which opens the move screen for that
                    // slot.
                    if (mCurrentClassData != null) {
                        mDashedBox = mScheduleTableView.touch_box(x, y);
                        if (mDashedBox != null) {
                            gotoMoveClass(mDashedBox, x, y);
                        }
                    }
                }

                break;
            case kSCHEDULING_TYPE_CHANGE:
                // 点击互调
                mClassData = mScheduleTableView.touchChange(x, y);
                if (mClassData != null) {
                    if (mClassData.mComplexType == 0) {
                        // Swap mode toggles through three cases: with no source, the tapped lesson
                        // becomes the source; tapping the source again cancels; tapping any other
                        // lesson returned by touchChange opens the swap screen.
                        boolean isGoto = false;

                        if (mCurrentClassData == null) // 第一次选择
                        {
                            // showChangleIcon 2 means a source is picked, 1 means marks are shown
                            // with no source, and 0 means hidden. A lesson is then marked
                            // unswappable (NULL) if its classTag is non-zero, or if it has the
                            // source's classType, belongs to the same class (classId for type 0,
                            // studentClassId otherwise) and has a different id. All other lessons
                            // keep their status.
                            mCurrentClassData = mClassData;
                            mCurrentClassData.mChangeStatus = ClassData.kCHANGE_STATUS_TOUCH;
                            mScheduleTableView.showChangleIcon = 2;

                            // 处理红点/绿点
                            List allChangeArr = mScheduleControls
                                    .getAllChange(mScheduleTableView);
                            for (Object obj : allChangeArr) {
                                ClassData mObjClassData = (ClassData) obj;
                                if (mObjClassData.mData.classTag != 0) {
                                    mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                    continue;
                                }

                                if (mObjClassData.mData.classType == mCurrentClassData.mData.classType) {
                                    if (mCurrentClassData.mData.classType == 0) // 班课
                                    {
                                        if (mObjClassData.mData.id != mCurrentClassData.mData.id
                                                && mObjClassData.mData.classId == mCurrentClassData.mData.classId) {
                                            mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                        }
                                    } else {
                                        if (mObjClassData.mData.id != mCurrentClassData.mData.id
                                                && mObjClassData.mData.studentClassId == mCurrentClassData.mData.studentClassId) {
                                            mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                        }
                                    }
                                }
                            }
                        } else if (mCurrentClassData == mClassData) // 第二次选择，取消
                        {
                            // Deselect: return the source to SHOW and put the green mark back on
                            // every lesson whose classTag is 0.
                            mCurrentClassData = null;
                            mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW;
                            mScheduleTableView.showChangleIcon = 1;

                            // 绿点
                            List allChangeArr = mScheduleControls
                                    .getAllChange(mScheduleTableView);
                            for (Object obj : allChangeArr) {
                                ClassData mObjClassData = (ClassData) obj;
                                if (mObjClassData.mData.classTag == 0) {
                                    mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW;
                                }
                            }
                        } else {
                            isGoto = true;
                        }

                        // 重画
                        mScheduleTableView.postInvalidate();

                        // The redraw happens first; the swap screen opens only in the third case,
                        // and mCurrentClassData stays set, so returning without RESULT_OK keeps
                        // the selection.
                        if (mCurrentClassData != null && isGoto) {
                            // 开始调课
                            gotoChange(mClassData);
                        }
                    } else if (mClassData.mComplexType == 1) {
                        showScheduleComplexClass(mClassData.mComplexData);
                    }
                }

                break;
            case kSCHEDULING_TYPE_DELETE:
                // 点击取消上课
                mClassData = mScheduleTableView.touchDelete(x, y);
                // Delete mode: only lessons that touchDelete returns open the cancel screen;
                // gotoDelete chooses between the single-lesson and class screens.
                if (mClassData != null) {
                    // 普通单节课
                    if (mClassData.mComplexType == 0) {
                        gotoDelete(mClassData);
                    } else if (mClassData.mComplexType == 1) {
                        showScheduleComplexClass(mClassData.mComplexData);
                    }
                }

                break;
        }
    }

    /**
     * Leaves any editing mode: hides the bar, re-enables the menu, drops all dashed boxes and the
     * selection, and resets every lesson's move, swap and delete marks. onActivityResult also
     * calls it, with a null view, before each reload.
     */
    public void click_end(View view) {
        // 排课底部按钮
        hideBottomButton();

        // 右上角菜单
        mNavigationBarRight.setEnabled(true);

        // 类型
        mSchedulingType = kSCHEDULING_TYPE_NORMAL;

        // 清空所有虚线框
        mScheduleTableView.mDashedBoxList.clear();

        // 重置数据
        for (ClassData mObjClassData : mScheduleTableView.mClassList) {
            mObjClassData.mMoveStatus = ClassData.kMOVE_STATUS_NULL;
            mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
            mObjClassData.mIsDelete = false;
        }
        // isMoveClass false together with showChangleIcon 0 returns the grid to plain drawing.
        mScheduleTableView.isMoveClass = false;

        // 重置正在调课的课程
        if (mCurrentClassData != null) {
            mCurrentClassData = null;
        }

        // 隐藏调课图标
        mScheduleTableView.showChangleIcon = 0;

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * Enters add mode. The menu is disabled so that modes cannot stack, the end button is shown,
     * and dashed boxes are drawn from getVacancyArea with true, unlike the false passed when
     * moving.
     */
    private void showAdd() {
        // 类型
        mSchedulingType = kSCHEDULING_TYPE_ADD;

        // 右上角菜单
        mNavigationBarRight.setEnabled(false);

        // 排课底部按钮
        showBottomButton("结束加课");

        // 处理虚线框
        List mVacancyArea = mScheduleControls.getVacancyArea(mScheduleTableView, mStartDate, true);
        mScheduleTableView.mDashedBoxList.clear();
        mScheduleTableView.mDashedBoxList.addAll(mVacancyArea);

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * Enters move mode: every lesson from getAllChange gets a move icon (SHOW), and isMoveClass
     * true tells the grid to draw them; no source is picked yet.
     */
    private void showMove() {
        // 类型
        mSchedulingType = kSCHEDULING_TYPE_MOVE;

        // 右上角菜单
        mNavigationBarRight.setEnabled(false);

        // 排课底部按钮
        showBottomButton("结束调课");

        // 显示所有图标
        List allChangeArr = mScheduleControls.getAllChange(mScheduleTableView);
        for (Object obj : allChangeArr) {
            ClassData mClassData = (ClassData) obj;
            mClassData.mMoveStatus = ClassData.kMOVE_STATUS_SHOW;
        }
        mScheduleTableView.isMoveClass = true;

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * Enters swap mode: only lessons whose classTag is 0 get the green mark, and showChangleIcon 1
     * means marks are shown with no source picked.
     */
    private void showChange() {
        // 类型
        mSchedulingType = kSCHEDULING_TYPE_CHANGE;

        // 右上角菜单
        mNavigationBarRight.setEnabled(false);

        // 排课底部按钮
        showBottomButton("结束互调");

        // 显示所有图标
        List allChangeArr = mScheduleControls.getAllChange(mScheduleTableView);
        for (Object obj : allChangeArr) {
            ClassData mClassData = (ClassData) obj;
            if (mClassData.mData.classTag == 0) {
                mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW; // 绿点
            }
        }
        mScheduleTableView.showChangleIcon = 1;

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * Enters delete mode: a red cross (mIsDelete) goes on lessons whose mComplexType is 0 or 2,
     * that are taught by the signed-in teacher and that are not trial lessons.
     * GlobalCode.teacherID must parse as an int for this check.
     */
    private void showDelete() {
        // 类型
        mSchedulingType = kSCHEDULING_TYPE_DELETE;

        // 右上角菜单
        mNavigationBarRight.setEnabled(false);

        // 排课底部按钮
        showBottomButton("结束删除");

        // 显示所有红叉
        for (ClassData mClassData : mScheduleTableView.mClassList) {
            // 只标记本人的非试听课
            if ((mClassData.mComplexType != 0 && mClassData.mComplexType != 2)
                    || Integer.parseInt(GlobalCode.teacherID) != mClassData.mData.teacherId
                    || mClassData.mData.isListenTest) {
                continue;
            }

            mClassData.mIsDelete = true;
        }

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * A left swipe shows the next week. The current pane's data is cleared so it slides out empty,
     * the window moves forward, and two 180 ms slides run: the live pane leaves to the left and
     * the second pane enters from the right. Loading starts only when the animation ends.
     */
    private void moveToLeft() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 初始化界面1
        mSchedule2.setVisibility(View.VISIBLE);
        mScheduleHeaderView.mHolidayList.clear();
        mScheduleHeaderView.postInvalidate();
        mScheduleTableView.mClassList.clear();
        mScheduleTableView.mDashedBoxList.clear();
        mScheduleTableView.mHolidayList.clear();
        mScheduleTableView.postInvalidate();

        // 重置开始和结束时间
        addWeek(1);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        // 第一个界面向左平移
        TranslateAnimation ta = new TranslateAnimation(0,
                -metrics.widthPixels, 0, 0);
        ta.setDuration(180);
        ta.setAnimationListener(new Animation.AnimationListener() {// 设置监听器
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // animationEnd rewrites the header dates for the new mStartDate before loadSource
                // fetches that week.
                animationEnd(true);
                loadSource();
            }
        });
        // Only mSchedule1's animation has the listener; both animations last 180 ms, so they
        // finish together.
        mSchedule1.startAnimation(ta);

        // 第二个界面向左平移
        ta = new TranslateAnimation(metrics.widthPixels, 0, 0, 0);
        ta.setDuration(180);
        mSchedule2.startAnimation(ta);
    }

    /**
     * Mirror of moveToLeft: a right swipe shows the previous week, and both panes slide to the
     * right.
     */
    private void moveToRight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 初始化界面1
        mSchedule2.setVisibility(View.VISIBLE);
        mScheduleHeaderView.mHolidayList.clear();
        mScheduleHeaderView.postInvalidate();
        mScheduleTableView.mClassList.clear();
        mScheduleTableView.mDashedBoxList.clear();
        mScheduleTableView.mHolidayList.clear();
        mScheduleTableView.postInvalidate();

        // 重置开始和结束时间
        addWeek(-1);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        // 第一个界面向右平移
        TranslateAnimation ta = new TranslateAnimation(0, metrics.widthPixels,
                0, 0);
        ta.setDuration(180);
        ta.setAnimationListener(new Animation.AnimationListener() {// 设置监听器
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd(false);
                loadSource();
            }
        });
        mSchedule1.startAnimation(ta);

        // 第二个界面向右平移
        ta = new TranslateAnimation(-metrics.widthPixels, 0, 0, 0);
        ta.setDuration(180);
        mSchedule2.startAnimation(ta);
    }

    /**
     * Hides the second pane, relabels the header and today markers for the new week, and scrolls
     * back to the top.
     */
    private void animationEnd(boolean isLeft) {
        // 隐藏第二个界面
        mSchedule2.setVisibility(View.INVISIBLE);

        // 表格界面1
        setTableViewDate(mScheduleHeaderView, mScheduleTableView, mStartDate);

        // 滚动到最上边
        mScrollView.scrollTo(0, 0);
        mScrollView.smoothScrollTo(0, 0);

    }

    /**
     * Fires the three requests for the same window at once. Each request resets its own flag and
     * data, and onStringFinishLoading merges the results when all three have replied.
     */
    private void loadSource() {
        // 获取本周数据
        httpRequestCourse(GlobalCode.token, mStartDate, mEndDate);
        httpRequestTestListen(GlobalCode.token, mStartDate, mEndDate);
        httpRequestHoliday(GlobalCode.token, mStartDate, mEndDate);
    }

    private void httpRequestCourse(String token, Date startDate, Date endDate) {
        mIsLoadCourse = false;
        mDataCourse = null;

        // Dates are sent as yyyy-MM-dd; '%20' is an already-encoded space, so the server receives
        // a span from 00:00:00 on the first day to 23:59:59 on the last.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String start = mDateFormat.format(startDate);
        String end = mDateFormat.format(endDate);

        List httpParams = new ArrayList();
        httpParams.add(new MyHttpParameters("token", token));
        httpParams.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        httpParams.add(new MyHttpParameters("startTime", start + "%2000:00:00"));
        httpParams.add(new MyHttpParameters("endTime", end + "%2023:59:59"));
        httpParams.add(new MyHttpParameters("needBadge", "true"));

        mHttpRequestCourse.requestString("https://web.school.example/app/teacher/classtimeschedule/ajax/list?" + MyHttpParameters.parameterstoString(httpParams));
    }

    /**
     * Trial-lesson request over the same span as the course request, without the needBadge
     * parameter.
     */
    private void httpRequestTestListen(String token, Date startDate, Date endDate) {
        mIsLoadTestListen = false;
        mDataTestListen = null;

        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String start = mDateFormat.format(startDate);
        String end = mDateFormat.format(endDate);

        List httpParams = new ArrayList();
        httpParams.add(new MyHttpParameters("token", token));
        httpParams.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        httpParams.add(new MyHttpParameters("startTime", start + "%2000:00:00"));
        httpParams.add(new MyHttpParameters("endTime", end + "%2023:59:59"));

        mHttpRequestTestListen.requestString("https://web.school.example/app/teacher/consult/ajax/listlistentest?" + MyHttpParameters.parameterstoString(httpParams));
    }

    /**
     * The holiday request sends bare dates with no time part and also sends the school id.
     */
    private void httpRequestHoliday(String token, Date startDate, Date endDate) {
        mIsLoadHoliday = false;
        mDataHoliday = null;

        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String start = mDateFormat.format(startDate);
        String end = mDateFormat.format(endDate);

        List httpParams = new ArrayList();
        httpParams.add(new MyHttpParameters("token", token));
        httpParams.add(new MyHttpParameters("schoolId", GlobalCode.schoolID));
        httpParams.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        httpParams.add(new MyHttpParameters("startTime", start));
        httpParams.add(new MyHttpParameters("endTime", end));

        mHttpRequestHoliday.requestString("https://web.school.example/app/teacher/companyholiday/ajax/list?" + MyHttpParameters.parameterstoString(httpParams));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest aMyHttpRequest,
                                      String aResultString) {
        // Each reply is matched to its request object, parsed into the matching list and flagged;
        // a second reply for an already flagged request simply replaces its data.
        synchronized (this) {
            if (aMyHttpRequest.equals(mHttpRequestCourse)) {
                // 课程
                mIsLoadCourse = true;

                if (mDataCourse != null) {
                    mDataCourse = null;
                }

                mDataCourse = parserJson(aResultString);
            } else if (aMyHttpRequest.equals(mHttpRequestTestListen)) {
                // 试听课
                mIsLoadTestListen = true;

                if (mDataTestListen != null) {
                    mDataTestListen = null;
                }

                mDataTestListen = parserTestListenJson(aResultString);
            } else if (aMyHttpRequest.equals(mHttpRequestHoliday)) {
                // 假期
                mIsLoadHoliday = true;

                if (mDataHoliday != null) {
                    mDataHoliday = null;
                }

                mDataHoliday = parserHolidayJson(aResultString);
            }

            // Merge and hide the dialog only when all three lists are present; otherwise wait for
            // the remaining replies.
            if (mIsLoadCourse && mIsLoadTestListen && mIsLoadHoliday) {
                loadSourceCallback();

                // 关闭等待对话框
                mProgressDialog.cancel();
                mProgressDialog.hide();
            }
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest aMyHttpRequest) {
        // Any failure hides the dialog, but that request's flag stays false, so this round never
        // reaches loadSourceCallback and the grid keeps whatever it held before.
        synchronized (this) {
            // 关闭等待对话框
            mProgressDialog.cancel();
            mProgressDialog.hide();
        }
    }

    /**
     * Course reply shape: 'data' is an array of arrays, and only the first inner array is read.
     * Each lesson object becomes a Map from key to string value. Empty input returns an empty
     * list, and a JSON error keeps the entries parsed before it.
     */
    private List parserJson(String aJson) {
        List returnData = new ArrayList();

        if (aJson == null || aJson == "") {
            return returnData;
        }

        try {
            // mJsonParser.error yields the parsed object or null; null gives an empty list.
            JSONObject json = mJsonParser.error(aJson);
            if (json != null) {
                JSONArray data = json.getJSONArray("data").getJSONArray(0); // 取第一个数组
                for (int i = 0, iMax = data.length(); i < iMax; ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    Map map = new HashMap();

                    Iterator iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        map.put(key, GlobalCode.jsonGetString(obj, key, null));
                    }

                    returnData.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    /**
     * Trial-lesson reply shape: 'data' is an array of objects, and the lessons sit in the first
     * object's own 'data' array; an empty outer array gives an empty list.
     */
    private List parserTestListenJson(String aJson) {
        List returnData = new ArrayList();

        if (aJson == null || aJson == "") {
            return returnData;
        }

        try {
            JSONObject json = mJsonParser.error(aJson);
            if (json != null) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() > 0) {
                    JSONArray data2 = data.getJSONObject(0).getJSONArray("data");
                    for (int i = 0, iMax = data2.length(); i < iMax; ++i) {
                        JSONObject obj = data2.getJSONObject(i);
                        Map map = new HashMap();

                        Iterator iterator = obj.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            map.put(key, GlobalCode.jsonGetString(obj, key, null));
                        }

                        returnData.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    /**
     * The holiday reply has the same nested shape as the trial-lesson reply; each entry is
     * flattened the same way, and its 'dates' field is read later.
     */
    private List parserHolidayJson(String aJson) {
        List returnData = new ArrayList();

        if (aJson == null || aJson == "") {
            return returnData;
        }

        try {
            JSONObject json = mJsonParser.error(aJson);
            if (json != null) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() > 0) {
                    JSONArray data2 = data.getJSONObject(0).getJSONArray("data");
                    for (int i = 0, iMax = data2.length(); i < iMax; ++i) {
                        JSONObject obj = data2.getJSONObject(i);
                        Map map = new HashMap();

                        Iterator iterator = obj.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            map.put(key, GlobalCode.jsonGetString(obj, key, null));
                        }

                        returnData.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    /**
     * Builds one list of lesson maps from both sources, marks holidays and hands everything to the
     * table. It then re-applies the current mode's marks and flags lessons that changed since the
     * snapshot. All three lists must already be parsed, which onStringFinishLoading guarantees
     * before calling it.
     */
    private void loadSourceCallback() {
        // 重置数据
        List totalCourseList = new ArrayList();

        // 规范化为BlockData
        // 课程
        for (Object obj : mDataCourse) {
            Map map = (Map) obj;
            Map newMap = new HashMap(map);
            // Every course gets a badge, defaulting to '0'.
            newMap.put("badge", "0");

            // 红点
            if (GlobalCode.mapToInt(map, "classType", 0) == 1) {
                // 单人课
                String s = (String) map.get("studentOffworkStatus"); // 单人课学员销课情况
                // A single-lesson badge becomes '1' only when the student is not on leave (status
                // '1'), no make-up lesson id is present and clockInCount is exactly 0. A missing
                // count defaults to -1, which never raises the badge.
                boolean isOnLeave = (s != null && s.equals("1"));

                // 学生状态
                s = (String) map.get("missReAddClassTimeScheduleId"); // 缺课是否补好标记
                boolean hasMakeUp = (s != null);

                // 考勤
                int clockInCount = GlobalCode.mapToInt(map, "clockInCount", -1);

                if (!isOnLeave && !hasMakeUp && clockInCount == 0) {
                    newMap.put("badge", "1");
                }
            } else {
                // 班课
                int badgeNumber = GlobalCode.mapToInt(map, "badgeNumber", 0);
                // Class lessons carry the server's badgeNumber as a string, or 0 when it is
                // absent.
                newMap.put("badge", "" + badgeNumber);
            }

            // String flag that the delete rules and the table read to tell trial lessons from
            // courses.
            newMap.put("isListenTest", "false");

            // 放入数组
            totalCourseList.add(newMap);
        }

        // 试听课
        for (Object obj : mDataTestListen) {
            Map map = (Map) obj;
            Map newMap = new HashMap(map);

            // 红点
            String badgeNumber = GlobalCode.mapToString(map, "badgeNumber", "0");
            newMap.put("badge", badgeNumber);

            // 时间格式
            String startTime = GlobalCode.mapToString(map, "startTime", "");
            String endTime = GlobalCode.mapToString(map, "endTime", "");

            // Trial lessons arrive with full timestamps. They are cut to HH:mm:ss and stored under
            // the course keys, so resetTable and the table treat both sources alike. Example: a
            // start of yyyy-MM-dd 14:30:00 becomes 14:30:00.
            String format = "yyyy-MM-dd HH:mm:ss";
            String newFormat = "HH:mm:ss";
            startTime = GlobalCode.formatDate(startTime, format, newFormat);
            endTime = GlobalCode.formatDate(endTime, format, newFormat);

            // 时间
            newMap.put("classStartTime", startTime);
            newMap.put("classEndTime", endTime);

            newMap.put("isListenTest", "true");

            // 放入数组
            totalCourseList.add(newMap);
        }

        // 假期
        Set holidayDates = new HashSet();
        // Holiday 'dates' fields are comma-separated; the set removes repeats across entries
        // before resetHoliday matches them against the seven days.
        for (Object obj : mDataHoliday) {
            Map map = (Map) obj;
            String dates = GlobalCode.mapToString(map, "dates", "");

            // 当周假期
            String[] temp = dates.split(",");
            for (int i = 0, iMax = temp.length; i < iMax; ++i) {
                holidayDates.add(temp[i]);
            }
        }
        // Order matters here: the hour range is widened before addClassView, so lessons are placed
        // against the final bounds, and holidays are set for the new week before the table is
        // filled.
        List holidayDatesArr = Arrays.asList(holidayDates.toArray());

        // 调整表格时间
        resetTable(totalCourseList);

        // 处理假期
        resetHoliday(holidayDatesArr);

        // 显示
        mScheduleTableView.addClassView(totalCourseList);

        // 处理数据
        switch (mSchedulingType) {
            // Each mode's marks are re-applied to the lessons now in the table; add mode
            // recomputes its vacancy boxes.
            case kSCHEDULING_TYPE_ADD:
                // 处理虚线框
                List mVacancyArea = mScheduleControls.getVacancyArea(mScheduleTableView, mStartDate, true);
                mScheduleTableView.mDashedBoxList.clear();
                mScheduleTableView.mDashedBoxList.addAll(mVacancyArea);

                break;
            case kSCHEDULING_TYPE_MOVE:
                // 显示图标
                List allChangeArr = mScheduleControls.getAllChange(mScheduleTableView);
                for (Object obj : allChangeArr) {
                    ClassData mObjClassData = (ClassData) obj;
                    mObjClassData.mMoveStatus = ClassData.kMOVE_STATUS_SHOW;
                }

                // 处理正在调课的
                if (mCurrentClassData != null) {
                    // Move mode with a source held: find the matching lesson in the current list
                    // and re-select it. If nothing matches, the old object stays as the source.
                    // Vacancy boxes are recomputed in either case.
                    ClassData mCurrentClassData2 = mScheduleControls.getEqualData(mScheduleTableView, mCurrentClassData);
                    if (mCurrentClassData2 != null) {
                        mCurrentClassData = mCurrentClassData2;
                        mCurrentClassData.mMoveStatus = ClassData.kMOVE_STATUS_TOUCH;
                        // isMoveClass false stops the other move icons being drawn while the
                        // re-found source is held.
                        mScheduleTableView.isMoveClass = false;
                    }

                    // 空闲区域
                    List mVacancyArea2 = mScheduleControls.getVacancyArea(mScheduleTableView, mStartDate, false);
                    mScheduleTableView.mDashedBoxList.clear();
                    mScheduleTableView.mDashedBoxList.addAll(mVacancyArea2);
                }

                break;
            case kSCHEDULING_TYPE_CHANGE:
                // 处理红点/绿点
                List allChangeArr2 = mScheduleControls.getAllChange(mScheduleTableView);
                // Swap mode: restore the green marks, re-select the lesson that matches the
                // source, then repeat click_table's unswappable-lesson marking against it.
                for (Object obj : allChangeArr2) {
                    ClassData mObjClassData = (ClassData) obj;
                    if (mObjClassData.mData.classTag == 0) {
                        mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW; // 绿点
                    }
                }

                if (mCurrentClassData != null) {
                    ClassData mCurrentClassData2 = mScheduleControls.getChangeEqualData(mScheduleTableView, mCurrentClassData);
                    if (mCurrentClassData2 != null) {
                        mCurrentClassData = mCurrentClassData2;
                        mCurrentClassData.mChangeStatus = ClassData.kCHANGE_STATUS_TOUCH; // 红点
                    }

                    for (Object obj : allChangeArr2) {
                        ClassData mObjClassData = (ClassData) obj;
                        if (mObjClassData.mData.classTag != 0) {
                            mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                            continue;
                        }

                        if (mObjClassData.mData.classType == mCurrentClassData.mData.classType) {
                            if (mCurrentClassData.mData.classType == 0) // 班课
                            {
                                if (mObjClassData.mData.id != mCurrentClassData.mData.id
                                        && mObjClassData.mData.classId == mCurrentClassData.mData.classId) {
                                    mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                }
                            } else {
                                if (mObjClassData.mData.id != mCurrentClassData.mData.id
                                        && mObjClassData.mData.studentClassId == mCurrentClassData.mData.studentClassId) {
                                    mObjClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                }
                            }
                        }
                    }
                }

                break;
            case kSCHEDULING_TYPE_DELETE:
                // Delete mode re-applies the same red-cross rule as showDelete.
                for (ClassData mClassData : mScheduleTableView.mClassList) {
                    // 只标记本人的非试听课
                    if ((mClassData.mComplexType != 0 && mClassData.mComplexType != 2)
                            || Integer.parseInt(GlobalCode.teacherID) != mClassData.mData.teacherId
                            || mClassData.mData.isListenTest) {
                        continue;
                    }

                    mClassData.mIsDelete = true;
                }

                break;
        }

        // 处理移动效果
        if (mOldBlockDataArr != null) {
            // Lessons in the new list that have no equal in the snapshot are flagged mIsNew. The
            // snapshot is then dropped, so only the first load after a result does this.
            List newArr = mScheduleControls.getUnequalArr(mOldBlockDataArr, mScheduleTableView.mClassList);
            for (Object obj : newArr) {
                ClassData mClassData = (ClassData) obj;
                mClassData.mIsNew = true;
            }

            // 释放
            mOldBlockDataArr.clear();
            mOldBlockDataArr = null;
        }

        // 重画
        mScheduleTableView.postInvalidate();
    }

    /**
     * Starts from the configured bounds and widens to the earliest classStartTime and latest
     * classEndTime in the week. Example: bounds of 09:00-17:00 with a lesson at 08:30-10:00 become
     * 08:30-17:00, and a later week without that lesson shrinks back.
     */
    private void resetTable(List totalCourseList) {
        String startTime = mScheduleStartTime;
        String endTime = mScheduleEndTime;

        for (Object obj : totalCourseList) {
            Map map = (Map) obj;

            String s = (String) map.get("classStartTime");
            if (GlobalCode.dateIsBefore(s, startTime, "HH:mm:ss")) {
                startTime = s;
            }

            s = (String) map.get("classEndTime");
            if (GlobalCode.dateIsBefore(endTime, s, "HH:mm:ss")) {
                endTime = s;
            }
        }

        if (!mScheduleTableView.startTime.equals(startTime)
                || !mScheduleTableView.endTime.equals(endTime)) {
            mScheduleTableView.startTime = startTime;
            mScheduleTableView.endTime = endTime;
            // The view's resetTable recomputes the grid for the new bounds; it is skipped when the
            // bounds are unchanged, so loads that keep the same range do no rebuild.
            mScheduleTableView.resetTable();
            mScheduleTableView.postInvalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK acts. Each listed code snapshots the lessons for the mIsNew comparison,
        // closes any complex dialog, leaves the editing mode, and reloads the same week with the
        // progress dialog shown. The transfer case does not touch the complex dialog.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case kREQUEST_CODE_INFO:
                    // 课程详情
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 释放课程详情页
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.dismiss();
                        mScheduleComplexDialog = null;
                    }

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
                case kREQUEST_CODE_ADD:
                    // 添加单人课
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 释放课程详情页
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.dismiss();
                        mScheduleComplexDialog = null;
                    }

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
                case kREQUEST_CODE_MOVE:
                    // 移动
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 释放课程详情页
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.dismiss();
                        mScheduleComplexDialog = null;
                    }

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
                case kREQUEST_CODE_CHANGE:
                    // 互调
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 释放课程详情页
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.dismiss();
                        mScheduleComplexDialog = null;
                    }

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
                case kREQUEST_CODE_DELETE:
                    // 取消上课
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 释放课程详情页
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.dismiss();
                        mScheduleComplexDialog = null;
                    }

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
                case kREQUEST_CODE_TRANSFER:
                    // 课程转移
                    mOldBlockDataArr = new ArrayList();
                    mOldBlockDataArr.addAll(mScheduleTableView.mClassList);

                    // 结束排课
                    click_end(null);

                    // 刷新数据
                    loadSource();

                    // 显示等待对话框
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();

                    break;
            }
        }
    }

    // 设置时间
    private void setTableViewDate(ScheduleHeaderView headerView,
                                  ScheduleTableView tableView, Date aDate) {
        // 开始时间
        headerView.mDateList.clear();
        // Slot 0 of both lists is a blank placeholder, so day i of the week sits at index i+1, and
        // both lists end up with eight entries.
        headerView.mDateList.add("");

        // 今天
        tableView.mTodayList.clear();
        tableView.mTodayList.add(new Integer(0));

        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat mDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

        // 设置当前时间
        Calendar c = Calendar.getInstance();
        c.setTime(aDate);

        // 添加数据
        for (int i = 0; i < 7; ++i) {
            // 是否今天
            String date1 = mDateFormat2.format(c.getTime());
            // Days are compared as yyyy-MM-dd strings, so the time of day does not matter; exactly
            // one column gets 1 when today falls in the week.
            String date2 = mDateFormat2.format(mScheduleControls.getToday());
            if (date1.equals(date2)) {
                // 是今天
                tableView.mTodayList.add(new Integer(1));
            } else {
                tableView.mTodayList.add(new Integer(0));
            }

            // 日期
            date1 = mDateFormat.format(c.getTime());
            headerView.mDateList.add(date1);

            // 后一天
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 重画
        headerView.postInvalidate();
        tableView.postInvalidate();
    }

    // 处理假期
    private void resetHoliday(List aHolidayDatesArr) {
        // Seven entries, one per day from mStartDate with no leading placeholder, unlike the lists
        // in setTableViewDate. A 1 marks a day whose yyyy-MM-dd appears in the holiday list.
        mScheduleHeaderView.mHolidayList.clear();
        mScheduleTableView.mHolidayList.clear();

        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 数组
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; ++i) {
            c.setTime(mStartDate);
            // The Calendar is reset from mStartDate on each pass and moved forward i days, giving
            // Monday through Sunday.
            c.add(Calendar.DATE, i);

            String date = mDateFormat.format(c.getTime());

            boolean isHoliday = false;
            for (Object obj : aHolidayDatesArr) {
                String s = (String) obj;
                if (date.equals(s)) {
                    isHoliday = true;
                    break;
                }
            }

            if (isHoliday) {
                mScheduleHeaderView.mHolidayList.add(new Integer(1));
                mScheduleTableView.mHolidayList.add(new Integer(1));
            } else {
                mScheduleHeaderView.mHolidayList.add(new Integer(0));
                mScheduleTableView.mHolidayList.add(new Integer(0));
            }
        }

        // 重画
        mScheduleHeaderView.postInvalidate();
        mScheduleTableView.postInvalidate();
    }

    /**
     * Moves back to Monday of the given date's week and sets 00:00:00. DAY_OF_WEEK runs from
     * SUNDAY=1 to SATURDAY=7, so Sunday steps back 6 days and other days step back dayOfWeek-2.
     * Example: Wednesday (4) goes back 2 days, and Monday (2) stays.
     */
    private Date getStartDayOfWeek(Date aDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(aDate);
        c.set(Calendar.HOUR_OF_DAY, 0); // 24 小時式
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        int dayOfWeek;
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) // 星期天
            c.add(Calendar.DAY_OF_MONTH, -(7 - dayOfWeek));
        else
            c.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 2));
        return c.getTime();
    }

    /**
     * Sunday of the same week at 23:59:59, six days after the start.
     */
    private Date getEndDayOfWeek(Date aStartDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(aStartDay);
        c.set(Calendar.HOUR_OF_DAY, 23); // 24 小時式
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.add(Calendar.DAY_OF_MONTH, +6);

        return c.getTime();
    }

    /**
     * Shifts both ends by aWeek*7 days: 1 moves to the next week, -1 to the previous one.
     */
    private void addWeek(int aWeek) {
        Calendar c = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c.setTime(mStartDate);
        c2.setTime(mEndDate);
        c.add(Calendar.DAY_OF_MONTH, aWeek * 7);
        c2.add(Calendar.DAY_OF_MONTH, aWeek * 7);
        mStartDate = c.getTime();
        mEndDate = c2.getTime();
    }

    /**
     * 设置时间并添加时间
     *
     * @param aDate    日期
     * @param aTime    时间(HH:mm:ss)
     * @param aMinutes 分钟
     */
    private Date setAndAddTime(Date aDate, String aTime, int aMinutes) {
        // Sets the time of day from an HH:mm:ss string, then adds aMinutes. A string with fewer
        // than three ':' parts leaves aDate's own time, and a non-numeric part throws
        // NumberFormatException. Example: 08:00:00 plus 135 minutes gives 10:15:00.
        Calendar c = Calendar.getInstance();
        c.setTime(aDate);

        String[] timeArr = aTime.split(":");
        if (timeArr.length >= 3) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0])); // 24
            // 小時式
            c.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));
            c.set(Calendar.SECOND, Integer.parseInt(timeArr[2]));
        }

        // 添加分钟
        c.add(Calendar.MINUTE, aMinutes);

        // 返回
        return c.getTime();
    }

    /**
     * 将date转成字符串
     *
     * @param aFormat : 时间格式
     */
    private String dateToString(Date aDate, String aFormat) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat(aFormat);
        return mDateFormat.format(aDate);
    }

    private void gotoScheduleClass(ClassData aClassData) {
        // intent
        Intent i = new Intent(this, ScheduleClassActivity.class);
        // Opens the lesson detail screen; its result code kREQUEST_CODE_INFO triggers a reload on
        // RESULT_OK.
        i.putExtra("TransferData", aClassData.mData);
        startActivityForResult(i, kREQUEST_CODE_INFO);

        // 动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 加课选人
     */
    private void gotoSelectStudent(DashedBox aDashedBox, int x, int y) {
        // The tap's y becomes minutes after the grid's first hour. One cell height counts as 60
        // minutes, half a cell is subtracted first, and the integer division floors to a multiple
        // of 5. Example: with cellHeight 100 and y 275, (225/100*60)=135, 135/5=27 and 27*5=135
        // minutes, so a start hour of 08 yields 10:15:00.
        float cellHeight = mScheduleTableView.mCellHeight;
        int week = aDashedBox.mWeek;
        int minutes = (int) ((y - (cellHeight / 2)) / cellHeight * 60) / 5;
        minutes = Math.round(minutes) * 5;

        // The box's mWeek minus one is passed with mStartDate to weekTowhatDay to get the slot's
        // day; getStartHour of the table's start time plus ':00:00' is the grid's first full hour.
        Date startDay = mScheduleControls.weekTowhatDay(mStartDate, week - 1);
        String time = mScheduleTableView.getStartHour(mScheduleTableView.startTime) + ":00:00";
        Date date = setAndAddTime(startDay, time, minutes);

        // 学生列表
        TransferAdd mData = new TransferAdd();
        mData.date = dateToString(date, "yyyy-MM-dd HH:mm:ss");
        mData.week = week;

        // intent
        Intent i = new Intent(this, ScheduleAddCourseActivity.class);
        i.putExtra("TransferAdd", mData);
        startActivityForResult(i, kREQUEST_CODE_ADD);

        // 动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 调次
     */
    private void gotoMoveClass(DashedBox aDashedBox, int x, int y) {
        float cellHeight = mScheduleTableView.mCellHeight;
        int week = aDashedBox.mWeek;
        int minutes = (int) ((y - (cellHeight / 2)) / cellHeight * 60) / 5;
        minutes = Math.round(minutes) * 5;

        Date startDay = mScheduleControls.weekTowhatDay(mStartDate, week - 1);
        String time = mScheduleTableView.getStartHour(mScheduleTableView.startTime) + ":00:00";
        Date date = setAndAddTime(startDay, time, minutes);

        // 数据
        TransferMove mData = new TransferMove();
        // The move data copies the source lesson's subject, room, substitute flag, students and
        // teachers for the move screen; a roomId of -1 gets the display name for no room
        // restriction.
        mData.date = dateToString(date, "yyyy-MM-dd HH:mm:ss");
        mData.week = week;
        mData.subjectId = mCurrentClassData.mData.subjectId;
        mData.roomId = mCurrentClassData.mData.classRoomId;
        mData.roomName = mCurrentClassData.mData.classRoomName;
        mData.isSubstitute = mCurrentClassData.mData.substituteTeacher;
        if (mData.roomId == -1) {
            mData.roomName = "不限制"; // 教室不限制
        }

        // Only studentId and classId are kept from each classTimeScheduleTmp entry; a null list
        // leaves transferStudents empty.
        mData.transferStudents = new ArrayList(); // 学生
        if (mCurrentClassData.mData.classTimeScheduleTmp != null) {
            for (Object obj : mCurrentClassData.mData.classTimeScheduleTmp) {
                Map map = (Map) obj;
                String studentId = (String) map.get("studentId");
                String classId = (String) map.get("classId");

                Map m = new HashMap();
                m.put("studentId", studentId);
                m.put("classId", classId);
                mData.transferStudents.add(m);
            }
        }

        // teacherId becomes the main teacher, and assistants are copied into a fresh list, which
        // is empty when the lesson has none.
        mData.mainTeacher = mCurrentClassData.mData.teacherId; // 主讲教师
        mData.assistantTeacherIds = new ArrayList(); // 助教
        if (mCurrentClassData.mData.assistantTeacherIds != null) {
            for (Object obj : mCurrentClassData.mData.assistantTeacherIds) {
                mData.assistantTeacherIds.add(obj);
            }
        }

        // intent
        if (mCurrentClassData.mData.classType == 1) {
            // classType 1 opens the single-lesson move screen and any other value the class move
            // screen; both receive the move data and the original lesson under the same result
            // code.
            Intent i = new Intent(this, ScheduleMoveSingleActivity.class);
            i.putExtra("TransferMove", mData);
            i.putExtra("TransferData", mCurrentClassData.mData);

            // 单人课
            startActivityForResult(i, kREQUEST_CODE_MOVE);
        } else {
            Intent i = new Intent(this, ScheduleMoveClassActivity.class);
            i.putExtra("TransferMove", mData);
            i.putExtra("TransferData", mCurrentClassData.mData);

            // 班课
            startActivityForResult(i, kREQUEST_CODE_MOVE);
        }

        // 动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 互调
     */
    private void gotoChange(ClassData aClassData) {
        // 数据
        TransferChange mData = new TransferChange();
        // The source lesson goes first and the tapped target second.
        mData.mData1 = mCurrentClassData.mData;
        mData.mData2 = aClassData.mData;

        // intent
        Intent i = new Intent(this, ScheduleChangeActivity.class);
        i.putExtra("TransferData", mData);
        startActivityForResult(i, kREQUEST_CODE_CHANGE);

        // 动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 取消上课
     */
    private void gotoDelete(ClassData aClassData) {
        // intent
        Intent i;
        // classType 1 picks the single-lesson cancel screen and other values the class one;
        // EnterType 0 is sent along with the lesson.
        if (aClassData.mData.classType == 1) {
            i = new Intent(this,
                    ScheduleDeleteSingleActivity.class);
        } else {
            i = new Intent(this, ScheduleDeleteClassActivity.class);
        }
        i.putExtra("TransferData", aClassData.mData);
        i.putExtra("EnterType", 0);
        startActivityForResult(i, kREQUEST_CODE_DELETE);

        // 动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 显示复合型
     */
    private void showScheduleComplexClass(List aClassList) {
        // The dialog receives the current move-icon flag and swap-icon state, so its rows show the
        // same marks as the grid. The reference is kept until the close callback or a result
        // clears it.
        mScheduleComplexDialog = new ScheduleComplexDialog(this, aClassList, mScheduleTableView.isMoveClass, mScheduleTableView.showChangleIcon, this);
        mScheduleComplexDialog.show();
    }

    // 点击复合型细节
    public void onScheduleComplexDialogItemClick(ScheduleComplexDialog aDialog, ClassData aClassData) {
        // Item taps from the complex dialog follow click_table's rules for each mode; add mode
        // ignores them.
        switch (mSchedulingType) {
            case kSCHEDULING_TYPE_NORMAL:
                gotoScheduleClass(aClassData);
                break;
            case kSCHEDULING_TYPE_MOVE:
                // Only lessons that show a move icon can become the source; the dialog then stops
                // showing its move icons, because a source is held.
                if (aClassData.mMoveStatus == ClassData.kMOVE_STATUS_SHOW) {
                    if (mCurrentClassData != null) {
                        mCurrentClassData.mMoveStatus = ClassData.kMOVE_STATUS_SHOW;
                        mCurrentClassData = null;
                    }

                    mCurrentClassData = aClassData;
                    mCurrentClassData.mMoveStatus = ClassData.kMOVE_STATUS_TOUCH;
                    mScheduleTableView.isMoveClass = false;

                    // 空闲区域
                    List mVacancyArea = mScheduleControls.getVacancyArea(mScheduleTableView, mStartDate, false);
                    mScheduleTableView.mDashedBoxList.clear();
                    mScheduleTableView.mDashedBoxList.addAll(mVacancyArea);

                    // 重画
                    mScheduleTableView.postInvalidate();

                    // 不显示调次图标
                    if (mScheduleComplexDialog != null) {
                        mScheduleComplexDialog.mAdapter.mIsMoveIcon = false;
                        mScheduleComplexDialog.mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case kSCHEDULING_TYPE_CHANGE:
                // Unswappable rows do nothing. Other rows follow the same pick / deselect / open
                // toggle as on the grid, and the dialog adapter's icon state is synced before the
                // redraw.
                if (aClassData.mChangeStatus == ClassData.kCHANGE_STATUS_NULL) {
                    return;
                }

                boolean isGoto = false;

                if (mCurrentClassData == null) // 第一次选择
                {
                    mCurrentClassData = aClassData;
                    mCurrentClassData.mChangeStatus = ClassData.kCHANGE_STATUS_TOUCH;
                    mScheduleTableView.showChangleIcon = 2;

                    // 处理红点/绿点
                    List allChangeArr = mScheduleControls.getAllChange(mScheduleTableView);
                    for (Object obj : allChangeArr) {
                        ClassData mClassData = (ClassData) obj;
                        if (mClassData.mData.classTag != 0) {
                            mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                            continue;
                        }

                        if (mClassData.mData.classType == mCurrentClassData.mData.classType) {
                            if (mCurrentClassData.mData.classType == 0) // 班课
                            {
                                if (mClassData.mData.id != mCurrentClassData.mData.id
                                        && mClassData.mData.classId == mCurrentClassData.mData.classId) {
                                    mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                }
                            } else {
                                if (mClassData.mData.id != mCurrentClassData.mData.id
                                        && mClassData.mData.studentClassId == mCurrentClassData.mData.studentClassId) {
                                    mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_NULL;
                                }
                            }
                        }
                    }
                } else if (mCurrentClassData == aClassData) // 第二次选择，取消
                {
                    mCurrentClassData = null;
                    aClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW;
                    mScheduleTableView.showChangleIcon = 1;

                    // 绿点
                    List allChangeArr = mScheduleControls.getAllChange(mScheduleTableView);
                    for (Object obj : allChangeArr) {
                        ClassData mClassData = (ClassData) obj;
                        if (mClassData.mData.classTag == 0) {
                            mClassData.mChangeStatus = ClassData.kCHANGE_STATUS_SHOW;
                        }
                    }

                } else {
                    isGoto = true;
                }

                // 更新显示
                if (mScheduleComplexDialog != null) {
                    mScheduleComplexDialog.mAdapter.mShowChangleIcon = mScheduleTableView.showChangleIcon;
                    mScheduleComplexDialog.mAdapter.notifyDataSetChanged();
                }

                // 重画
                mScheduleTableView.postInvalidate();

                // The swap screen opens only for a second, different lesson, and the source stays
                // selected while it is open.
                if (mCurrentClassData != null && isGoto) {
                    // 开始调课
                    gotoChange(aClassData);
                }

                break;
            case kSCHEDULING_TYPE_DELETE:
                // Only rows marked with a red cross open the cancel screen.
                if (aClassData == null || !aClassData.mIsDelete) {
                    return;
                }

                gotoDelete(aClassData);

                break;
        }
    }

    /**
     * The dialog reports its own close; clearing the reference stops later handlers from updating
     * a dialog that is no longer shown.
     */
    public void onScheduleComplexDialogClose(ScheduleComplexDialog aDialog) {
        // 释放
        mScheduleComplexDialog = null;
    }
}
