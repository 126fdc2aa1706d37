/*
 * Shows roll-call rows in a list using one of two adapters. The owner must set mRowArr,
 * mIsChecking and, for the checked mode, mSentLeaveMsgArr before onActivityCreated runs, because
 * that method builds the adapter from them. It also shows the no-data image when mRowArr is empty.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyFragment;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.view.callsingle.SingleCheckedAdapter;
import calvivo.com.teacher.tab.home.items.rollcall.view.callsingle.SingleCheckingAdapter;

public class CallSingleFragment extends MyFragment
{
    public List mRowArr;
    public List mSentLeaveMsgArr;
    private View mView;
    public ListView mListView;
    public ImageView mImageView_nodata;
    public SingleCheckedAdapter mCheckedAdapter;
    public SingleCheckingAdapter mCheckingAdapter;
    /**
     * true selects SingleCheckingAdapter over mRowArr alone. false selects SingleCheckedAdapter,
     * which also receives mSentLeaveMsgArr.
     */
    public boolean mIsChecking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_rollcall_single, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up here because mView is set in onCreateView, which runs before
        // this callback.
        mListView = mView.findViewById(R.id.listView);
        mImageView_nodata = mView.findViewById(R.id.imageView_nodata);

        if (mIsChecking)
        {
            mCheckingAdapter = new SingleCheckingAdapter(getContext(), mRowArr);
            mListView.setAdapter(mCheckingAdapter);
        }
        else
        {
            mCheckedAdapter = new SingleCheckedAdapter(getContext(), mRowArr, mSentLeaveMsgArr);
            mListView.setAdapter(mCheckedAdapter);
        }

        // INVISIBLE hides the no-data image but keeps its layout space. A null mRowArr would fail
        // here.
        if (mRowArr.size() > 0)
            mImageView_nodata.setVisibility(View.INVISIBLE);
        else
            mImageView_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
