/*
 * Shows a read-only list of sign-in records handed over in the "TransferData" intent extra, which
 * SingleSegmentedFragment fills from its mDataArr. onCreate reads that list and the "IsSubstitute"
 * flag, builds the custom action-bar title, binds the list to a SingleRecordAdapter and shows the
 * no-data image only when the list is empty. Back navigation returns to SingleSegmentedActivity
 * explicitly rather than through the default back stack.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.view.singlerecord.SingleRecordAdapter;

public class SingleRecordActivity extends MyAppCompatActivity {

    public SingleRecordAdapter mAdapter;
    private ListView mListView;
    private ImageView mImageView_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_record);


        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mEnableHideKeyboard = false;

        // The extra is cast without a check; its size decides below whether the empty-state image
        // is shown.
        List data = (List) this.getIntent().getSerializableExtra("TransferData");
        initNavigationBarTitle(this.getIntent().getBooleanExtra("IsSubstitute",false));
        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        mAdapter = new SingleRecordAdapter(this,data);
        mListView.setAdapter(mAdapter);

        // INVISIBLE rather than GONE hides the image while keeping its layout space.
        if(data.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        }else{
            mImageView_nodata.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the titleBar layout inside the action bar's custom view, then adds a white 20dp title
     * and an icon with a 6dp left margin, so the bar holds only these two views whatever it held
     * before.
     */
    private void initNavigationBarTitle(boolean isSubstitute){
        LinearLayout linearLayout = (LinearLayout)getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        linearLayout.removeAllViews();
        setNavigationBarColor(Color.argb(255,143,122,234));

        TextView textView_title = new TextView(this);
        // isSubstitute picks which of the two record titles is shown; false gives the
        // regular-class one.
        if(!isSubstitute) {
            textView_title.setText("上课签到记录");
        }
        else{
            textView_title.setText("代课签到记录");
        }
        textView_title.setTextColor(Color.WHITE);
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);

        linearLayout.addView(textView_title);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.personal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(GlobalCode.dpToPx(this,6),0,0,0);
        imageView.setLayoutParams(layoutParams);
        linearLayout.addView(imageView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ SingleRecordActivity onDestroy");
    }

    @Override
    public void goBack(){
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SingleSegmentedActivity in this task
        // forward instead of stacking a new one, and finish() removes this screen.
        Intent intent = new Intent(this, SingleSegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


}
