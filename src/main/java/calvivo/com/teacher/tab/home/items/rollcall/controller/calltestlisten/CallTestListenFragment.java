/*
 * Shows one class's students on one tab of the trial-class roll call; the same class is used
 * twice. With mIsChecking true, it lists students whose status is 0 and lets the teacher select
 * several of them, with a running count and a select-all toggle. With mIsChecking false, it lists
 * every other student. Both lists are rebuilt from the consultList of the shared RollCallCell,
 * first in onActivityCreated and later through the two callbacks, which the host activity calls
 * with isUpdate true after reloading.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.calltestlisten;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.calltestlisten.RollCallListenTestCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.rollcall.view.calltestlisten.ListenTestCheckedAdapter;
import calvivo.com.teacher.tab.home.items.rollcall.view.calltestlisten.ListenTestCheckingAdapter;

public class CallTestListenFragment extends MyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View mView;

    public ListenTestCheckingAdapter mCheckingAdapter;
    public ListenTestCheckedAdapter mCheckedAdapter;
    public ListView mListView;
    public TextView mTextView_total;
    public TextView mTextView_checked_total;
    public ImageView mImageView_nodata;

    private TextView mTextView_course;
    private TextView mTextView_time;

    private LinearLayout mLinearLayout_checking_right;
    private LinearLayout mLinearLayout_checked_right;
    private ImageView mImage_select;
    private TextView mTextView_checked;

    public RollCallCell mReceive;

    public boolean mIsChecking;
    /**
     * Holds the number of rows in the left list; onItemClick compares the checked count with it to
     * decide whether the select-all icon is shown as on.
     */
    public int mRowAllowCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rollcall_listentest, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTextView_course = (TextView) mView.findViewById(R.id.textView_course);
        mTextView_time = (TextView) mView.findViewById(R.id.textView_time);
        mLinearLayout_checking_right = (LinearLayout) mView.findViewById(R.id.linearLayout_checking_right);
        mLinearLayout_checked_right = (LinearLayout) mView.findViewById(R.id.linearLayout_checked_right);
        mImage_select = (ImageView) mView.findViewById(R.id.image_select);
        mTextView_checked = (TextView) mView.findViewById(R.id.textView_checked);
        mTextView_total = (TextView) mView.findViewById(R.id.textView_total);
        mTextView_checked_total = (TextView) mView.findViewById(R.id.textView_checked_total);

        mListView = (ListView) mView.findViewById(R.id.listView);
        // A 16dp empty footer adds space under the last row; its position falls after all adapter
        // rows.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(getContext(), 16));
        View footView = new View(getContext());
        footView.setLayoutParams(param);
        mListView.addFooterView(footView);

        mImageView_nodata = (ImageView) mView.findViewById(R.id.imageView_nodata);

        mTextView_course.setText(mReceive.subjectName);
        mTextView_checked.setText("0");
        mTextView_total.setText("0");
        mTextView_checked_total.setText("0");
        mTextView_time.setText(String.format("(%s-%s)", mReceive.classStartTime, mReceive.classEndTime));


        // Each instance hides the header group that belongs to the other tab. Only the left
        // instance listens for row clicks and select-all taps.
        if (mIsChecking == false) {
            mLinearLayout_checking_right.setVisibility(View.INVISIBLE);
            onActivityCreatedCallBackRight(false);
        } else {//left
            mLinearLayout_checked_right.setVisibility(View.INVISIBLE);
            mListView.setOnItemClickListener(this);
            mLinearLayout_checking_right.setOnClickListener(this);

            onActivityCreatedCallBackLeft(false);
        }
    }

    //左边Adapter，要么更新，要么new
    public void onActivityCreatedCallBackLeft(boolean isUpdate) {
        // Keeps only records with status 0 (not yet signed in). A missing status counts as 0
        // through the default value, so such a student shows on this tab.
        List<RollCallListenTestCell> mArray = new ArrayList<RollCallListenTestCell>();
        if (mReceive.consultList != null) {
            for (Map<String, String> map : mReceive.consultList) {
                int consultId = GlobalCode.mapToInt(map, "consultId", 0);
                String consultName = GlobalCode.mapToString(map, "consultName", "");
                int studentListenTestId = GlobalCode.mapToInt(map, "studentListenTestId", 0);
                int status = GlobalCode.mapToInt(map, "status", 0);
                RollCallListenTestCell rollCallListenTestCell = new RollCallListenTestCell();
                rollCallListenTestCell.consultId = consultId;
                rollCallListenTestCell.consultName = consultName;
                rollCallListenTestCell.studentListenTestId = studentListenTestId;
                rollCallListenTestCell.status = status;
                if (status == 0) {
                    mArray.add(rollCallListenTestCell);
                }
            }
        }

        mTextView_checked.setText("0");
        mTextView_total.setText("" + mArray.size());
        //left
        if (isUpdate == false) {
            mCheckingAdapter = new ListenTestCheckingAdapter(getContext(), mArray);
            mListView.setAdapter(mCheckingAdapter);
        } else {
            mCheckingAdapter.mData.clear();
            mCheckingAdapter.mData.addAll(mArray);
            mListView.clearChoices();
            mImage_select.setSelected(false);
            mCheckingAdapter.notifyDataSetChanged();
        }

        mRowAllowCount = mArray.size();

        if (mArray.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        } else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }
    }

    //右边
    public void onActivityCreatedCallBackRight(boolean isUpdate) {
        // Keeps every record whose status is not 0, which covers both signed-in (1) and absent
        // (2). The update path relies on mCheckedAdapter having been created by the first call.
        List<RollCallListenTestCell> mArray = new ArrayList<RollCallListenTestCell>();
        if (mReceive.consultList != null) {
            for (Map<String, String> map : mReceive.consultList) {
                int consultId = GlobalCode.mapToInt(map, "consultId", 0);
                String consultName = GlobalCode.mapToString(map, "consultName", "");
                int studentListenTestId = GlobalCode.mapToInt(map, "studentListenTestId", 0);
                int status = GlobalCode.mapToInt(map, "status", 0);
                RollCallListenTestCell rollCallListenTestCell = new RollCallListenTestCell();
                rollCallListenTestCell.consultId = consultId;
                rollCallListenTestCell.consultName = consultName;
                rollCallListenTestCell.studentListenTestId = studentListenTestId;
                rollCallListenTestCell.status = status;
                if (status != 0) {
                    mArray.add(rollCallListenTestCell);
                }
            }
        }
        mTextView_checked_total.setText("" + mArray.size());
        //right
        if (isUpdate == false) {
            mCheckedAdapter = new ListenTestCheckedAdapter(getContext(), mArray);
            mListView.setAdapter(mCheckedAdapter);
        } else {
            mCheckedAdapter.mData.clear();
            mCheckedAdapter.mData.addAll(mArray);
            mCheckedAdapter.notifyDataSetChanged();
        }

        if (mArray.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        } else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }

    }


    //OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked rows are recounted over the adapter's rows only, so the footer is never
        // counted. For example, with 4 rows and all 4 checked, the count equals mRowAllowCount and
        // the select-all icon turns on; unchecking one turns it off and shows 3.
        if (mCheckingAdapter != null) {
            int count = 0;
            for (int i = 0; i < mCheckingAdapter.getCount(); i++) {
                if (true == mListView.isItemChecked(i)) {
                    count++;
                }
            }
            if (count == mRowAllowCount) {
                mImage_select.setSelected(true);
            } else {
                mImage_select.setSelected(false);
            }
            mTextView_checked.setText("" + count);
        }
    }


    //OnClickListener
    @Override
    public void onClick(View view) {
        if (mCheckingAdapter != null) {
            // The icon's selected state serves as the toggle. Turning it on checks every adapter
            // row and shows their count; turning it off unchecks them all and shows 0.
            if (mImage_select.isSelected() == false) {
                mImage_select.setSelected(true);
                int count = 0;
                for (int i = 0; i < mCheckingAdapter.getCount(); i++) {
                    mListView.setItemChecked(i, true);
                    count++;
                }
                mTextView_checked.setText("" + count);
            } else {
                mImage_select.setSelected(false);
                for (int i = 0; i < mCheckingAdapter.getCount(); i++) {
                    mListView.setItemChecked(i, false);
                }
                mTextView_checked.setText("0");
            }
        }
    }


}
