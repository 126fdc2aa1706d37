/*
 * Fetches the signed-in teacher's profile when the screen opens and shows it as a read-only list.
 * onCreate adds a bottom spacer to the list, sends the request with the global token and teacher
 * ID, and shows the progress dialog. onStringFinishLoading closes the dialog and hands the reply
 * to parser. parser reads the first element of the data array and maps each field to display text,
 * using "--" for missing values. It then wraps the resulting header and row Cells in a new
 * CustomAdapter. A failed or malformed reply leaves the list empty.
 */
package calvivo.com.teacher.tab.me.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class MeTeacherActivity extends MyAppCompatActivity
{
    /**
     * One list entry: mType picks the row layout in CustomAdapter (0 for the header, 1 and 2 for
     * icon rows), and only the icon rows read mResID and mContent.
     */
    private class Cell
    {
        public int mResID;
        public String mTitle;
        public String mContent;
        public int mType;

        public Cell(int resID, String title, String content, int type)
        {
            mResID = resID;
            mTitle = title;
            mContent = content;
            mType = type;
        }

        /**
         * This is the header entry; mResID stays 0 and mContent stays null because the header
         * layout shows only the title.
         */
        public Cell(String title)
        {
            mTitle = title;
            mType = 0;
        }
    }

    /**
     * It adapts the Cell list to the ListView and picks one of three row layouts for each entry
     * from its mType.
     */
    private class CustomAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;
        public List<Cell> mData = null;

        public CustomAdapter(Context context, List<Cell> data)
        {
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * This override and isEnabled mark every row as disabled, so no row reacts to taps or
         * shows a selection highlight.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        /**
         * ListView uses getItemViewType as an index into its recycling pools, so every Cell's
         * mType must lie between 0 and 2.
         */
        public int getViewTypeCount()
        {
            return 3;
        }

        public int getCount()
        {
            return mData.size();
        }

        public Object getItem(int position)
        {
            return mData.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public int getItemViewType(int position)
        {
            return mData.get(position).mType;
        }

        /**
         * convertView is inflated only when null; a recycled view comes from the same type's pool,
         * so its layout already matches and only the texts and icon are refreshed.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Cell cell = (Cell) getItem(position);
            int type = getItemViewType(position);

            if (type == 0)
            {
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.listview_me_teacher_row1, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setText(cell.mTitle);
            }
            else if (type == 1)
            {
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.listview_me_teacher_row2, parent, false);
                }
                ImageView img_title = (ImageView) convertView.findViewById(R.id.img_title);
                TextView textView_title = (TextView) convertView.findViewById(R.id.textView_title);
                TextView textView_content = (TextView) convertView.findViewById(R.id.textView_content);

                img_title.setImageResource(cell.mResID);
                textView_title.setText(cell.mTitle);
                textView_content.setText(cell.mContent);
            }
            else if (type == 2)
            {
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.listview_me_teacher_row3, parent, false);
                }
                ImageView img_title = (ImageView) convertView.findViewById(R.id.img_title);
                TextView textView_title = (TextView) convertView.findViewById(R.id.textView_title);
                TextView textView_content = (TextView) convertView.findViewById(R.id.textView_content);

                img_title.setImageResource(cell.mResID);
                textView_title.setText(cell.mTitle);
                textView_content.setText(cell.mContent);
            }
            return convertView;
        }
    }

    private ListView mListView;
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_teacher);

        mNavigationBarLeft.setVisibility(View.VISIBLE);

        mNavigationBarTitle.setText("我的资料");

        mListView = (ListView) findViewById(R.id.listView);

        // A 16 dp blank footer leaves space below the last row; it is added before any adapter is
        // set, which older platform versions require for addFooterView.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(this, 16.0F));
        View v = new View(this);
        v.setLayoutParams(lp);
        mListView.addFooterView(v);

        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // 网络请求
        httpRequest(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        GlobalCode.print("MeTeacherActivity onCreate");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        GlobalCode.print("~ MeTeacherActivity onDestroy");

        mProgressDialog.dismiss();
    }

    @Override
    public void goBack()
    {
        Intent i = new Intent(MeTeacherActivity.this, TabbarActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }

    /**
     * It builds the query string from token and teacherId and hands the URL to the shared request
     * object, whose reply comes back in onStringFinishLoading.
     */
    private void httpRequest(String phone, String token, String teacherId)
    {
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        String url = "https://edu-portal.example/app/teacher/ajax/get?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequest.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String response)
    {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        parser(response);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        // A failed request only closes the dialog, so the list stays empty.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String response)
    {
        GlobalCode.print(response);
        try
        {
            // A null result from the shared parser ends the work here; otherwise data must be a
            // JSON array, and a missing or non-array value throws JSONException.
            JSONObject json = mJsonParser.error(response);
            if (json != null)
            {
                JSONArray array = json.getJSONArray("data");
                // An empty array leaves the list without an adapter, and with several elements
                // only the first one is read.
                if (array.length() > 0)
                {
                    JSONObject object = array.getJSONObject(0);

                    // getJSONObject throws if teacherInfo is absent, which skips the whole list
                    // rather than showing dashes.
                    JSONObject teacherInfo = object.getJSONObject("teacherInfo");

                    List<Cell> data = new ArrayList<Cell>();
                    data.add(new Cell("教师资料"));

                    String name = getString(teacherInfo, "name");
                    String sex = getString(teacherInfo, "sex");
                    String hiredate = getString(teacherInfo, "hiredate");

                    String username = name != null ? name : "--";
                    String sexStr = "--";
                    // Sex "0" shows 男, any other present value shows 女, and a missing or JSON-null
                    // value shows "--"; since getString converts numbers, a numeric 0 in the reply
                    // also maps to 男.
                    if (sex != null)
                    {
                        if (sex.equals("0"))
                            sexStr = "男";
                        else
                            sexStr = "女";
                    }

                    String hiredateStr = "--";
                    // The stored value is parsed with a date-time pattern and shown with the date
                    // part only.
                    if (hiredate != null)
                        hiredateStr = GlobalCode.formatDate(hiredate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

                    data.add(new Cell(R.mipmap.icon40, "教师姓名", username, 1));
                    data.add(new Cell(R.mipmap.icon41, "教师性别", sexStr, 1));
                    data.add(new Cell(R.mipmap.icon43, "入职日期", hiredateStr, 1));

                    String jobType = getString(teacherInfo, "jobType");

                    String jobTypeStr = "--";
                    // This uses the same mapping as sex: "0" gives 全职, any other present value
                    // gives 兼职, and an absent value gives "--".
                    if (jobType != null)
                    {
                        if (jobType.equals("0"))
                            jobTypeStr = "全职";
                        else
                            jobTypeStr = "兼职";
                    }
                    data.add(new Cell(R.mipmap.icon49, "工作性质", jobTypeStr, 1));

                    // A new adapter is built for each reply, so the list shows exactly the rows of
                    // the latest response.
                    CustomAdapter adapter = new CustomAdapter(MeTeacherActivity.this, data);
                    mListView.setAdapter(adapter);
                }
            }
        }
        catch (JSONException e)
        {
            // Any structural error in the reply is only printed, and the list keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    /**
     * It returns null for an absent key or a JSON null so callers can fall back to "--"; present
     * values go through JSONObject.getString, which turns numbers and booleans into text, so 0
     * becomes "0".
     */
    private String getString(JSONObject jsonObject, String key) throws JSONException
    {
        return jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.getString(key) : null;
    }
}
