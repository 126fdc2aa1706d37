/*
 * Lists the subjects carried in the filter's mRowArr under a leading "全部" row and sends the pick
 * back to ClassFilterActivity. A tap on the first row sends isAll true with placeholder ids and
 * names. Any other row sends isAll false with that row's ids parsed to int and its names. The pick
 * is both set as the result and sent by starting ClassFilterActivity with
 * FLAG_ACTIVITY_SINGLE_TOP, while back navigation sends a plain intent with RESULT_CANCELED.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.filter.TransferDataFilter;

public class ClassFilterSubjectActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private MyAdapter mAdapter;
    private ImageView mImageView_nodata;                        // 用于存放暂无数据的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_filter_subject);
        mNavigationBarTitle.setText("选择课程");
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        super.setNavigationBarColor(Color.argb(255, 143, 122, 234));
        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);
        mListView.setOnItemClickListener(this);
        TransferDataFilter transferDataFilter = (TransferDataFilter)this.getIntent()
                .getSerializableExtra("TransferData");
        // Each row is a Map whose subjectId and subjectLevelId values are numeric strings and
        // whose names are strings, as the casts in onItemClick and getView require.
        mAdapter = new MyAdapter(this, transferDataFilter.mRowArr);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {
        // Carries no "isAll" extra, so ClassFilterActivity's onNewIntent leaves its subject
        // unchanged.
        Intent intent = new Intent(this, ClassFilterActivity.class);
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ClassFilterActivity.class);
        if (position == 0) {
            intent.putExtra("isAll", true);
            // These are placeholders only; the receiver resets ids to 0 and names to null when
            // isAll is true.
            intent.putExtra("subjectId", -1);
            intent.putExtra("subjectName", "");
            intent.putExtra("subjectLevelId", -1);
            intent.putExtra("subjectLevelName", "");
        } else {
            // The leading row shifts list positions by one, and getItem undoes that shift.
            Map data = (Map) mAdapter.getItem(position);
            // Integer.parseInt throws NumberFormatException for non-numeric text, and the String
            // cast fails for any other value type.
            int subjectId = Integer.parseInt((String)data.get("subjectId"));
            int subjectLevelId = Integer.parseInt((String)data.get("subjectLevelId"));
            String subjectName = (String)data.get("subjectName");
            String subjectLevelName = (String)data.get("subjectLevelName");

            intent.putExtra("isAll", false);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("subjectName", subjectName);
            intent.putExtra("subjectLevelId", subjectLevelId);
            intent.putExtra("subjectLevelName", subjectLevelName);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public List<Map>        mData;

        public MyAdapter(Context context, List<Map> data) {
            super();
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            // One extra row for "全部", so three subjects give four rows.
            return (mData.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return null;
            } else {
                // For example, position 2 maps to mData index 1.
                return mData.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so id 0 is always the all row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and its text is set again below for the new position.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.listview_class_filter_subject_row, parent, false);

            TextView textView = (TextView) convertView.findViewById(R.id.textView_name);
            if (position == 0) {
                textView.setText("全部");
            } else {
                Map data = mData.get(position - 1);
                textView.setText(String.format("%s（%s）",
                        (String)data.get("subjectName"),
                        (String)data.get("subjectLevelName")));
            }
            return convertView;
        }
    }
}
