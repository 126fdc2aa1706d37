/*
 * Shows the teacher's account tab. Three buttons open the profile, school and password screens,
 * and a fourth logs out. Logout goes through a Handler: the click shows a progress dialog and
 * posts message 2, whose handler sends the logout request with the global token. In the parsed
 * reply, an error of 0 sends the user to login, and any other value shows the server's msg in an
 * alert.
 */
package calvivo.com.teacher.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.me.controller.MeSchoolActivity;
import calvivo.com.teacher.tab.me.controller.MeSetPwdActivity;
import calvivo.com.teacher.tab.me.controller.MeTeacherActivity;

public class MeFragment extends MyFragment implements View.OnClickListener, Handler.Callback {
    private View mView;
    private Button mBtnMyInfo;
    private Button mBtnSchoolInfo;
    private Button mBtnPassword;
    private Button mBtnLogout;
    private MyHttpRequest mHttpRequestLogout;
    private ProgressDialog mProgressDialog = null;
    /**
     * Built with this fragment as its callback, so every message sent to it is handled in
     * handleMessage.
     */
    private Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtnMyInfo = mView.findViewById(R.id.btn_my_info);
        mBtnSchoolInfo = mView.findViewById(R.id.btn_school_info);
        mBtnPassword = mView.findViewById(R.id.btn_pwd);
        mBtnLogout = mView.findViewById(R.id.buttonLogout);
        mBtnMyInfo.setOnClickListener(this);
        mBtnSchoolInfo.setOnClickListener(this);
        mBtnPassword.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);

        // The request reports back to this fragment through onStringFinishLoading and
        // onStringFailWithError.
        mHttpRequestLogout = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());
        mHandler = new Handler(this);
        GlobalCode.print("MeFragment onActivityCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
        mHttpRequestLogout.requestCancel();
        GlobalCode.print("~ MeFragment onDestroy");
    }

    // onClick
    @Override
    public void onClick(View v) {
        if(v.equals(mBtnMyInfo)){
            Intent intent = null;
            intent = new Intent(getContext(), MeTeacherActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if(v.equals(mBtnSchoolInfo)){
            Intent intent = null;
            intent = new Intent(getActivity(), MeSchoolActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if(v.equals(mBtnPassword)){
            Intent intent = null;
            intent = new Intent(getContext(), MeSetPwdActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if(v.equals(mBtnLogout)){
            // The dialog stays up until a request callback or handler case 3 closes it.
            mProgressDialog.setMessage("注销中...");
            mProgressDialog.show();
            mCheckLogoutCount = 5;
            this.logout();
        }
    }

    // Handler.Callback
    private int mCheckLogoutCount = 0;
    @Override
    public boolean handleMessage(Message msg) {
        // Case 1 re-enters logout, case 2 sends the request, and case 3 closes the dialog and
        // shows a network alert. Returning false leaves the message unconsumed, so the Handler's
        // own handleMessage also runs.
        switch (msg.what) {
            case 1:
                this.logout();
                break;
            case 2:
                mHttpRequestLogout.requestString("https://web.campus-app.example/app/ajax/logout",GlobalCode.token);
                break;
            case 3:
                mProgressDialog.cancel();
                mProgressDialog.hide();
                GlobalCode.alert(getActivity(), "提示", "网络不稳定，请稍后重试！");
                break;
        }
        return false;
    }

    private void logout(){
        // Posts message 2 instead of requesting directly, so the request is sent in a later turn
        // of the handler's looper.
        mHandler.sendEmptyMessage(2);
    }

    // Http request callback
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        // Compared by identity, since the logout request is the only one this fragment owns.
        if (request == mHttpRequestLogout) {
            this.parser(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }
    
    // 解析注销json
    private void parser(String response){
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws JSONException when the field is missing or not numeric. That lands in
            // the catch, which shows the generic network alert.
            int errCode = json.getInt("error");
            if (errCode == 0) {
                mJsonParser.gotoLogin();
            } else {
                GlobalCode.alert(getActivity(), "提示", json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GlobalCode.alert(getActivity(), "提示", "网络不稳定，请稍后重试！");
        }
    }
    
}
