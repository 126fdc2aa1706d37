/*
 * Campus courses tab: httpRequest asks for the course list of the campus whose id the activity's
 * intent carries, and the reply becomes a plain list of course names. onActivityCreated only
 * creates the request and the dialog. Unlike the summary tab, this fragment never starts its own
 * request, so the list stays empty until httpRequest is called.
 */
package calvivo.com.teacher.tab.me.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.Connection;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;

/**
 * "课程" tab: the courses of the campus passed as extra "id", one row per course level.
 */
public class MeSchoolInfoRightFragment extends MyFragment {
    private View mView;
    private ListView mListView;
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    //***************** + init +
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me_school_info_right, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = mView.findViewById(R.id.listView);
        mHttpRequest = new MyHttpRequest(this);
        // Both must exist before httpRequest runs, since it uses them directly.
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips cleanup when onActivityCreated never ran and the request was never created.
        if (mHttpRequest != null) {
            mHttpRequest.requestCancel();
            mProgressDialog.dismiss();
        }
    }
    //***************** - init -


    //***************** + api +
    public void httpRequest() {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        params.add(new MyHttpParameters("token", GlobalCode.token));
        params.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        // The same intent extra is sent here as schoolId, while the summary tab sends it as id.
        params.add(new MyHttpParameters("schoolId", getActivity().getIntent().getStringExtra("id")));
        mHttpRequest.requestString(Connection.kURL_SUBJECT_LIST + MyHttpParameters.parameterstoString(params));
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }
    //***************** - api -


    //***************** + callback +
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // The dialog closes before parsing, so a parse error leaves no dialog behind.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        this.parser(string);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }
    //***************** - callback -


    //***************** + parser +
    private void parser(String string) {
        try {
            JSONObject json = mJsonParser.error(string);
            if (json != null) {
                JSONArray datas = json.getJSONArray("data");
                // Rebuilt on every reply, so a repeated request replaces the list rather than
                // appending to it.
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.getJSONObject(i);
                    // getString throws when subjectName is missing; that stops the loop and leaves
                    // the old adapter in place.
                    String name = data.getString("subjectName");
                    String level = GlobalCode.jsonGetString(data, "subjectLevelName", null);
                    // With a level, name Piano and level Grade 2 become Piano(Grade 2). Without a
                    // level, the name stands alone.
                    list.add(level != null ? name + "(" + level + ")" : name);
                }
                // Each string is placed into the textView of the row layout.
                mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.listview_me_school_row3, R.id.textView, list));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //***************** - parser -
}
