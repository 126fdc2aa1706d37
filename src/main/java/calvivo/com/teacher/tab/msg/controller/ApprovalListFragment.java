/*
 * Shows a teacher's paged list of approval entries in a pull-to-refresh layout, each row with a
 * student name, reason, time and status icon, and opens an entry's detail screen when a row is
 * tapped. A pull-down (or startHttpRequest) sends a page-1 request on the header request object. A
 * pull-up sends the next page on the footer request object. Both answers come back through
 * onStringFinishLoading, which routes by request object to parserRefresh (rebuild the adapter) or
 * parserMore (append). The shared mCurrPage and mPageCount fields decide whether more pages exist,
 * and a RESULT_OK reply from the detail screen triggers a full reload.
 */
package calvivo.com.teacher.tab.msg.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;
import code.common.view.pullableview.PullableLayout;
import code.common.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.msg.model.ApprovalListData;

/**
 * Serves as both its own row-click listener and the pullable layout's listener, so taps and pull
 * gestures arrive in this class's callbacks.
 */
public class ApprovalListFragment extends MyFragment implements AdapterView.OnItemClickListener, PullableLayout.PullableListener {
    private View mView;
    private PullableLayout mPullableLayout;
    private PullableListView mListView;
    private ImageView mImageView_nodata;

    private CustomAdapter mCustomAdapter;
    /**
     * Keeping two separate request objects lets onStringFinishLoading tell a refresh answer from a
     * load-more answer by object identity.
     */
    private MyHttpRequest mHttpRequestHeader;
    private MyHttpRequest mHttpRequestFooter;
    /**
     * Last page loaded: 1 after a refresh, then the server's currentPage after each load-more.
     */
    private int mCurrPage = 1;
    /**
     * Total pages, ceil(total / kPAGE_SIZE). It starts at 0, so before any refresh onLoadMore sees
     * 1 + 1 > 0 and reports no more pages.
     */
    private int mPageCount = 0;

    /**
     * Rows per page, sent as pageSize and used as the divisor when deriving mPageCount.
     */
    private final int kPAGE_SIZE = 10;

    public ApprovalListFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because onActivityCreated looks up its child views later.
        this.mView = inflater.inflate(R.layout.fragment_msg_list, container, false);
        return this.mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mPullableLayout = (PullableLayout) this.mView.findViewById(R.id.pullableLayout);
        this.mListView = (PullableListView) this.mView.findViewById(R.id.listView);
        this.mPullableLayout.initWithContext(this.getContext());
        this.mImageView_nodata = (ImageView) this.mView.findViewById(R.id.imageView_nodata);
        // Registering this fragment routes the layout's refresh and load-more callbacks to
        // onRefresh and onLoadMore.
        this.mPullableLayout.setPullableListener(this);
        this.mListView.setOnItemClickListener(this);
        // The request objects are created here; onDestroy, onItemClick and stopHttpRequest cancel
        // them, so those must not run before this point.
        this.mHttpRequestHeader = new MyHttpRequest(this);
        this.mHttpRequestFooter = new MyHttpRequest(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen started with request code 999 in gotoContent is handled here. A
        // RESULT_OK reply clears and reloads the list, and any other result leaves it as it is.
        if (requestCode == 999 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                startHttpRequest();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pending requests are cancelled and the pull state is reset before leaving, so a late
        // answer cannot rebuild the list while the detail screen is open.
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
        this.mPullableLayout.reset();
        this.gotoContent((ApprovalListData) this.mCustomAdapter.mData.get(position));
    }

    public void startHttpRequest() {
        // Existing rows are emptied before the auto refresh starts, so stale entries are not shown
        // during the reload. On the first load there is no adapter yet, and only the refresh is
        // started.
        synchronized (this.mListView) {
            if (this.mCustomAdapter != null) {
                this.mCustomAdapter.mData.clear();
                this.mCustomAdapter.notifyDataSetChanged();
            }
            this.mPullableLayout.autoRefresh();
        }
    }

    public void stopHttpRequest() {
        this.mHttpRequestHeader.requestCancel();
        this.mHttpRequestFooter.requestCancel();
        this.mPullableLayout.reset();
    }

    public void onRefresh() {
        // Without the global login info, no request is sent and the layout is reset instead of
        // waiting for an answer.
        if (!GlobalCode.isInfoNull()) {
            this.httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        } else {
            this.mPullableLayout.reset();
        }
    }

    public void onLoadMore() {
        if (!GlobalCode.isInfoNull()) {
            // Example: with 23 rows in total, mPageCount is 3. At mCurrPage 3 the check 4 > 3
            // marks the end, and no request is sent.
            if (this.mCurrPage + 1 > this.mPageCount) {
                this.mPullableLayout.setPullLoadNoMore();
                return;
            }
            this.httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, this.mCurrPage + 1);
        } else {
            this.mPullableLayout.reset();
        }
    }

