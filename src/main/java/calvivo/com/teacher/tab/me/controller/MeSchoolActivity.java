/*
 * Shows the teacher's organisation screen: onCreate sends one request built from the global token
 * and teacher id, and the string response is parsed into Cell rows shown through CustomAdapter.
 * The rows are the company entry, a header, the schools whose join flag is "1", a second header,
 * then the schools whose flag is "0". Only school rows are enabled, and tapping one opens
 * MeSchoolInfoActivity with that school's id and name as extras. Going back brings TabbarActivity
 * to the front and finishes this screen.
 */
package calvivo.com.teacher.tab.me.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;

public class MeSchoolActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ProgressDialog mProgressDialog;
    private MyHttpRequest mHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_school);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("机构资料");
        super.setNavigationBarDrawable(R.mipmap.top_1);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // The request is sent before the loading dialog is shown; both response callbacks close
        // the dialog again.
        this.httpRequest(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
        GlobalCode.print("MeSchoolActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ MeSchoolActivity onDestroy");
        // Clears the action bar background and dismisses the progress dialog in case no response
        // arrived before the screen closed.
        getSupportActionBar().setBackgroundDrawable(null);
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing TabbarActivity in the task forward
        // instead of stacking a new one; finish() then removes this screen.
        Intent intent = new Intent(this, TabbarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only type 2 rows are enabled, so position refers to a school cell whose mText holds the
        // school id; that id is passed as a String extra under "id".
        CustomAdapter customAdapter = (CustomAdapter) parent.getAdapter();
        Cell cell = customAdapter.mData.get(position);
        Intent intent = new Intent(this, MeSchoolInfoActivity.class);
        intent.putExtra("id", cell.mText);
        intent.putExtra("name", cell.mTitle);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * One list row: mType 0 is the company row with a title and introduction text, 1 is a section
     * header with only a title, and 2 is a school with its name in mTitle and its id in mText.
     */
    private class Cell {
        public String mTitle;
        public String mText;
        public int mType;

        /**
         * Header constructor; mText stays null.
         */
        public Cell(String text) {
            this.mTitle = text;
            this.mType = 1;
        }

        public Cell(String title, String text, int type) {
            this.mTitle = title;
            this.mText = text;
            this.mType = type;
        }

    }

    /**
     * Adapter over Cell rows with three view types matching Cell.mType. Each type inflates its own
     * layout, and the list hands back recycled views only between rows of the same type.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        public List<Cell> mData = null;

        public CustomAdapter(Context context, List<Cell> data) {
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mData.get(position);
        }

        /**
         * Headers and the company row return false, so the ListView neither highlights them nor
         * reports clicks on them.
         */
        public boolean isEnabled(int position) {
            Cell cell = this.mData.get(position);
            return cell.mType == 2;
        }

        public int getItemViewType(int position) {
            Cell cell = this.mData.get(position);
            return cell.mType;
        }

        /**
         * Must cover every mType value in use, 0 through 2, because getItemViewType returns mType
         * directly.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Cell cell = (Cell) this.getItem(position);
            int type = getItemViewType(position);
            if (type == 0) {
                if (view == null) {
                    view = mInflater.inflate(R.layout.listview_me_school_row1, parent, false);
                }
                TextView titleView = (TextView) view.findViewById(R.id.textView_companyName);
                TextView textView = (TextView) view.findViewById(R.id.textView_info);
                titleView.setText(cell.mTitle);
                textView.setText(cell.mText);
            } else if (type == 1) {
                if (view == null) {
                    view = mInflater.inflate(R.layout.listview_me_school_row2, parent, false);
                }
                TextView titleView = (TextView) view.findViewById(R.id.textView);
                titleView.setText(cell.mTitle);
            } else if (type == 2) {
                if (view == null) {
                    view = mInflater.inflate(R.layout.listview_me_school_row3, parent, false);
                }
                TextView titleView = (TextView) view.findViewById(R.id.textView);
                titleView.setText(cell.mTitle);
            }
            return view;
        }
    }

    /**
     * Appends the token and teacherId parameters to the endpoint and starts the request; the
     * result arrives through onStringFinishLoading or onStringFailWithError.
     */
    private void httpRequest(String username, String password, String teacherID){
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        MyHttpParameters param = new MyHttpParameters("token", password);
        params.add(param);
        param = new MyHttpParameters("teacherId", teacherID);
        params.add(param);
        String url = "https://web.edu-platform.example/app/teacher/company/ajax/get?";
        url += MyHttpParameters.parameterstoString(params);
        mHttpRequest.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // Closes the loading dialog first, so it is gone even when parsing finds nothing to show.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        this.parser(string);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // On failure only the dialog is closed; the list gets no adapter and stays empty.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }
    /**
     * Builds the rows from the first element of "data" and installs a new adapter only after the
     * whole list is built. A missing "data", "companySchools", "join", "schoolId" or "schoolName"
     * key throws JSONException, which is logged and leaves the list as it was. An empty "data"
     * array also changes nothing.
     */
    private void parser(String text){
        GlobalCode.print(text);
        try {
            // A null result from mJsonParser.error skips all list building.
            JSONObject json = mJsonParser.error(text);
            if (json != null){
                JSONArray datas = json.getJSONArray("data");
                if (datas.length() > 0){
                    JSONObject data = datas.getJSONObject(0);
                    List<Cell> list = new ArrayList<Cell>();
                    String companyName = getString(data, "companyName");
                    String companyIntroduction = getString(data, "companyIntroduction");
                    // Absent or JSON-null company fields become empty strings, so the first row
                    // shows blank text.
                    companyName = companyName != null ? companyName.toString() : "";
                    companyIntroduction = companyIntroduction != null ? companyIntroduction.toString() : "";
                    Cell cell = new Cell(companyName, companyIntroduction, 0);
                    list.add(cell);

                    cell = new Cell("你的校区");
                    list.add(cell);
                    JSONArray companySchools = data.getJSONArray("companySchools");
                    // The schools array is walked twice, so joined schools (join "1") go under the
                    // first header and the rest (join "0") under the second; any other join value
                    // is left out. Example: [{join "0", A}, {join "1", B}] gives company, header,
                    // B, header, A.
                    for (int i = 0; i < companySchools.length(); i++) {
                        JSONObject object = companySchools.getJSONObject(i);
                        String join = object.getString("join");
                        if (join.equals("1")) {
                            String schoolId = object.getString("schoolId");
                            String schoolName = object.getString("schoolName");
                            cell = new Cell(schoolName, schoolId, 2);
                            list.add(cell);
                        }
                    }
                    cell = new Cell("其它校区");
                    list.add(cell);
                    for (int i = 0; i < companySchools.length(); i++) {
                        JSONObject object = companySchools.getJSONObject(i);
                        String join = object.getString("join");
                        if (join.equals("0")) {
                            String schoolId = object.getString("schoolId");
                            String schoolName = object.getString("schoolName");
                            cell = new Cell(schoolName, schoolId, 2);
                            list.add(cell);
                        }
                    }
                    CustomAdapter customAdapter = new CustomAdapter(this, list);
                    mListView.setAdapter(customAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when the key is absent or holds JSON null; otherwise it returns the value as a
     * string.
     */
    private String getString(JSONObject object, String name) throws JSONException {
        String string = null;
        if (object.has(name) && object.isNull(name) == false){
            string = object.getString(name);
        }
        return string;
    }
}
