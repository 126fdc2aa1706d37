/*
 * Shows a pull-to-refresh, paged list of homework or, when mIsHomework is false, class comments,
 * fetched from one of two list endpoints. A refresh pull or autoHttpRequest runs onRefresh, which
 * requests page 1 through mHttpRequestHeader; a load-more pull runs onLoadMore, which requests the
 * next page through mHttpRequestFooter. onStringFinishLoading routes each reply by sender to
 * parserRefresh, which replaces the adapter, or parserMore, which appends to it. Both parsers
 * update the shared mCurrPage and mPageCount, which decide whether more pages may load. Tapping a
 * row cancels loads and opens a detail screen built from that row's fields.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.segmented;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkContentActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.record.RemarkInfoActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.TransferDataInfo;
import calvivo.com.teacher.tab.home.items.homework.view.segmented.CustomAdapter;

public class HomeworkListFragment extends MyFragment
        implements PullableLayout.PullableListener, AdapterView.OnItemClickListener {
    private View mView;

    /**
     * Set only at the end of onActivityCreated; autoHttpRequest, stopHttpRequest and onDestroy
     * check it because the views and request objects they use are null before then.
     */
    private boolean mInitialized = false;
    private PullableLayout mPullableLayout;
    private PullableListView mListView;
    private CustomAdapter mCustomAdapter;
    private ImageView mImageView_nodata;

    /**
     * Read once in onActivityCreated, so the host must set it before that callback runs for the
     * first page to load automatically.
     */
    public boolean mIsAutoRequest = false;
    /**
     * Two separate request objects let replies be told apart by sender: the header one carries
     * page 1, the footer one a following page.
     */
    private MyHttpRequest mHttpRequestHeader, mHttpRequestFooter;
    /**
     * Chooses both the list endpoint and the detail activity; like mIsAutoRequest, it must be set
     * before the first request.
     */
    public boolean mIsHomework = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_homework_segmented, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullableLayout = mView.findViewById(R.id.pullableLayout);
        mListView = mView.findViewById(R.id.listView);
        mPullableLayout.initWithContext(getContext());
        mImageView_nodata = mView.findViewById(R.id.imageView_nodata);

        mPullableLayout.setPullableListener(this);
        mListView.setOnItemClickListener(this);

        mHttpRequestHeader = new MyHttpRequest(this);
        mHttpRequestFooter = new MyHttpRequest(this);
        // Starts with an empty list so the view has an adapter before the first reply;
        // parserRefresh later swaps in a new one.
        List<Map<String, String>> data = new ArrayList<>();
        mCustomAdapter = new CustomAdapter(getContext(), data);
        mListView.setAdapter(mCustomAdapter);
        if (mIsAutoRequest) {
            mPullableLayout.autoRefresh();
        }
        mInitialized = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitialized) {
            mHttpRequestHeader.requestCancel();
            mHttpRequestFooter.requestCancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pending page loads are cancelled and the pull indicator reset before the detail screen
        // opens.
        mHttpRequestHeader.requestCancel();
        mHttpRequestFooter.requestCancel();
        mPullableLayout.reset();
        // The position indexes the current adapter's data list, which after a refresh belongs to
        // the adapter built in parserRefresh.
        Map<String, String> map = (Map<String, String>) mCustomAdapter.mData.get(position);
        gotoContent(map);
    }

    public void autoHttpRequest() {
        if (!mInitialized) {
            return;
        }
        // Existing rows are cleared first so the old list is not shown while the refresh runs.
        synchronized (mListView) {
            if (mCustomAdapter != null) {
                mCustomAdapter.mData.clear();
                mCustomAdapter.notifyDataSetChanged();
            }
            mPullableLayout.autoRefresh();
        }
    }

    public void stopHttpRequest() {
        if (!mInitialized) {
            return;
        }
        mHttpRequestHeader.requestCancel();
        mHttpRequestFooter.requestCancel();
        mPullableLayout.reset();
    }

    @Override
    public void onRefresh() {
        // When GlobalCode.isInfoNull reports missing login info, no request is sent and the pull
        // indicator is just reset.
        if (GlobalCode.isInfoNull()) {
            mPullableLayout.reset();
            return;
        }
        httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
    }

    // 加载
    @Override
    public void onLoadMore() {
        if (GlobalCode.isInfoNull()) {
            mPullableLayout.reset();
            return;
        } else if (mCurrPage + 1 > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
            return;
        }
        httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mCurrPage + 1);
    }

    /**
     * Paging state shared by both parsers and both completion handlers; mCurrPage is the last page
     * loaded and mPageCount is the total row count divided by kPAGE_SIZE, rounded up.
     */
    private int mCurrPage = 1;
    private int mPageCount = 0;
    private final int kPAGE_SIZE = 10;

    /**
     * Always asks for page 1 of kPAGE_SIZE rows, with the token and teacher id in a query string
     * built by MyHttpParameters.parameterstoString.
     */
    private void httpRequestRefresh(String username, String token, String teacherID) {
        List<MyHttpParameters> params = new ArrayList<>();
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherID));
        params.add(new MyHttpParameters("page", "" + 1));
        params.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        if (mIsHomework) {
            mHttpRequestHeader.requestString("https://web.campus.example/app/teacher/homework/ajax/list?"
                    + MyHttpParameters.parameterstoString(params));
        } else {
            mHttpRequestHeader.requestString("https://web.campus.example/app/teacher/classcomment/ajax/list?"
                    + MyHttpParameters.parameterstoString(params));
        }
    }

    /**
     * Same query as httpRequestRefresh but for the given page, sent through the footer request so
     * its reply goes to parserMore.
     */
    private void httpRequestMore(String username, String token, String teacherID, int page) {
        List<MyHttpParameters> params = new ArrayList<>();
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherID));
        params.add(new MyHttpParameters("page", page + ""));
        params.add(new MyHttpParameters("pageSize", "" + kPAGE_SIZE));
        if (mIsHomework) {
            mHttpRequestFooter.requestString("https://web.campus.example/app/teacher/homework/ajax/list?"
                    + MyHttpParameters.parameterstoString(params));
        } else {
            mHttpRequestFooter.requestString("https://web.campus.example/app/teacher/classcomment/ajax/list?"
                    + MyHttpParameters.parameterstoString(params));
        }
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest sender, String reString) {
        // Replies are matched to the request object that sent them; a reply from neither is not
        // parsed.
        if (sender.equals(mHttpRequestHeader)) {
            parserRefresh(reString);
        } else if (sender.equals(mHttpRequestFooter)) {
            parserMore(reString);
        }
        // Runs after either parser: total 23 gives mPageCount 3, so after page 2 the check 3 > 3
        // fails and the layout scrolls back, while after page 3 it switches to the no-more state.
        if (mCurrPage + 1 > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest sender) {
        // A failed request leaves the list and paging counters unchanged and settles the pull
        // layout by the same rule as a success.
        if (mCurrPage + 1 > mPageCount) {
            mPullableLayout.setPullLoadNoMore();
        } else {
            mPullableLayout.scrollBack();
        }
    }

    private void parserRefresh(String reString) {
        try {
            // A null result from mJsonParser.error ends parsing with the list untouched.
            JSONObject jsonObject = mJsonParser.error(reString);
            if (jsonObject == null) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty outer data array also leaves the list and the no-data image as they were.
            if (jsonArray.length() <= 0) {
                return;
            }
            // The page sits in the first element of the outer data array; that object holds total,
            // the rows under data and, for later pages, currentPage.
            JSONObject jsonRealObj = jsonArray.getJSONObject(0);

            List<Map<String, String>> data = new ArrayList<>();
            // A refresh resets paging to the first page; total 0 gives mPageCount 0, so load-more
            // is refused at once.
            mCurrPage = 1;
            mPageCount = (int) Math.ceil(jsonRealObj.getInt("total") * 1.0f / kPAGE_SIZE);
            jsonArray = jsonRealObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                // Each row becomes a flat map of every key to its string from
                // GlobalCode.jsonGetString, so gotoContent can read fields by name.
                Iterator<String> iterator = jsonObject1.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, GlobalCode.jsonGetString(jsonObject1, key, null));
                }
                data.add(map);
            }
            // A new adapter replaces the old one, which also drops rows appended by earlier
            // load-more calls.
            mCustomAdapter = new CustomAdapter(getContext(), data);
            mListView.setAdapter(mCustomAdapter);
            if (mCustomAdapter.mData.size() > 0) {
                mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                mImageView_nodata.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the list keeps what it showed before.
            e.printStackTrace();
        }
    }

    private void parserMore(String reString) {
        try {
            JSONObject jsonObject = mJsonParser.error(reString);
            if (jsonObject == null) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() <= 0) {
                return;
            }
            JSONObject jsonRealObj = jsonArray.getJSONObject(0);

            List<Map<String, String>> data = new ArrayList<>();
            // Unlike a refresh, the current page is taken from the reply rather than from the page
            // that was requested.
            mCurrPage = jsonRealObj.getInt("currentPage");
            mPageCount = (int) Math.ceil(jsonRealObj.getInt("total") * 1.0 / kPAGE_SIZE);
            jsonArray = jsonRealObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                Iterator<String> iterator = jsonObject1.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, GlobalCode.jsonGetString(jsonObject1, key, null));
                }
                data.add(map);
            }
            // New rows are appended to the existing adapter list and the view notified, keeping
            // earlier pages in place.
            mCustomAdapter.mData.addAll(data);
            mCustomAdapter.notifyDataSetChanged();
            if (mCustomAdapter.mData.size() > 0) {
                mImageView_nodata.setVisibility(View.INVISIBLE);
            } else {
                mImageView_nodata.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoContent(Map<String, String> map) {
        int id = GlobalCode.mapToInt(map, "id", 0);
        String name;
        int type;
        // A row with no classId becomes type 1 titled "subjectName(subjectLevelName)"; otherwise
        // it is type 0 titled with className.
        if (map.get("classId") == null) {
            type = 1;
            name = map.get("subjectName") + "(" + map.get("subjectLevelName") + ")";
        } else {
            type = 0;
            name = map.get("className");
        }
        String studentNames = map.get("receiverNames");
        String contents = map.get("content");
        String pictures = map.get("images");
        // Homework rows pass the id to HomeworkContentActivity; comment rows pass the parsed score
        // to RemarkInfoActivity instead, each as a TransferDataInfo under the "TransferData"
        // extra.
        if (mIsHomework) {
            Intent intent = new Intent(getContext(), HomeworkContentActivity.class);
            intent.putExtra("TransferData", new TransferDataInfo(id, name, contents, pictures, type, studentNames));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), RemarkInfoActivity.class);
            int score = Integer.parseInt( map.get("score"));
            intent.putExtra("TransferData", new TransferDataInfo(name, contents, pictures, type, studentNames, score));
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
