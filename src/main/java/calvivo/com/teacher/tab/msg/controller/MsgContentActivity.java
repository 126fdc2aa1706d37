/*
 * Shows one announcement: sender, body and time are read as string extras "operatorName",
 * "content" and "createTime" from the launching intent and placed into three text views, with no
 * lookup of its own. Going back brings the tab screen forward, then closes this screen.
 */
package calvivo.com.teacher.tab.msg.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;

// 公告内容
public class MsgContentActivity extends MyAppCompatActivity {
    private TextView textView_name;
    private TextView textView_text;
    private TextView textView_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_content);
        // 左边导航条
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        // 标题
        mNavigationBarTitle.setText("公告内容");

        textView_name = (TextView)findViewById(R.id.textView_name);
        textView_text = (TextView)findViewById(R.id.textView_text);
        textView_date = (TextView)findViewById(R.id.textView_date);

        // A missing extra comes back as null, and setText(null) on a TextView shows an empty field
        // rather than failing.
        String operatorName = this.getIntent().getStringExtra("operatorName");
        String createTime = this.getIntent().getStringExtra("createTime");
        String content = this.getIntent().getStringExtra("content");

        textView_name.setText(operatorName);
        textView_text.setText(content);
        textView_date.setText(createTime);

        GlobalCode.print("MsgContentActivity onCreateView");
    }

    // 返回
    @Override
    public void goBack() {
        // REORDER_TO_FRONT moves an already running TabbarActivity to the top of the task instead
        // of stacking a second instance on top of this screen.
        Intent tabbarIntent = new Intent(this, TabbarActivity.class);
        tabbarIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // RESULT_CANCELED is set before finish so it is delivered.
        setResult(RESULT_CANCELED);
        startActivity(tabbarIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ MsgContentActivity onDestroy");
    }
}
