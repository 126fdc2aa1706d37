/*
 * Shows a date, a count and a list for one record segment, plus a tappable row that opens
 * SingleRecordActivity. The host sets the public fields mIsSubstitute and mDataArr. onCreateView
 * inflates the layout and keeps it in mView; onActivityCreated then looks up the views in it,
 * fills "--" placeholders and binds an empty SingleAdapter. A tap passes mDataArr and
 * mIsSubstitute on as intent extras.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.controller.MyFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.view.singlerecord.SingleAdapter;

public class SingleSegmentedFragment extends MyFragment implements View.OnClickListener{

    public boolean mIsSubstitute;
    public TextView mTextView_Date;
    public TextView mTextView_Count;
    public ListView mListView;
    public SingleAdapter mAdapter;
    public List mDataArr;
    private View mView;
    public RelativeLayout mRelativeLayout_record;
    private TextView mTextView_record;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_single_segmented, container, false);
        return mView;
    }

    /**
     * Has to run after onCreateView, because every lookup goes through the mView stored there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTextView_Date = (TextView) mView.findViewById(R.id.textView_date);
        mTextView_Count = (TextView) mView.findViewById(R.id.textView_count);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mTextView_record = (TextView) mView.findViewById(R.id.textView_record);

        mRelativeLayout_record = (RelativeLayout)mView.findViewById(R.id.relativeLayout_record);
        mRelativeLayout_record.setOnClickListener(this);

        mTextView_Date.setText("--");
        mTextView_Count.setText("--");

        // mIsSubstitute is read only here, so it must be set before this callback for the label to
        // match.
        if(mIsSubstitute) {
            mTextView_record.setText("代课签到记录");
        }
        else{
            mTextView_record.setText("上课签到记录");
        }

        // Starts with an empty list; the adapter's contents are not filled in this class.
        mAdapter = new SingleAdapter(getContext(),new ArrayList());
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), SingleRecordActivity.class);
        // The cast needs mDataArr's runtime type to be Serializable, such as ArrayList; the key
        // matches the one SingleRecordActivity reads.
        intent.putExtra("TransferData", (Serializable) mDataArr);
        intent.putExtra("IsSubstitute",mIsSubstitute);
        startActivity(intent);
        // Slides the new screen in from the right while this one leaves to the left.
        getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
}
