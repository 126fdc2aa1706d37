/*
 * Shows one list item's sender name, content text and creation time, read from the operatorName,
 * content and createTime extras that ItemListFragment.gotoContent sets. They appear under a
 * navigation bar whose left button is shown and clickable.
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

public class ItemContentActivity extends MyAppCompatActivity {
    private TextView textView_name;
    private TextView textView_text;
    private TextView textView_date;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_item_content);
        this.mNavigationBarLeft.setVisibility(View.VISIBLE);
        this.mNavigationBarLeft.setClickable(true);
        this.mNavigationBarTitle.setText("事项内容");

        this.textView_name = (TextView)this.findViewById(R.id.textView_name);
        this.textView_text = (TextView)this.findViewById(R.id.textView_text);
        this.textView_date = (TextView)this.findViewById(R.id.textView_date);

        Intent intent = this.getIntent();
        String operatorName = intent.getStringExtra("operatorName");
        String createTime = intent.getStringExtra("createTime");
        String content = intent.getStringExtra("content");

        this.textView_name.setText(operatorName);
        this.textView_text.setText(content);
        this.textView_date.setText(createTime);
        GlobalCode.print("ItemContentActivity onCreateView");
    }

    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ItemContentActivity onDestroy");
    }

    /**
     * Brings the existing TabbarActivity to the front instead of creating another, and reports
     * RESULT_CANCELED, which ItemListFragment uses to skip its next reload.
     */
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The result is set before finish so the caller's onActivityResult receives it.
        this.setResult(RESULT_CANCELED);
        this.startActivity(intent);
        this.finish();
    }
}
