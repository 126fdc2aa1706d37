/*
 * Loads the teacher's students from the server and turns each JSON student into a map of string
 * values. It lists those whose studentName contains the search text and shows the total count in
 * the host's title. Requests are possible only after onActivityCreated builds the request object
 * and progress dialog; a host that sets mIsAutoRequest before then gets an automatic first load.
 * Text typed before the first load is stored and applied by parser. After that, afterTextChanged
 * refilters mSourceList into the adapter's own list in place.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.segmented;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.controller.content.MyStudentsContentActivity;
import calvivo.com.teacher.tab.home.items.mystudents.view.list.MyStudentsAdapter;

public class MyStudentsFragment extends MyFragment implements AdapterView.OnItemClickListener, TextWatcher {

    private View mView;
    private ListView mListView;
    private EditText mEditTextSearch;
    /**
     * Every student from the last response; the adapter holds only the filtered subset.
     */
    private ArrayList mSourceList;
    private MyStudentsAdapter mAdapter;
    /**
     * Guards onDestroy, since mHttpRequest and mProgressDialog exist only once onActivityCreated
     * has run.
     */
    private boolean mInitialized = false;
    /**
     * Set by the host before onActivityCreated runs, so that the first load starts as soon as the
     * views are ready.
     */
    public boolean mIsAutoRequest = false;
    public MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;
    private ImageView mImageView_nodata;
    /**
     * Null until the first edit; null or empty means no filtering.
     */
    private String mSearchText = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mystudents, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = mView.findViewById(R.id.listView);
        mEditTextSearch = mView.findViewById(R.id.editText_search);

        // 塞空的headerView领导  搜索按钮  和  list中间
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(getContext(),16));
        // This header takes list position 0, which is why onItemClick subtracts one.
        View headerView = new View(getContext());
        headerView.setLayoutParams(params);
        mListView.addHeaderView(headerView);

        // 搜索按钮 辅助
        mEditTextSearch.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
        // 全局触摸，隐藏键盘
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 隐藏键盘
                MyAppCompatActivity activity = (MyAppCompatActivity)getActivity();
                activity.hideKeyboard();
                // Returning false lets the list still scroll and handle item clicks after the
                // keyboard is hidden.
                return false;
            }
        });

        mSourceList = new ArrayList();
        mImageView_nodata = mView.findViewById(R.id.imageView_nodata);
        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());
        // startHttpRequest uses objects created just above, so it must not run before this line.
        mInitialized = true;

        if (mIsAutoRequest) {
            // Covers the first load: the host's tab listener fires only on later tab changes.
            startHttpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitialized) {
            mHttpRequest.requestCancel();
            mProgressDialog.dismiss();
        }
    }

    public void startHttpRequest() {
        // Uses the token and teacher id held in GlobalCode; the progress dialog is shown after the
        // request is issued.
        httpRequest(GlobalCode.token,GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    private void httpRequest(String token, String teacherID)
    {
        // 学生列表
        List params = new ArrayList();
        // Both values are encoded into the query string of a GET URL.
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherID));
        mHttpRequest.requestString("https://web.app.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(params));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String s) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        // Only responses to this fragment's own request object are parsed.
        if (request == mHttpRequest) {
            parser(s);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String jsonString)
    {
        try {
            // When this yields null, the list is left exactly as it was.
            JSONObject json = mJsonParser.error(jsonString);
            if (json != null)
            {
                JSONArray jsonArray = json.getJSONArray("data");
                // An empty outer array also leaves the old list showing; the students sit in
                // data[0].data.
                if (jsonArray.length() > 0)
                {
                    JSONObject data = jsonArray.getJSONObject(0);
                    // Cleared only after data is known to be present, so a bad response does not
                    // empty the list.
                    mSourceList.clear();

                    JSONArray studentsjsonArray = data.getJSONArray("data");
                    for (int j = 0; j < studentsjsonArray.length(); j++)
                    {
                        JSONObject dic = studentsjsonArray.getJSONObject(j);
                        Map map = new HashMap();
                        Iterator<String> keys = dic.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getString turns each value into text, so a numeric id 42 is stored
                            // as "42" and a null as "null".
                            String value = dic.getString(key);
                            map.put(key, value);
                        }
                        mSourceList.add(map);
                    }

                    // 搜索过滤 data
                    ArrayList dataSearch = new ArrayList();
                    for(Object object: mSourceList)
                    {
                        Map dic = (Map)object;
                        // The match is a case-sensitive substring test; while searching, entries
                        // with no or empty name are dropped.
                        if (mSearchText != null && !mSearchText.equals("")) {
                            String studentName = (String) dic.get("studentName");
                            if (studentName != null && !studentName.equals(""))
                            {
                                if (studentName.indexOf(mSearchText) != -1)
                                {
                                    // 包含
                                    dataSearch.add(dic);
                                }
                            }
                        }
                        else
                        {
                            dataSearch.add(dic);
                        }
                    }

                    // 更新ListView
                    mAdapter = new MyStudentsAdapter(getContext(), dataSearch);
                    mListView.setAdapter(mAdapter);

                    // Based on the full list, so a search that matches nobody still hides the
                    // no-data image.
                    if (mSourceList.size() > 0)
                    {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }

                    MyStudentsSegmentedActivity activity = (MyStudentsSegmentedActivity)getActivity();
                    // Shows the total count, not the filtered one: 12 students give "我的学员(12)"
                    // whatever the search.
                    activity.mNavigationBarTitle.setText(String.format("我的学员(%d)", mSourceList.size()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the spacer header and opens nothing.
        if (position > 0) {
            // Indexes the adapter's filtered list, not mSourceList, so the right student opens
            // while a search is active.
            Map submap = (Map)mAdapter.mData.get(position - 1);
            Intent intent = new Intent(getContext(), MyStudentsContentActivity.class);
            intent.putExtra("studentId",(String)submap.get("studentId"));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 列表尚未加载时只记录搜索词，加载后再过滤
        if (mAdapter == null) {
            mSearchText = editable.toString();
            return;
        }

        // 清空数据源
        mAdapter.mData.clear();
        mSearchText = editable.toString();

        // 重新搜索把 Data
        for(Object object: mSourceList)
        {
            Map dic = (Map)object;
            if (mSearchText != null && !mSearchText.equals("")) {
                String studentName = (String) dic.get("studentName");
                if (studentName != null && !studentName.equals(""))
                {
                    if (studentName.indexOf(mSearchText) != -1)
                    {
                        // 包含
                        mAdapter.mData.add(dic);
                    }
                }
            }
            else
            {
                mAdapter.mData.add(dic);
            }
        }

        // 数据源更新
        mAdapter.notifyDataSetChanged();
    }
}
