/*
 * Lets a teacher search either students or classes, chosen by the "type" extra, and hands the
 * picked entry back to ReRollCallFilterActivity. onCreate sends one request for the chosen kind.
 * onStringFinishLoading passes the reply to parserStudent or parserClass, which rebuild
 * mSourceList as id/name maps headed by an "all" row with id -1, then show only the rows whose
 * name contains the initial search text. Later typing refilters mSourceList in afterTextChanged
 * into the adapter's own list, and tapping a row returns that row's id and name. mSourceList is
 * written only by the parsers and read by both filters.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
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

public class ReRollCallSearchActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener, TextWatcher {
    private ListView mListView;
    private EditText mEditTextSearch;
    private ImageView mImageView_nodata;

    /**
     * Unfiltered rows, each a Map with "id" (Integer) and "name"; once a reply is parsed, the
     * shown adapter holds a separate filtered list built from this one.
     */
    private ArrayList mSourceList;
    private CustomAdapter mAdapter;
    /**
     * Initial search text from the "name" extra; only the parsers read it, while later typing
     * filters by the EditText's current text instead.
     */
    private String mSearchName;

    private ProgressDialog mProgressDialog;
    private int mType = 0;//0-学员 1-班级

    private MyHttpRequest mHttpRequestStudent; //查询学生列表
    private MyHttpRequest mHttpRequestClass; //查询班级列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_search_list);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        // Any type other than 0 is treated as a class search, both for the title and for which
        // request is sent below.
        mType = getIntent().getIntExtra("type", 0);
        mSearchName = getIntent().getStringExtra("name");

        //返回按钮
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        //标题
        if (mType == 0) {
            mNavigationBarTitle.setText("学员搜索");
        } else {
            mNavigationBarTitle.setText("班级搜索");
        }

        //控件
        mListView = (ListView) findViewById(R.id.listView);
        mEditTextSearch = (EditText) findViewById(R.id.editText_search);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        //搜索框设置成刚传递过来的值，并把焦点设置到末尾
        mEditTextSearch.setText(mSearchName);
        // The text is set before the TextWatcher is registered below, so it does not trigger
        // afterTextChanged; the initial filtering happens in the parsers using mSearchName. With
        // text present, the cursor goes to its end.
        if (mSearchName == null) {
        } else {
            mEditTextSearch.setSelection(mSearchName.length());
        }
        mEditTextSearch.setFocusable(true);
        mEditTextSearch.setFocusableInTouchMode(true);
        mEditTextSearch.requestFocus();

        //适配器
        mSourceList = new ArrayList();
        // This first adapter wraps mSourceList itself and is never attached to the ListView; each
        // parser replaces it with one over a separate filtered list.
        mAdapter = new CustomAdapter(this, mSourceList);

        //监听器
        mEditTextSearch.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
        // Hides the keyboard on any touch of the list; returning false leaves the touch
        // unconsumed, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        //获取数据
        mHttpRequestStudent = new MyHttpRequest(this);
        mHttpRequestClass = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(ReRollCallSearchActivity.this);
        if (mType == 0) {
            httpRequestStudent(GlobalCode.token, GlobalCode.teacherID);
        } else {
            httpRequestClass(GlobalCode.token, GlobalCode.teacherID);
        }
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ReRollCallSearchActivity onDestroy");

        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        mProgressDialog.dismiss();
    }

    /**
     * Returns to the filter screen with RESULT_CANCELED and no id or name; REORDER_TO_FRONT brings
     * an existing instance forward instead of stacking a new one, and then this activity finishes.
     */
    public void goBack() {
        Intent intent = new Intent(this, ReRollCallFilterActivity.class);
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    //httpRequestStudent
    private void httpRequestStudent(String token, String teacherID){
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("token",  token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        // Token and teacherId travel in the query string; the reply comes back through
        // onStringFinishLoading with this request object.
        mHttpRequestStudent.requestString("https://web.campus-app.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(list));
    }

    //httpRequestClass
    private void httpRequestClass(String token, String teacherID){
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("token",  token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        mHttpRequestClass.requestString("https://web.campus-app.example/app/teacher/ajax/listgroupcourse?" + MyHttpParameters.parameterstoString(list));
    }

    /**
     * The request object's identity decides which parser runs; both request objects were created
     * with this activity.
     */
    public void onStringFinishLoading(MyHttpRequest request, String response) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (request.equals(mHttpRequestStudent)){
            parserStudent(response);
        }else if(request.equals(mHttpRequestClass)){
            parserClass(response);
        }
    }

    /**
     * On failure only the dialog closes; the list stays as it was and no message is shown.
     */
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    //parserStudent
    private void parserStudent(String response){
        try {
            // A null result from mJsonParser.error skips every update below, leaving the list and
            // placeholder unchanged.
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                //最外层data
                JSONArray jsonArray1 = jsonObject.getJSONArray("data");

                //第二层data
                if (jsonArray1.length() > 0) {
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);

                    //学生列表 自定义解析
                    List<Map<String, String>> sourceStudent = new ArrayList<Map<String, String>>();
                    //第三层data - 自定义解析
                    JSONArray jsonArray2 = jsonObject1.getJSONArray("data");
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);

                        //字段解析 自定义解析
                        Map<String, String> dic = new HashMap<String, String>();
                        // Every field of each student object is copied as a string through
                        // jsonGetString with a null default, so the map holds whatever keys the
                        // server sent.
                        Iterator<String> iterator = jsonObject2.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            dic.put(key, GlobalCode.jsonGetString(jsonObject2, key, null));
                        }
                        sourceStudent.add(dic);
                    }

                    //学生列表解析
                    mSourceList.clear();
                    Map<String, Object> dicAll = new HashMap<String, Object>();
                    dicAll.put("id", -1);
                    dicAll.put("name", "全部");
                    mSourceList.add(dicAll);
                    for (Map<String, String> map : sourceStudent) {
                        // studentId must be a decimal integer string; otherwise parseInt throws
                        // NumberFormatException, which leaves this method because only
                        // JSONException is caught.
                        int valID = Integer.parseInt(map.get("studentId"));
                        String valName = map.get("studentName");

                        Map<String, Object> dic = new HashMap<String, Object>();
                        dic.put("id", valID);
                        dic.put("name", valName);
                        mSourceList.add(dic);
                    }

                    //筛选列表
                    ArrayList filteredList = new ArrayList();
                    for (Map<String, Object> map : (ArrayList<Map<String, Object>>)mSourceList) {
                        if (mSearchName == null || mSearchName.equals("")) {
                            filteredList.add(map);
                        } else {
                            String name = (String)map.get("name");
                            if (name == null || name.equals("")) {
                            } else {
                                if (name.indexOf(mSearchName) == -1) {
                                } else {
                                    filteredList.add(map);
                                }
                            }
                        }
                    }

                    // Attaching a new adapter over filteredList means afterTextChanged later
                    // clears and refills filteredList, never mSourceList.
                    mAdapter = new CustomAdapter(this, filteredList);
                    mListView.setAdapter(mAdapter);

                    //背景图
                    if (mAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            // 异常处理
            e.printStackTrace();
        }
    }

    //parserClass
    private void parserClass(String response){
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                //最外层data
                JSONArray jsonArray1 = jsonObject.getJSONArray("data");

                //第二层data
                if (jsonArray1.length() > 0) {
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);

                    //班级列表 自定义解析
                    List<Map<String, String>> sourceClass = new ArrayList<Map<String, String>>();
                    //第三层data - 自定义解析
                    JSONArray jsonArray2 = jsonObject1.getJSONArray("data");
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);

                        //字段解析 自定义解析
                        Map<String, String> dic = new HashMap<String, String>();
                        Iterator<String> iterator = jsonObject2.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            dic.put(key, GlobalCode.jsonGetString(jsonObject2, key, null));
                        }
                        sourceClass.add(dic);
                    }

                    //班级列表解析
                    mSourceList.clear();
                    Map<String, Object> dicAll = new HashMap<String, Object>();
                    dicAll.put("id", -1);
                    dicAll.put("name", "全部");
                    mSourceList.add(dicAll);
                    for (Map<String, String> map : sourceClass) {
                        // classId must parse as a decimal integer, as studentId does in
                        // parserStudent.
                        int valID = Integer.parseInt(map.get("classId"));
                        String valName = map.get("className");

                        Map<String, Object> dic = new HashMap<String, Object>();
                        dic.put("id", valID);
                        dic.put("name", valName);
                        mSourceList.add(dic);
                    }

                    //筛选列表
                    ArrayList filteredList = new ArrayList();
                    for (Map<String, Object> map : (ArrayList<Map<String, Object>>)mSourceList) {
                        if (mSearchName == null || mSearchName.equals("")) {
                            filteredList.add(map);
                        } else {
                            String name = (String)map.get("name");
                            if (name == null || name.equals("")) {
                            } else {
                                if (name.indexOf(mSearchName) == -1) {
                                } else {
                                    filteredList.add(map);
                                }
                            }
                        }
                    }

                    mAdapter = new CustomAdapter(this, filteredList);
                    mListView.setAdapter(mAdapter);

                    //背景图
                    if (mAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            // 异常处理
            e.printStackTrace();
        }
    }

    //item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading from the attached adapter's filtered list keeps the position in step with what
        // is shown; the Integer id unboxes to int, -1 for the "all" row.
        Map<String, Object> map = (Map<String, Object>)((CustomAdapter)parent.getAdapter()).mData.get(position);

        Intent intent = new Intent(this, ReRollCallFilterActivity.class);
        intent.putExtra("id", (int)map.get("id"));
        intent.putExtra("name", (String)map.get("name"));
        // The same intent is both set as the RESULT_OK result and launched with REORDER_TO_FRONT,
        // so an existing filter screen receives id and name as a new intent before this one
        // finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    //searchBar
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clears the adapter's current list and refills it from mSourceList using the same
        // substring rule as the parsers, with the live text as key; empty text restores every row
        // including "全部". The placeholder image is not updated here.
        mAdapter.mData.clear();
        String key = s.toString();
        for (Map<String, Object> map : (ArrayList<Map<String, Object>>)mSourceList) {
            if (key == null || key.equals("")){
                mAdapter.mData.add(map);
            }else{
                String name = (String)map.get("name");
                if (name == null || name.equals("")) {
                }else{
                    if (name.indexOf(key) == -1) {
                    }else{
                        mAdapter.mData.add(map);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //自定义适配器
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Holds the list passed in by reference, so whoever changes that list must call
         * notifyDataSetChanged, as afterTextChanged does.
         */
        public List mData = null;

        public CustomAdapter(Context context, List data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Map<String, Object> map = (Map<String, Object>)mData.get(i);
            // A recycled row is reused when given; there is only one row layout, so any
            // convertView fits.
            if(view == null){
                view = mInflater.inflate(R.layout.listview_rerollcall_search_row, viewGroup, false);
            }

            TextView aTextViewName = (TextView)view.findViewById(R.id.textView_name);

            aTextViewName.setText((String)map.get("name"));

            return view;
        }
    }
}