    /**
     * Always asks for page 1. Token, teacher id, page and page size are encoded as query
     * parameters.
     */
    private void httpRequestRefresh(String username, String token, String teacherId) {
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("page", "1"));
        parameters.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        this.mHttpRequestHeader.requestString("https://web.school.example/app/teacher/ajax/studentoffwork/list?"
                + MyHttpParameters.parameterstoString(parameters)
        );
    }

    /**
     * Same query as the refresh but for the given page. It runs on the footer request object, so
     * its answer reaches parserMore.
     */
    private void httpRequestMore(String username, String token, String teacherId, int page) {
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("page", "" + page));
        parameters.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        this.mHttpRequestFooter.requestString("https://web.school.example/app/teacher/ajax/studentoffwork/list?"
                + MyHttpParameters.parameterstoString(parameters)
        );
    }

    public void onStringFinishLoading(MyHttpRequest request, String response) {
        // The request object's identity picks the parser: header means replace, footer means
        // append.
        if (request.equals(this.mHttpRequestHeader)) {
            this.parserRefresh(response);
        } else if (request.equals(this.mHttpRequestFooter)) {
            this.parserMore(response);
        }

        // Runs after either parser, using the page fields it just updated. With no next page the
        // layout goes to its no-more state; otherwise it scrolls back from the pull.
        if (this.mCurrPage + 1 > this.mPageCount) {
            this.mPullableLayout.setPullLoadNoMore();
        } else {
            this.mPullableLayout.scrollBack();
        }

    }

    public void onStringFailWithError(MyHttpRequest request) {
        // A failure leaves the page fields untouched, so the footer state follows the last
        // successful load.
        if (this.mCurrPage + 1 > this.mPageCount) {
            this.mPullableLayout.setPullLoadNoMore();
        } else {
            this.mPullableLayout.scrollBack();
        }

    }

    private void parserRefresh(String response) {
        try {
            // mJsonParser comes from MyFragment. A null result ends parsing and leaves the list as
            // it was.
            JSONObject root = this.mJsonParser.error(response);
            if (root == null) {
                return;
            }

            // Expected shape: data is an array whose first element holds total, currentPage and an
            // inner data array of row objects.
            JSONArray dataArray = root.getJSONArray("data");
            // An empty outer array skips every update and keeps the previous adapter and no-data
            // image.
            if (dataArray.length() > 0) {
                JSONObject page = dataArray.getJSONObject(0);
                List list = new ArrayList();
                this.mCurrPage = 1;
                // Rounds up: a total of 23 gives 23 / 10 = 2.3, so 3 pages; a total of 0 gives 0
                // pages.
                this.mPageCount = (int) Math.ceil((double) ((float) page.getInt("total") * 1.0F / (float) kPAGE_SIZE));
                dataArray = page.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject item = dataArray.getJSONObject(i);
                    HashMap map = new HashMap();
                    // Every key of the row object is copied as a string (default null) into the
                    // map that ApprovalListData is built from.
                    Iterator keys = item.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        map.put(key, GlobalCode.jsonGetString(item, key, null));
                    }

                    list.add(new ApprovalListData(map));
                }

                // A new adapter replaces the old one, so the rows it held are dropped.
                this.mCustomAdapter = new ApprovalListFragment.CustomAdapter(this.getContext(), list);
                this.mListView.setAdapter(this.mCustomAdapter);
                if (this.mCustomAdapter.mData.size() > 0) {
                    this.mImageView_nodata.setVisibility(View.INVISIBLE);
                } else {
                    this.mImageView_nodata.setVisibility(View.VISIBLE);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parserMore(String response) {
        try {
            JSONObject root = this.mJsonParser.error(response);
            if (root == null) {
                return;
            }

            JSONArray dataArray = root.getJSONArray("data");
            if (dataArray.length() <= 0) {
                return;
            }

            JSONObject page = dataArray.getJSONObject(0);
            List list = new ArrayList();
            // The page number comes from the server's currentPage rather than a local increment,
            // so the next onLoadMore asks for currentPage + 1.
            this.mCurrPage = page.getInt("currentPage");
            // Recomputed from the server's total, in double arithmetic, so a changed total moves
            // the end check.
            this.mPageCount = (int) Math.ceil((double) page.getInt("total") * 1.0 / (double) kPAGE_SIZE);
            dataArray = page.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject item = dataArray.getJSONObject(i);
                HashMap map = new HashMap();
                Iterator keys = item.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, GlobalCode.jsonGetString(item, key, null));
                }

                list.add(new ApprovalListData(map));
            }

            // Appends to the adapter built by parserRefresh and redraws it.
            this.mCustomAdapter.mData.addAll(list);
            this.mCustomAdapter.notifyDataSetChanged();
            if (this.mCustomAdapter.mData.size() > 0) {
                this.mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                this.mImageView_nodata.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the row as the TransferData extra and uses request code 999, which onActivityResult
     * checks. The slide transition is applied right after starting the activity.
     */
    private void gotoContent(ApprovalListData data) {
        Intent intent = new Intent(this.getContext(), ApprovalContentActivity.class);
        intent.putExtra("TransferData", data);
        this.startActivityForResult(intent, 999);
        this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Adapter over ApprovalListData rows. mData is public so the fragment can clear it, append to
     * it and index it directly.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return this.mData.size();
        }

        public Object getItem(int position) {
            return this.mData.get(position);
        }

        public long getItemId(int position) {
            // The row position is also used as its id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new row layout is inflated only when convertView is
            // null.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.listview_approval_row, parent, false);
            }

            ApprovalListData item = (ApprovalListData) this.getItem(position);
            ImageView imageViewDot = (ImageView) convertView.findViewById(R.id.imageView_dot);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            TextView textViewText = (TextView) convertView.findViewById(R.id.textView_text);
            ImageView imageViewPending = (ImageView) convertView.findViewById(R.id.imageView_pending);
            ImageView imageViewProcessed = (ImageView) convertView.findViewById(R.id.imageView_already_processed);
            ImageView imageViewInvalid = (ImageView) convertView.findViewById(R.id.imageView_invalid);
            ImageView imageViewCanceled = (ImageView) convertView.findViewById(R.id.imageView_canceled);
            // createTime is reformatted from seconds precision to minutes precision before
            // display.
            String date = GlobalCode.formatDate(item.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            textViewName.setText(item.studentName);
            textViewDate.setText("发表于" + date);
            textViewText.setText(item.reason);
            // The dot image is hidden on every row.
            imageViewDot.setVisibility(View.INVISIBLE);
            // One status icon is shown: 0 or 1 pending, 2 processed, 3 invalid, 4 canceled. Any
            // other value changes no icon, so the row keeps whatever visibility the inflated or
            // recycled view already had.
            switch (item.status) {
                case 0:
                case 1:
                    imageViewPending.setVisibility(View.VISIBLE);
                    imageViewProcessed.setVisibility(View.INVISIBLE);
                    imageViewInvalid.setVisibility(View.INVISIBLE);
                    imageViewCanceled.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    imageViewPending.setVisibility(View.INVISIBLE);
                    imageViewProcessed.setVisibility(View.VISIBLE);
                    imageViewInvalid.setVisibility(View.INVISIBLE);
                    imageViewCanceled.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    imageViewPending.setVisibility(View.INVISIBLE);
                    imageViewProcessed.setVisibility(View.INVISIBLE);
                    imageViewInvalid.setVisibility(View.VISIBLE);
                    imageViewCanceled.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    imageViewPending.setVisibility(View.INVISIBLE);
                    imageViewProcessed.setVisibility(View.INVISIBLE);
                    imageViewInvalid.setVisibility(View.INVISIBLE);
                    imageViewCanceled.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
