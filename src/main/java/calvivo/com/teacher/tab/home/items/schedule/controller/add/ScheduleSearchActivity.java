/*
 * Lets the user narrow a list of name/id maps by typing or tapping and returns the chosen name and
 * id to the transfer selection screen. The caller passes a title, the list, an initial name and a
 * type. The same substring filter runs at start, after each edit and after a tap. It refills the
 * adapter's data and records the id of the row whose name equals the search text, or -1. The right
 * navigation button sends that name and id back with RESULT_OK.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.view.SearchAdapter;

public class ScheduleSearchActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener, TextWatcher {
    private SearchAdapter mSearchAdapter;
    private EditText mEditText_search;
    private ListView mListView;
    private String mTitle;
    /**
     * The full list from the caller, where each element must be a Map with a String "name" and an
     * Integer "id". The filters read it and never change it.
     */
    private ArrayList mSourceList;
    private String mName;
    private int mType;

    /**
     * The current search text, and the id of the row whose name equals it exactly, or -1 when no
     * row does.
     */
    private String mSearchName;
    private int mSearchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);

        mTitle = getIntent().getStringExtra("title");
        mSourceList = (ArrayList) getIntent().getSerializableExtra("searchList");
        mName = getIntent().getStringExtra("searchName");
        mType = getIntent().getIntExtra("searchType", 0);

        mSearchName = mName;

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText(mTitle);
        setNavigationBarColor(Color.parseColor("#ff52af00"));

        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.determine_icon_n);

        mListView = (ListView) findViewById(R.id.listView);
        mEditText_search = (EditText) findViewById(R.id.editText_search);

        mEditText_search.setText(mSearchName);
        if (mSearchName != null)
            mEditText_search.setSelection(mSearchName.length());
        mEditText_search.setFocusable(true);
        mEditText_search.setFocusableInTouchMode(true);
        mEditText_search.requestFocus();

        // An empty or null search keeps every row; otherwise only rows whose name contains the
        // text are kept. With "Room A" and "Room AB", the text "Room A" shows both and records the
        // id of "Room A". When several names match exactly, the last one wins.
        mSearchId = -1;
        List searchList = new ArrayList();
        for (Object obj: mSourceList) {
            Map map = (Map)obj;
            if (mSearchName != null && !mSearchName.equals("")) {
                String name = (String)map.get("name");
                if (name != null && !name.equals("")) {
                    if (name.indexOf(mSearchName) != -1) {
                        searchList.add(map);
                        if (name.equals(mSearchName))
                            mSearchId = (Integer)map.get("id");
                    }
                }
            } else {
                searchList.add(map);
            }
        }

        mSearchAdapter = new SearchAdapter(this, searchList);
        mListView.setAdapter(mSearchAdapter);

        mEditText_search.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves with RESULT_CANCELED and brings the existing transfer screen forward without any
     * search extras.
     */
    public void goBack() {
        super.goBack();

        Intent intent = new Intent(this, ScheduleSelectTransferActivity.class);
        setResult(RESULT_CANCELED);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the search text and id both as the result and as extras of a reordered start of the
     * transfer screen; the id is -1 unless the text matched a name exactly.
     */
    public void navigationBarRight()
    {
        Intent intent = new Intent(this, ScheduleSelectTransferActivity.class);
        intent.putExtra("searchId", mSearchId);
        intent.putExtra("searchName", mSearchName);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after each edit, including the setText in onItemClick, and filters in place into the
     * adapter's own list before redrawing.
     */
    public void afterTextChanged(Editable editable) {
        mSearchAdapter.mData.clear();

        mSearchName = editable.toString();
        mSearchId = -1;

        for (Object obj: mSourceList) {
            Map map = (Map)obj;
            if (mSearchName != null && !mSearchName.equals("")) {
                String name = (String)map.get("name");
                if (name != null && !name.equals("")) {
                    if (name.indexOf(mSearchName) != -1) {
                        mSearchAdapter.mData.add(map);
                        if (name.equals(mSearchName))
                            mSearchId = (Integer)map.get("id");
                    }
                }
            } else {
                mSearchAdapter.mData.add(map);
            }
        }

        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * A tap makes the tapped name the search text, so the list narrows to rows containing that
     * name and its id is recorded.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchAdapter adapter = (SearchAdapter)parent.getAdapter();
        Map map = (Map)adapter.mData.get(position);

        mSearchAdapter.mData.clear();

        mSearchName = (String) map.get("name");
        mSearchId = -1;

        for (Object obj: mSourceList) {
            Map map1 = (Map)obj;
            if (mSearchName != null && !mSearchName.equals("")) {
                String name = (String)map1.get("name");
                if (name != null && !name.equals("")) {
                    if (name.indexOf(mSearchName) != -1) {
                        mSearchAdapter.mData.add(map1);
                        if (name.equals(mSearchName))
                            mSearchId = (Integer)map1.get("id");
                    }
                }
            } else {
                mSearchAdapter.mData.add(map1);
            }
        }

        // setText also fires afterTextChanged, which repeats the same filter on the same text; the
        // cursor is then placed at the end.
        mEditText_search.setText(mSearchName);
        mEditText_search.setSelection(mSearchName.length());

        mSearchAdapter.notifyDataSetChanged();
    }
}
