/*
 * Lists push announcements for the current teacher and school from the local SQLite store inside a
 * pull-to-refresh list. Data is loaded only when a pull-down refresh calls onRefresh. That call
 * rebuilds the adapter, shows or hides the no-data image, and switches the host TabbarActivity's
 * right navigation button between an active and a disabled delete icon. It then updates the stored
 * messages and the host's badge. autoRefresh empties the current list and starts such a refresh
 * from code. The fragment casts its host to TabbarActivity, so it only works inside that activity.
 */
package calvivo.com.teacher.tab.msg.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.model.MySQL;
import code.common.other.GlobalCode;
import code.common.view.pullableview.PullableLayout;
import code.common.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;

// 公告列表
public class MsgListFragment extends MyFragment implements PullableLayout.PullableListener {
    private View mView = null;
    private PullableListView mListView;
    private PullableLayout mPullableLayout;
    private ImageView mImageView_nodata;
    /**
     * Stays null until the first refresh and is replaced by a new adapter on every refresh;
     * autoRefresh checks for null before clearing.
     */
    private CustomAdapter mCustomAdapter = null;  // 自定义适配器
    private boolean mIsAllowRequest = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can look up child views after inflation.
        mView = inflater.inflate(R.layout.fragment_msg_list, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPullableLayout = (PullableLayout) mView.findViewById(R.id.pullableLayout);
        mListView = (PullableListView) mView.findViewById(R.id.listView);
        mPullableLayout.initWithContext(getContext());
        // Only pull-down refresh is enabled; onLoadMore is left empty.
        mPullableLayout.setPullLoadEnable(false);
        mImageView_nodata = (ImageView) mView.findViewById(R.id.imageView_nodata);
        mPullableLayout.setPullableListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 下拉刷新
    public void onRefresh() {
        // If the database is not open, the refresh does nothing at all, including the scrollBack
        // call at the end.
        if(MySQL.mSQLiteDatabase != null) {
            List resultList;
            // teacherID and schoolID are global strings parsed on each refresh; a non-numeric
            // value throws NumberFormatException here.
            resultList = MySQL.findPushMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID));
            mCustomAdapter = new CustomAdapter(getContext(), resultList);
            mListView.setAdapter(mCustomAdapter);

            // 显示删除按钮
            ((TabbarActivity)getActivity()).mNavigationBarRight.setVisibility(View.VISIBLE);
            // 是否无数据
            if(mCustomAdapter.mData.size() > 0) {
                // The tag is set to the icon's name alongside the image, so the button's state can
                // be read back from its tag.
                mImageView_nodata.setVisibility(View.INVISIBLE);
                ((TabbarActivity)getActivity()).mNavigationBarRight.setImageResource(R.mipmap.eliminate_icon_n);  // 设置高亮删除按钮
                ((TabbarActivity)getActivity()).mNavigationBarRight.setTag("eliminate_icon_n");
            }else {
                mImageView_nodata.setVisibility(View.VISIBLE);
                ((TabbarActivity)getActivity()).mNavigationBarRight.setImageResource(R.mipmap.eliminate_icon_d);  // 设置无效删除按钮
                ((TabbarActivity)getActivity()).mNavigationBarRight.setTag("eliminate_icon_d");
            }

            mPullableLayout.scrollBack();
            // 更新所有消息为已读
            MySQL.updatePushMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID));
            // 通知消息提示控件刷新主界面
            ((TabbarActivity)getActivity()).showMsgBadge();
        }
    }

    // 上拉加载
    public void onLoadMore() {
    }

    // 清空数据时刷新列表
    public void autoRefresh() {
        // Locks on the list view so two autoRefresh calls cannot interleave their clear and
        // refresh steps.
        synchronized (mListView) {
            if (mCustomAdapter != null) {
                // Clears the list the adapter holds, so an empty list is shown before the refresh
                // supplies a new adapter.
                mCustomAdapter.mData.clear();
                mCustomAdapter.notifyDataSetChanged();
            }
            // Runs even when no adapter exists yet, so the first load can also start from here.
            mPullableLayout.autoRefresh();
        }
    }

    // 自定义列表适配器
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Public so onRefresh and autoRefresh can read its size and clear it directly; each
         * element is a Map of string columns for one message.
         */
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            this.mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; its child views are still looked up again on every
            // call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_msg_row, parent, false);
            }

            Map row = (Map) getItem(position);
            TextView textView_time = (TextView) convertView.findViewById(R.id.textView_time);
            TextView textView_message = (TextView) convertView.findViewById(R.id.textView_message);
            ImageView img_dot = (ImageView) convertView.findViewById(R.id.img_dot);

            String createTime = (String) row.get("createTime");
            String message = (String) row.get("message");
            // The read flag is a string: only "1" hides the unread dot, and any other value shows
            // it; mRead.equals needs the "read" key to be present.
            String mRead = (String) row.get("read");

            // Reformats the stored time from a pattern with seconds to one ending at minutes,
            // dropping the seconds before adding the prefix.
            textView_time.setText(String.format("发表于%s", GlobalCode.formatDate(createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
            textView_message.setText(message);
            if (mRead.equals("1")) {
                img_dot.setVisibility(View.INVISIBLE);
            } else {
                img_dot.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }


}
