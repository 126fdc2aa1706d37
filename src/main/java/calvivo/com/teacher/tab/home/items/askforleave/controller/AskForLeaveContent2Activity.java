/*
 * Shows one leave request passed in by the list screen. It reads the TransferData carried in the
 * starting intent under the key "TransferData". It writes that record's reason, time span,
 * operator name and operator remark into text views. For a status of 0 to 4 it makes one of five
 * status images visible. Going back does not simply pop this screen: it brings the leave list
 * forward and closes this one.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.askforleave.model.TransferData;

public class AskForLeaveContent2Activity extends MyAppCompatActivity {

    private TextView mTextView_text;
    private TextView mTextView_date;
    private TextView mTextView_operatorName;
    private TextView mTextView_operatorRemark;

    /**
     * Record handed over by the list screen's intent; read once in onCreate and not changed
     * afterwards.
     */
    private TransferData mTransferData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforleave_content2);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("请假详情");

        mTextView_text = (TextView) findViewById(R.id.textView_text);
        mTextView_date = (TextView) findViewById(R.id.textView_date);
        mTextView_operatorName = (TextView) findViewById(R.id.textView_operatorName);
        mTextView_operatorRemark = (TextView) findViewById(R.id.textView_operatorRemark);
        ImageView img_untreated = (ImageView) findViewById(R.id.img_untreated);
        ImageView img_agree = (ImageView) findViewById(R.id.img_agree);
        ImageView img_disagree = (ImageView) findViewById(R.id.img_disagree);
        ImageView img_invalid = (ImageView) findViewById(R.id.img_invalid);
        ImageView img_canceled = (ImageView) findViewById(R.id.img_canceled);

        // The extra must be present: getSerializableExtra returns null when the key is absent, and
        // reading mReason on the next line would then throw.
        mTransferData = (TransferData) getIntent().getSerializableExtra("TransferData");
        mTextView_text.setText(mTransferData.mReason);
        // Both times arrive with seconds and are shown without them, because the pair of patterns
        // parses "yyyy-MM-dd HH:mm:ss" and prints "yyyy-MM-dd HH:mm". A time ending in ":30:15" is
        // therefore shown ending in ":30".
        String startTime_reformat = GlobalCode.formatDate(mTransferData.mStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        String endTime_reformat = GlobalCode.formatDate(mTransferData.mEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        mTextView_date.setText("请假时间："+startTime_reformat+" 至 "+endTime_reformat);
        mTextView_operatorName.setText(mTransferData.mOperatorName);
        mTextView_operatorRemark.setText(mTransferData.mOperatorRemark);


        // The status arrives as text, and Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, so the record must carry a digit string.
        int status = Integer.parseInt(mTransferData.mStatus);
        // Each case from 0 to 4 sets all five images so that only the matching one is visible; any
        // other value leaves them as the layout inflated them.
        switch (status){
            case 0: // 未处理
                img_untreated.setVisibility(View.VISIBLE);
                img_agree.setVisibility(View.INVISIBLE);
                img_disagree.setVisibility(View.INVISIBLE);
                img_invalid.setVisibility(View.INVISIBLE);
                img_canceled.setVisibility(View.INVISIBLE);
                break;
            case 1: // 同意
                img_untreated.setVisibility(View.INVISIBLE);
                img_agree.setVisibility(View.VISIBLE);
                img_disagree.setVisibility(View.INVISIBLE);
                img_invalid.setVisibility(View.INVISIBLE);
                img_canceled.setVisibility(View.INVISIBLE);
                break;
            case 2: // 不同意
                img_untreated.setVisibility(View.INVISIBLE);
                img_agree.setVisibility(View.INVISIBLE);
                img_disagree.setVisibility(View.VISIBLE);
                img_invalid.setVisibility(View.INVISIBLE);
                img_canceled.setVisibility(View.INVISIBLE);
                break;
            case 3: // 失效
                img_untreated.setVisibility(View.INVISIBLE);
                img_agree.setVisibility(View.INVISIBLE);
                img_disagree.setVisibility(View.INVISIBLE);
                img_invalid.setVisibility(View.VISIBLE);
                img_canceled.setVisibility(View.INVISIBLE);
                break;
            case 4: // 已取消
                img_untreated.setVisibility(View.INVISIBLE);
                img_agree.setVisibility(View.INVISIBLE);
                img_disagree.setVisibility(View.INVISIBLE);
                img_invalid.setVisibility(View.INVISIBLE);
                img_canceled.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        GlobalCode.print("AskForLeaveContent2Activity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ AskForLeaveContent2Activity onDestroy");
    }

    @Override
    public void goBack() {
        Intent i = new Intent(this, AskForLeaveListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //如果栈中已经有该Activity的实例，就把它移到栈顶
        startActivity(i);
        finish(); //结束当前Activity
    }
}
