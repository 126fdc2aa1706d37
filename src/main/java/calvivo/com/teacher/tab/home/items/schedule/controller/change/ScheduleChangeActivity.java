/*
 * Shows two schedule entries received through the intent as a TransferChange side by side and
 * submits a request to swap them. onCreate fills the paired views. It also runs a badge check that
 * decides which of two option blocks stays on screen, and it wires the period toggle and the count
 * picker. The right navigation button calls onSubmit, which repeats the badge check, derives a
 * count from the toggle state and the tv_week text, and sends the request through httpRequestAdd.
 * The reply reaches parser, which either returns to ScheduleActivity with RESULT_OK or, on code
 * 11001, asks the user and resubmits with the conflict flag set.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.change;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferChange;

public class ScheduleChangeActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack {

    /**
     * One request object is reused for every submit, and onStringFinishLoading only parses replies
     * that come from this instance.
     */
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    private NumberDialog numberDialog;

    /**
     * Holds the two entries as mData1 and mData2. It stays null when the intent has no
     * "TransferData" extra, and then onCreate fills no views and attaches no listeners.
     */
    private TransferChange transferChange = null;

    private TextView textView_type1, textView_type2, textView_name1, textView_name2,
            textView_room1, textView_room2, textView_student1, textView_student2,
            textView_date1, textView_date2, textView_time1, textView_time2, tv_temp;
    private LinearLayout linearLayout_week, linearLayout_notWeek;
    private ImageView img_period;
    private TextView tv_week, tv_zhou, tv_explanation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_change);

        mNavigationBarLeft.setVisibility(View.VISIBLE);

        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        mNavigationBarTitle.setText("互调课程");

        // The key "TransferData" must match the key the starting activity used when it put the
        // serialized object into the intent.
        transferChange = (TransferChange)getIntent().getSerializableExtra("TransferData");

        textView_type1 = findViewById(R.id.textView_type1);
        textView_type2 = findViewById(R.id.textView_type2);
        textView_name1 = findViewById(R.id.textView_name1);
        textView_name2 = findViewById(R.id.textView_name2);
        textView_room1 = findViewById(R.id.textView_room1);
        textView_room2 = findViewById(R.id.textView_room2);
        textView_student1 = findViewById(R.id.textView_student1);
        textView_student2 = findViewById(R.id.textView_student2);
        textView_date1 = findViewById(R.id.textView_date1);
        textView_date2 = findViewById(R.id.textView_date2);
        textView_time1 = findViewById(R.id.textView_time1);
        textView_time2 = findViewById(R.id.textView_time2);
        linearLayout_week = findViewById(R.id.linearLayout_week);
        linearLayout_notWeek = findViewById(R.id.linearLayout_notWeek);
        img_period = findViewById(R.id.img_period);
        tv_week = findViewById(R.id.tv_week);
        tv_zhou = findViewById(R.id.tv_zhou);
        tv_temp = findViewById(R.id.tv_temp);
        tv_explanation = findViewById(R.id.tv_explanation);

        if (transferChange != null) {
            // classType 0 selects the group-class label and any other value selects the one-to-one
            // label; the name and student rows below branch on the same value.
            if (transferChange.mData1.classType == 0) {
                textView_type1.setText("集体课");
            } else {
                textView_type1.setText("一对一");
            }
            if (transferChange.mData2.classType == 0) {
                textView_type2.setText("集体课");
            } else {
                textView_type2.setText("一对一");
            }
            // Group classes show className. Other classes show the subject followed by its level
            // in parentheses, so subject "Piano" with level "Grade 3" gives "Piano(Grade 3)".
            if (transferChange.mData1.classType == 0) {
                textView_name1.setText(transferChange.mData1.className);
            } else {
                textView_name1.setText(transferChange.mData1.subjectName + "(" + transferChange.mData1.subjectLevelName + ")");
            }
            if (transferChange.mData2.classType == 0) {
                textView_name2.setText(transferChange.mData2.className);
            } else {
                textView_name2.setText(transferChange.mData2.subjectName + "(" + transferChange.mData2.subjectLevelName + ")");
            }
            // A classRoomId of -1 shows the no-restriction text in place of the room name.
            if (transferChange.mData1.classRoomId == -1) {
                textView_room1.setText("不限制");
            } else {
                textView_room1.setText(transferChange.mData1.classRoomName);
            }
            if (transferChange.mData2.classRoomId == -1) {
                textView_room2.setText("不限制");
            } else {
                textView_room2.setText(transferChange.mData2.classRoomName);
            }
            // Group classes have no single student, so the row shows "--".
            if (transferChange.mData1.classType == 0) {
                textView_student1.setText("--");
            } else {
                textView_student1.setText(transferChange.mData1.studentName);
            }
            if (transferChange.mData2.classType == 0) {
                textView_student2.setText("--");
            } else {
                textView_student2.setText(transferChange.mData2.studentName);
            }
            // startTime must be in "yyyy-MM-dd HH:mm:ss" form; the date row takes its date part
            // and the time row takes its hours and minutes.
            textView_date1.setText(GlobalCode.formatDate(transferChange.mData1.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            textView_date2.setText(GlobalCode.formatDate(transferChange.mData2.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

            textView_time1.setText(GlobalCode.formatDate(transferChange.mData1.startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            textView_time2.setText(GlobalCode.formatDate(transferChange.mData2.startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

            // If either side has substituteTeacher equal to 1, the period toggle is hidden and
            // tv_temp is shown. The toggle then stays unselected, so a non-badge submit uses the
            // typed count and never sends -1.
            if (transferChange.mData1.substituteTeacher == 1 || transferChange.mData2.substituteTeacher == 1) {
                img_period.setVisibility(View.INVISIBLE);
                tv_temp.setVisibility(View.VISIBLE);
            } else {
                img_period.setVisibility(View.VISIBLE);
                tv_temp.setVisibility(View.INVISIBLE);
            }
            img_period.setOnClickListener(this);
            tv_week.setOnClickListener(this);

            // A single dialog instance is created here and reused, and it reports back through
            // onNumberDialogSave and onNumberDialogCancel on this activity.
            numberDialog = new NumberDialog();
            numberDialog.setCallBack(this);

            // isWeek becomes true when either entry is a group class with a badge map whose
            // classTimeScheduleTmp is 1, 2 or 3. A missing key reads as 0. onSubmit repeats this
            // exact check, so both copies must change together.
            boolean isWeek = false;
            if (transferChange.mData1.classType == 0 && transferChange.mData1.badgeDetail != null) {
                for (Map badgeDetail : (List<Map>) transferChange.mData1.badgeDetail) {
                    int status = GlobalCode.mapToInt(badgeDetail, "classTimeScheduleTmp", 0);
                    if (status == 1 || status == 2 || status == 3) {
                        isWeek = true;
                        break;
                    }
                }
            }
            if (!isWeek) {
                if (transferChange.mData2.classType == 0 && transferChange.mData2.badgeDetail != null) {
                    for (Map badgeDetail : (List<Map>) transferChange.mData2.badgeDetail) {
                        int status = GlobalCode.mapToInt(badgeDetail, "classTimeScheduleTmp", 0);
                        if (status == 1 || status == 2 || status == 3) {
                            isWeek = true;
                            break;
                        }
                    }
                }
            }
            // Besides being made INVISIBLE, the unused block gets a height of 0, because INVISIBLE
            // alone would still reserve its space in the layout.
            if (!isWeek) {
                linearLayout_notWeek.setVisibility(View.INVISIBLE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout_notWeek.getLayoutParams();
                layoutParams.height = 0;
                linearLayout_notWeek.setLayoutParams(layoutParams);
            } else {
                linearLayout_week.setVisibility(View.INVISIBLE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout_week.getLayoutParams();
                layoutParams.height = 0;
                linearLayout_week.setLayoutParams(layoutParams);
            }
        }

        // Created outside the null check so that onDestroy can always call requestCancel.
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so no reply arrives after the activity is gone, and
        // dismisses the progress dialog so its window is not left attached.
        mHttpRequest.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void goBack() {
        // Brings the existing ScheduleActivity to the front instead of stacking a new copy, and
        // reports RESULT_CANCELED.
        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        onSubmit(false);
    }

    /**
     * conflict is false for a normal submit and true when the user confirms after a 11001 reply;
     * it only controls whether ignoreConflict is sent.
     */
    private void onSubmit(boolean conflict) {

        boolean isWeek = false;
        if (transferChange.mData1.classType == 0 && transferChange.mData1.badgeDetail != null) {
            for (Map badgeDetail : (List<Map>) transferChange.mData1.badgeDetail) {
                int status = GlobalCode.mapToInt(badgeDetail, "classTimeScheduleTmp", 0);
                if (status == 1 || status == 2 || status == 3) {
                    isWeek = true;
                    break;
                }
            }
        }
        if (!isWeek) {
            if (transferChange.mData2.classType == 0 && transferChange.mData2.badgeDetail != null) {
                for (Map badgeDetail : (List<Map>) transferChange.mData2.badgeDetail) {
                    int status = GlobalCode.mapToInt(badgeDetail, "classTimeScheduleTmp", 0);
                    if (status == 1 || status == 2 || status == 3) {
                        isWeek = true;
                        break;
                    }
                }
            }
        }

        // The count is 1 whenever the badge check is true. Otherwise it is -1 when the period
        // toggle is selected, or else the number shown in tv_week, so "3" sends 3 and "0" shows
        // the prompt and sends nothing.
        int week;
        if (!isWeek) {
            if (!img_period.isSelected()) {
                week = Integer.parseInt(tv_week.getText().toString());
                if (week <= 0) {
                    GlobalCode.alert(this, "提示", "请输入节数！");
                    return;
                }
            } else {
                week = -1;
            }
        } else {
            week = 1;
        }
        httpRequestAdd(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID,
                transferChange.mData1.id, transferChange.mData2.id, week, conflict);
        // The progress dialog opens after the request is started and is closed by either network
        // callback.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_period) {
            if (img_period.isSelected()) {
                img_period.setSelected(false);
                tv_week.setVisibility(View.VISIBLE);
                tv_zhou.setVisibility(View.VISIBLE);
                tv_explanation.setText("临时：双方课程临时在此时间段互调排课1节或多节。");
            } else {
                img_period.setSelected(true);
                tv_week.setVisibility(View.INVISIBLE);
                tv_zhou.setVisibility(View.INVISIBLE);
                tv_explanation.setText("长期：双方课程固定在此时间段互调排课。");
            }
        } else if (id == R.id.tv_week) {
            // The tag lookup keeps a second dialog from opening on repeated taps; each opening
            // starts again at 1 whatever tv_week currently shows.
            if (getSupportFragmentManager().findFragmentByTag("numberDialog") == null) {
                FragmentManager fm = getSupportFragmentManager();
                numberDialog.setNumber(1);
                numberDialog.show(fm, "numberDialog");
            }
        }
    }

    @Override
    public void onNumberDialogSave(NumberDialog dialog, int number) {
        // Only a dialog shown with the "numberDialog" tag writes to tv_week, and onSubmit reads
        // that value back at submit time.
        if (dialog.getTag().equals("numberDialog")) {
            tv_week.setText(number + "");
        }
    }

    /**
     * Cancelling leaves tv_week unchanged.
     */
    @Override
    public void onNumberDialogCancel(NumberDialog dialog) {
    }

    /**
     * count carries the value derived in onSubmit, and ignoreConflict is added only for a
     * confirmed resubmit.
     */
    private void httpRequestAdd(String username, String token, String teacherID,
                                int id1, int id2, int count, boolean conflict) {
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherID));
        parameters.add(new MyHttpParameters("classTimeScheduleId1", id1 + ""));
        parameters.add(new MyHttpParameters("classTimeScheduleId2", id2 + ""));
        parameters.add(new MyHttpParameters("count", count + ""));
        if (conflict) {
            parameters.add(new MyHttpParameters("ignoreConflict", "true"));
        }
        // The parameters are encoded into the query string of the request URL, even though
        // mRequestMethod is set to POST.
        mHttpRequest.requestString("https://web.school.example/app/teacher/classtimeschedule/ajax/change?" + MyHttpParameters.parameterstoString(parameters));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String result) {
        // The progress dialog is closed before the request is checked, so it closes for any reply.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (httpRequest.equals(mHttpRequest)) {
            parser(result);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // A failure only closes the progress dialog, with no message; the user can press the right
        // button again to resend.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String result) {
        try {
            // When the returned object is null, nothing further happens here.
            JSONObject jsonObject = mJsonParser.error(result);
            if (jsonObject != null) {
                int error = jsonObject.getInt("error");
                // Error 0 means success: the activity returns to ScheduleActivity with RESULT_OK,
                // mirroring goBack.
                if (error == 0) {
                    Intent intent = new Intent(this, ScheduleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    setResult(RESULT_OK);
                    startActivity(intent);
                    finish();
                } else if (error == 11001) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage(jsonObject.getString("msg"));
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSubmit(true);
                        }
                    });
                    // The alert cannot be dismissed with the back key or an outside tap, so the
                    // user must pick one of the two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        } catch (JSONException e) {
            // JSON errors are only logged, and error codes other than 0 and 11001 give no
            // feedback.
            e.printStackTrace();
        }
    }
}
