/*
 * Lets the teacher pick students from the list passed in the "TransferArr" extra, then sends the
 * picks on to a leave request. onCreate copies that list into a SelectAdapter, and each tap flips
 * one cell's mSelected flag. The right navigation button turns the selected cells into
 * RollCallLeaveData records and opens CallLeaveReasonActivity. An OK result from that screen is
 * passed back to this activity's caller and closes it.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callleave.CallLeaveReasonActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;
import calvivo.com.teacher.tab.home.items.schedule.model.SelectCell;
import calvivo.com.teacher.tab.home.items.schedule.view.SelectAdapter;

public class ScheduleClassSelectActivity  extends MyAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ImageView mImageView_nodata;
    private SelectAdapter mAdapter;
    /**
     * Schedule id read from the "ClassTimeScheduleId" extra (0 when absent) and copied into every
     * RollCallLeaveData built in navigationBarRight.
     */
    private int mClassTimeScheduleId;
    /**
     * Raw list taken from the "TransferArr" extra; its items become the rows the adapter shows.
     */
    private List mAllSelectList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_class_select);


        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("请假学员");
        mEnableHideKeyboard = false;

        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.next2_icon_n);

        mClassTimeScheduleId = getIntent().getIntExtra("ClassTimeScheduleId",0);
        Object obj = getIntent().getExtras().get("TransferArr");
        if (obj != null) {
            mAllSelectList = (List)obj;
        }

        setNavigationBarColor(Color.parseColor("#ff52af00"));

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        // Shallow copy: the adapter gets a new list, but it holds the same cell objects as the
        // extra, so toggling mSelected changes those objects too.
        List data = new ArrayList();
        for (Object item : mAllSelectList) {
            data.add(item);
        }
        mAdapter = new SelectAdapter(this, data);
        mListView.setAdapter(mAdapter);

        // The no-data image shows only for an empty list; it is not checked again later because
        // taps never add or remove rows.
        if (mAdapter.mData.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        } else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        GlobalCode.print("~ ScheduleClassSelectActivity onDestroy");
    }

    @Override
    public void goBack() {
        // REORDER_TO_FRONT brings a running ScheduleClassActivity forward; the caller gets
        // RESULT_CANCELED, so it sees a cancel.
        Intent intent = new Intent(this,ScheduleClassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        // Only selected cells become leave records, in list order; for example, three rows with
        // the second and third selected give two records that share mClassTimeScheduleId.
        List arr = new ArrayList();
        for (SelectCell data : mAdapter.mData) {
            if (data.mSelected) {
                RollCallLeaveData callLeaveData = new RollCallLeaveData();
                callLeaveData.classTimeScheduleId = mClassTimeScheduleId;
                callLeaveData.studentId = data.mId;
                callLeaveData.studentName = data.mName;
                arr.add(callLeaveData);
            }
        }

        // Request code 1 is sent, but onActivityResult does not check it; with nothing selected,
        // an alert is shown and no screen opens.
        if (arr.size() > 0) {
            Intent intent = new Intent(this, CallLeaveReasonActivity.class);
            intent.putExtra("EnterType",1);
            intent.putExtra("CourseType",0);
            intent.putExtra("TransferData", (ArrayList)arr);
            startActivityForResult(intent,1);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView's adapter is mAdapter itself, so flipping the cell here and notifying
        // mAdapter redraws its checked state.
        SelectAdapter adapter = (SelectAdapter)parent.getAdapter();
        SelectCell data = adapter.mData.get(position);
        data.mSelected = !data.mSelected;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: it is passed upward and this screen finishes, so a finished
        // leave request closes the whole selection flow, while a cancel leaves the current
        // selection on screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
