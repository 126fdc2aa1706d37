package code.common.view.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the list given in XML with a header (pull down at the top to refresh) and a footer (reach
 * the end or tap it to load more).
 */
public class PullableLayout extends LinearLayout implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface PullableListener {
        void onRefresh();
        void onLoadMore();
    }

    private ListView mListView;
    private TextView mHeaderView;
    private TextView mFooterView;
    private PullableListener mListener;

    private boolean mIsRefreshing = false;
    private boolean mIsLoading = false;
    private boolean mIsNoMore = false;
    private boolean mIsLoadEnable = true;

    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    private boolean mIsPulling = false;

    //***************** + init +
    public PullableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initWithContext(Context context) {
        if (mHeaderView != null) {
            return;
        }

        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (48 * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                break;
            }
        }

        mHeaderView = newTextView(context);
        mHeaderView.setVisibility(View.GONE);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

        if (mListView != null) {
            mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            mListView.setOnScrollListener(this);
        }

        mFooterView = newTextView(context);
        mFooterView.setOnClickListener(this);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        updateFooter();
    }

    private TextView newTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#888888"));
        textView.setTextSize(14);
        return textView;
    }
    //***************** - init -


    //***************** + api +
    public void setPullableListener(PullableListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mIsLoadEnable = enable;
        updateFooter();
    }

    /** Shows the refreshing header and asks the listener for new data. */
    public void autoRefresh() {
        mIsRefreshing = true;
        mIsLoading = false;
        showHeader(mHeaderHeight, "正在刷新...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /** Stops refreshing/loading without a result; the footer keeps its state. */
    public void reset() {
        mIsRefreshing = false;
        mIsLoading = false;
        mIsPulling = false;
        hideHeader();
        updateFooter();
    }

    /** Refresh/load finished; more can be loaded. */
    public void scrollBack() {
        mIsNoMore = false;
        reset();
    }

    /** Refresh/load finished; there is nothing more to load. */
    public void setPullLoadNoMore() {
        mIsNoMore = true;
        reset();
    }
    //***************** - api -


    //***************** + header +
    private void showHeader(int height, String text) {
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.setText(text);
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
        mHeaderView.setVisibility(View.VISIBLE);
    }

    private void hideHeader() {
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    private boolean isListAtTop() {
        if (mListView == null || mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mIsPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsRefreshing && !mIsLoading && mHeaderView != null
                        && event.getY() - mDownY > mTouchSlop && isListAtTop()) {
                    mIsPulling = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsPulling) {
            return super.onTouchEvent(event);
        }

        int distance = Math.min((int) ((event.getY() - mDownY) / 2), mHeaderHeight * 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (distance > 0) {
                    showHeader(distance, distance >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                } else {
                    hideHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPulling = false;
                if (distance >= mHeaderHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    autoRefresh();
                } else {
                    hideHeader();
                }
                break;
        }
        return true;
    }
    //***************** - header -


    //***************** + footer +
    private void updateFooter() {
        if (mFooterView == null) {
            return;
        }
        mFooterView.setVisibility(mIsLoadEnable ? View.VISIBLE : View.GONE);
        if (mIsLoading) {
            mFooterView.setText("正在加载...");
        } else if (mIsNoMore) {
            mFooterView.setText("没有更多数据");
        } else {
            mFooterView.setText("点击加载更多");
        }
    }

    private void startLoadMore() {
        if (!mIsLoadEnable || mIsNoMore || mIsLoading || mIsRefreshing) {
            return;
        }
        mIsLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onClick(View view) {
        startLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when a scroll by the user stops at the end of the list
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    //***************** - footer -

}
