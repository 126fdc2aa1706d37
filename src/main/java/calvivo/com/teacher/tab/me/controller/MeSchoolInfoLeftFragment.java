/*
 * Campus summary tab. It shows the campus name from the activity's intent at once, then requests
 * the campus record with the token, the teacher ID and the intent's id. onActivityCreated creates
 * the request and the progress dialog, then starts the request itself. The reply fills name,
 * address and working times from the first record of data. onDestroy cancels the request and
 * dismisses the dialog only when onActivityCreated has run.
 */
package calvivo.com.teacher.tab.me.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;

/**
 * "简介" tab: name, address and working time of the campus passed as extras "id"/"name".
 */
public class MeSchoolInfoLeftFragment extends MyFragment {
    /**
     * Kept from onCreateView so onActivityCreated can look up the text views.
     */
    private View mView;
    private TextView mTextView_name;
    private TextView mTextView_address;
    private TextView mTextView_time;
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    //***************** + init +
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me_school_info_left, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTextView_name = mView.findViewById(R.id.textView_name);
        mTextView_address = mView.findViewById(R.id.textView_address);
        mTextView_time = mView.findViewById(R.id.textView_time);
        // Shown before the request returns. A successful reply replaces it with the server's name,
        // or with -- when that field is absent.
        mTextView_name.setText(getActivity().getIntent().getStringExtra("name"));

        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());

        // The first tab is selected before the activity listens, so it loads itself
        this.httpRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mHttpRequest is set in onActivityCreated, so this guard skips cleanup when the fragment
        // is destroyed before that step.
        if (mHttpRequest != null) {
            mHttpRequest.requestCancel();
            mProgressDialog.dismiss();
        }
    }
    //***************** - init -


    //***************** + api +
    public void httpRequest() {
        // Uses mHttpRequest and mProgressDialog from onActivityCreated, so it must not run before
        // that step.
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        params.add(new MyHttpParameters("token", GlobalCode.token));
        params.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        params.add(new MyHttpParameters("id", getActivity().getIntent().getStringExtra("id")));
        mHttpRequest.requestString("https://api.app-server.example/app/teacher/companyschool/ajax/get?" + MyHttpParameters.parameterstoString(params));
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }
    //***************** - api -


    //***************** + callback +
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // The dialog closes before parsing, so a parse failure cannot leave it on screen.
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
            // Only a non-null result from mJsonParser.error is read. Otherwise the views keep what
            // they show.
            JSONObject json = mJsonParser.error(string);
            if (json != null) {
                JSONArray datas = json.getJSONArray("data");
                // Only the first record is used. An empty array leaves the views as they were,
                // with the intent's name.
                if (datas.length() > 0) {
                    JSONObject data = datas.getJSONObject(0);
                    // A missing field shows -- instead.
                    mTextView_name.setText(GlobalCode.jsonGetString(data, "name", "--"));
                    mTextView_address.setText(GlobalCode.jsonGetString(data, "address", "--"));
                    // e.g. "1,5 08:00:00 17:30:00|6,6 09:00:00 12:00:00", one period a line
                    mTextView_time.setText(GlobalCode.jsonGetString(data, "workTime", "--").replace("|", "\n"));
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged.
            e.printStackTrace();
        }
    }
    //***************** - parser -
}
