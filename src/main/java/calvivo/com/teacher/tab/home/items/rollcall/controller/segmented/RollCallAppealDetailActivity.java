/*
 * Shows the details of one attendance appeal, passed in as a serialized TransferDataAppealDetail,
 * and lets the teacher either set the record's status or delete it. onCreate turns the transfer
 * object into RollCallAppealDetailCell rows, shown by a two-type adapter, and collapses the button
 * bar when the global flag teacherAppChangeClassClockInStatus is 0. Each button sends one request;
 * onStringFinishLoading routes the reply by request identity, and a successful reply returns to
 * RollCallSegmentedActivity on tab 1 with the activities above it cleared.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.segmented.RollCallAppealDetailCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.segmented.TransferDataAppealDetail;

public class RollCallAppealDetailActivity extends MyAppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout mLinearLayoutBottomBar;
    private Button mBtnSignIn, mBtnCancel;
    private CustomAdapter mCustomAdapter;
    private ProgressDialog mProgressDialog;

    private MyHttpRequest mHttpRequestSignIn, mHttpRequestCancel;
    private TransferDataAppealDetail mTransferData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_appeal_detail);

        //返回按钮
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        //标题
        mNavigationBarTitle.setText("申诉详情");
        mEnableHideKeyboard = false;

        //控件
        listView = (ListView) findViewById(R.id.listView);
        mLinearLayoutBottomBar = (LinearLayout) findViewById(R.id.linearLayout_button);
        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnSignIn.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        //httpRequest
        mHttpRequestSignIn = new MyHttpRequest(this);
        mHttpRequestCancel = new MyHttpRequest(this);
        // Both requests are marked POST, though their parameters are still built into the query
        // string.
        mHttpRequestSignIn.mRequestMethod = "POST";
        mHttpRequestCancel.mRequestMethod = "POST";

        //接收数据
        mTransferData = (TransferDataAppealDetail)getIntent().getSerializableExtra("TransferData");

        //适配器数据
        List data = new ArrayList();
        if (mTransferData != null) {
            // mCourseType 1 labels the header row "一对一" and any other value "集体课"; this first cell
            // uses the constructor without an icon.
            if (mTransferData.mCourseType == 1) {
                data.add(new RollCallAppealDetailCell(mTransferData.mCourseName, "一对一"));
            } else {
                data.add(new RollCallAppealDetailCell(mTransferData.mCourseName, "集体课"));
            }
            data.add(new RollCallAppealDetailCell(R.mipmap.icon11, "课程级别", mTransferData.mSubjectLevelName));
            data.add(new RollCallAppealDetailCell(R.mipmap.icon15, "学员名称", mTransferData.mStudentName));
            // Appending "" turns the value into text; a null value would show as "null".
            data.add(new RollCallAppealDetailCell(R.mipmap.icon13, "上课时间", mTransferData.mClassTime + ""));
            data.add(new RollCallAppealDetailCell(R.mipmap.icon43, "考勤时间", mTransferData.mCreateTime + ""));
            // Only clock-in types 0 ("已考勤") and 1 ("旷课") add a status row; any other value leaves
            // that row out.
            if (mTransferData.mClockInType == 0) {
                data.add(new RollCallAppealDetailCell(R.mipmap.icon100, "考勤情况", "已考勤"));
            } else if (mTransferData.mClockInType == 1) {
                data.add(new RollCallAppealDetailCell(R.mipmap.icon100, "考勤情况", "旷课"));
            }
            data.add(new RollCallAppealDetailCell(R.mipmap.icon12, "扣减课时", mTransferData.mClockUseLessonCount + ""));
            data.add(new RollCallAppealDetailCell(R.mipmap.icon50, "审诉内容", mTransferData.mDissentRemark + ""));
        }

        //适配器
        mCustomAdapter = new CustomAdapter(this, data);
        listView.setAdapter(mCustomAdapter);

        //隐藏按钮
        if (GlobalCode.teacherAppChangeClassClockInStatus == 0) {
            ViewGroup.LayoutParams mLayoutParams;
            mLayoutParams = mLinearLayoutBottomBar.getLayoutParams();
            mLayoutParams.height = 0;
            mLinearLayoutBottomBar.setLayoutParams(mLayoutParams);
            mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);
        }

        mProgressDialog = GlobalCode.newProgressDialog(this);
        GlobalCode.print("~ RollCallAppealDetailActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ RollCallAppealDetailActivity onDestroy");

        // Stops both requests and closes the dialog as the activity goes away.
        mHttpRequestSignIn.requestCancel();
        mHttpRequestCancel.requestCancel();
        mProgressDialog.dismiss();
    }

    /**
     * Brings the existing RollCallSegmentedActivity forward without clearing anything or choosing
     * a tab, unlike gotoList.
     */
    public void goBack() {
        Intent intent = new Intent(this, RollCallSegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void onClick(View v) {
        // Both actions use mTransferData.mClockInLogId, so they need the TransferData extra; the
        // dialog shown here is closed by either callback.
        if (v.equals(mBtnSignIn)) {
            httpRequestSignIn(GlobalCode.token, GlobalCode.teacherID, mTransferData.mClockInLogId);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else if (v.equals(mBtnCancel)) {
            httpRequestCancel(GlobalCode.token, GlobalCode.teacherID, mTransferData.mClockInLogId);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }

    //httpRequestSignIn
    private void httpRequestSignIn(String token, String teacherID, int id){
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("token",  token));
        list.add(new MyHttpParameters("teacherId",  teacherID));
        // The status update sends the log id as clockInLogId together with status 0, while the
        // delete request below sends the same id under the key "id".
        list.add(new MyHttpParameters("clockInLogId",  id + ""));
        list.add(new MyHttpParameters("status",  ""+0));
        mHttpRequestSignIn.requestString("https://web.campus-app.example/app/teacher/clockinlog/ajax/updatestatus?" + MyHttpParameters.parameterstoString(list));
    }

    //httpRequestCancel
    private void httpRequestCancel(String token, String teacherID, int id){
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("token",  token));
        list.add(new MyHttpParameters("teacherId",  teacherID));
        list.add(new MyHttpParameters("id",  id + ""));
        mHttpRequestCancel.requestString("https://web.campus-app.example/app/teacher/clockinlog/ajax/delete?" + MyHttpParameters.parameterstoString(list));
    }

    /**
     * The request object's identity picks the parser; a reply for neither request only closes the
     * dialog.
     */
    public void onStringFinishLoading(MyHttpRequest request, String response) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (request.equals(mHttpRequestSignIn)){
            parserSignIn(response);
        }else if(request.equals(mHttpRequestCancel)){
            parserCancel(response);
        }
    }

    /**
     * On failure the dialog closes and the screen stays, with no message, so either button can be
     * pressed again.
     */
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    //parserSignIn
    private void parserSignIn(String response){
        try {
            // A null result shows nothing and stays on this screen; only a JSONException shows the
            // "操作结果未知" toast.
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                //Toast
                Toast toast = Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                //更新列表
                gotoList();
            }
        } catch (JSONException e) {
            // 异常处理
            e.printStackTrace();
            Toast.makeText(this, "操作结果未知，请刷新后查看！", Toast.LENGTH_SHORT).show();
        }
    }

    //parserCancel
    private void parserCancel(String response){
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                //Toast
                Toast toast = Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                //更新列表
                gotoList();
            }
        } catch (JSONException e) {
            // 异常处理
            e.printStackTrace();
            Toast.makeText(this, "操作结果未知，请刷新后查看！", Toast.LENGTH_SHORT).show();
        }
    }

    //更新列表
    private void gotoList(){
        // CLEAR_TOP finishes the activities above an existing RollCallSegmentedActivity and
        // delivers defaultTab 1 to it; the left-in/right-out animation replaces the default
        // transition.
        Intent i = new Intent(RollCallAppealDetailActivity.this, RollCallSegmentedActivity.class);

        int defaultTab = 1;
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("defaultTab", defaultTab);
        startActivity(i);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        public List<RollCallAppealDetailCell> mData = null;

        public CustomAdapter(Context context, List data) {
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
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each cell's mType is its view type, so every mType must be 0 or 1: Android requires
            // item view types to lie in [0, getViewTypeCount()), here 2.
            return mData.get(position).mType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so rows are neither clickable nor highlighted; the list is
            // display-only.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RollCallAppealDetailCell cell = (RollCallAppealDetailCell)getItem(position);
            int type = getItemViewType(position);

            if (type == RollCallAppealDetailCell.kTYPE1) {
                // Android recycles views by item view type, so a reused convertView already has
                // this type's layout.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_rollcall_appeal_detail_row1, parent, false);
                }

                TextView aTextViewTitle = (TextView)convertView.findViewById(R.id.textView_title);
                TextView aTextViewContent = (TextView)convertView.findViewById(R.id.textView_content);

                aTextViewTitle.setText(cell.mTitle);
                aTextViewContent.setText(cell.mContent);
            } else if (type == RollCallAppealDetailCell.kTYPE2) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_rollcall_appeal_detail_row2, parent, false);
                }
                ImageView aImgTitle = (ImageView)convertView.findViewById(R.id.img_title);
                TextView aTextViewTitle = (TextView)convertView.findViewById(R.id.textView_title);
                TextView aTextViewContent = (TextView)convertView.findViewById(R.id.textView_content);

                // Only the icon row type sets an image; the other type has only a title and
                // content.
                aImgTitle.setImageResource(cell.mIcon);
                aTextViewTitle.setText(cell.mTitle);
                aTextViewContent.setText(cell.mContent);
            }

            return convertView;
        }
    }
}
