/*
 * Shows one roll-call class group: a header with the class name, time and substitute marker, above
 * a list of students that can either be checked off or only viewed. The caller must set mReceive
 * and mIsChecking before the view is created, because onActivityCreated reads both. The click
 * handlers also need mCheckingAdapter and mRowAllowCount to be set. In checking mode, tapping a
 * row recounts the checked rows, while the select control checks every eligible student or clears
 * all. Both paths keep the checked counter and the select indicator in step with the list's check
 * state.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup;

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

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.callgroup.RollCallGroupCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.rollcall.view.callgroup.GroupCheckedAdapter;
import calvivo.com.teacher.tab.home.items.rollcall.view.callgroup.GroupCheckingAdapter;

public class CallGroupFragment extends MyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * True enables checking with both click listeners; false shows a view-only list.
     */
    public boolean mIsChecking;
    /**
     * Must be non-null by onActivityCreated, which reads its fields without a check.
     */
    public RollCallCell mReceive;

    private TextView mTextView_course;
    private TextView mTextView_time;
    private LinearLayout mLinearLayout_checking_right;
    private LinearLayout mLinearLayout_checked_right;
    private ImageView mImageView_replace;

    public ListView mListView;
    public GroupCheckingAdapter mCheckingAdapter;
    public GroupCheckedAdapter mCheckedAdapter;
    /**
     * Number of checked rows at which the select indicator turns on; left at 0, the indicator
     * turns on whenever a tap leaves nothing checked.
     */
    public int mRowAllowCount = 0;

    public ImageView mImage_select;

    public TextView mTextView_checked;
    public TextView mTextView_total;
    public TextView mTextView_checked_total;
    public ImageView mImageView_nodata;

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept so onActivityCreated can look up its children.
        mView = inflater.inflate(R.layout.fragment_rollcall_group, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mImageView_replace = (ImageView)mView.findViewById(R.id.imageview_replace);
        mTextView_course = (TextView)mView.findViewById(R.id.textView_course);
        mTextView_time = (TextView)mView.findViewById(R.id.textView_time);
        mLinearLayout_checking_right = (LinearLayout)mView.findViewById(R.id.linearLayout_checking_right);
        mLinearLayout_checked_right = (LinearLayout)mView.findViewById(R.id.linearLayout_checked_right);
        mImage_select = (ImageView)mView.findViewById(R.id.image_select);
        mTextView_checked = (TextView)mView.findViewById(R.id.textView_checked);
        mTextView_total = (TextView)mView.findViewById(R.id.textView_total);
        mTextView_checked_total = (TextView)mView.findViewById(R.id.textView_checked_total);
        mListView = (ListView)mView.findViewById(R.id.listView);
        // A blank 16dp footer pads the end of the list. It sits after the adapter's items, so the
        // loops below, which stop at the adapter count, never reach it.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                GlobalCode.dpToPx(getContext(), 16.0F));
        View footView = new View(getContext());
        footView.setLayoutParams(layoutParams);
        mListView.addFooterView(footView);
        mImageView_nodata = (ImageView)mView.findViewById(R.id.imageView_nodata);

        // A substituteTeacher of 0 hides the substitute marker; any other value shows it.
        if (mReceive.substituteTeacher == 0) {

            mImageView_replace.setVisibility(View.INVISIBLE);
        }
        else {

            mImageView_replace.setVisibility(View.VISIBLE);
        }

        mTextView_course.setText(mReceive.className);
        // The counters start at "0" until rows are checked.
        mTextView_checked.setText("0");
        mTextView_total.setText("0");
        mTextView_checked_total.setText("0");
        mTextView_time.setText(String.format("(%s-%s)", mReceive.classStartTime, mReceive.classEndTime));

        // View-only mode hides the checking controls and registers no listeners, so neither
        // handler below runs in that mode.
        if (mIsChecking == false) {

            mLinearLayout_checking_right.setVisibility(View.INVISIBLE);
        }
        else {

            mLinearLayout_checked_right.setVisibility(View.INVISIBLE);

            mListView.setOnItemClickListener(this);
            mLinearLayout_checking_right.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Until the caller supplies the checking adapter, taps leave the counter and indicator
        // unchanged.
        if (mCheckingAdapter == null) return;

        // ListView updates a row's check state before calling this listener, so the scan already
        // includes the tapped row. Example: with mRowAllowCount 3, checking a third row gives 3
        // and turns the indicator on; unchecking one gives 2 and turns it off.
        int rowCount = 0;
        for (int i = 0; i < mCheckingAdapter.getCount(); i++) {

            if (mListView.isItemChecked(i)) {

                rowCount++;
            }
        }

        if (rowCount == mRowAllowCount) {

            mImage_select.setSelected(true);
        }
        else {

            mImage_select.setSelected(false);
        }

        mTextView_checked.setText("" + rowCount);
    }

    @Override
    public void onClick(View v) {

        if (mCheckingAdapter == null) return;

        // The indicator's own selected state decides whether this tap selects all or clears all.
        if (mImage_select.isSelected() == false) {

            mImage_select.setSelected(true);

            int rowCount = 0;
            for (int i = 0; i < mCheckingAdapter.getCount(); i++) {

                RollCallGroupCell object = (RollCallGroupCell)mListView.getItemAtPosition(i);
                // Only students with studentOffwork 0 and no missReAddClassTimeScheduleId are
                // checked. Other rows keep their current check state and are not counted.
                if (object.studentOffwork == 0 && object.missReAddClassTimeScheduleId == null) {

                    mListView.setItemChecked(i, true);
                    rowCount++;
                }
            }

            mTextView_checked.setText("" + rowCount);
        }
        else {

            mImage_select.setSelected(false);

            // Clearing unchecks every row, eligible or not, so the counter can be reset to "0".
            for (int i = 0; i < mCheckingAdapter.getCount(); i++) {

                mListView.setItemChecked(i, false);
            }

            mTextView_checked.setText("0");
        }
    }
}
