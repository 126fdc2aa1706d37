package code.common.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.enter.controller.NoDataActivity;
import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.controller.HomeSchoolCallBack;
import calvivo.com.teacher.tab.home.controller.HomeSchoolDialog;

/**
 * Checks the server's reply envelope {"error":int,"msg":string,"data":[...]} and moves between the
 * login, school and home screens.
 */
public class MyJsonParser implements HomeSchoolCallBack {

    private static final int kERROR_OK = 0;
    private static final int kERROR_TOKEN = 10001;       // 登录失效
    private static final int kERROR_CONFLICT = 11001;    // 冲突，调用者询问后重发

    private Activity mActivity;
    private HomeSchoolDialog mHomeSchoolDialog;
    private List mSchoolList;

    //***************** + init +
    public MyJsonParser(Activity activity) {
        mActivity = activity;
    }

    public void free() {
        if (mHomeSchoolDialog != null) {
            mHomeSchoolDialog.setCallBack(null);
            mHomeSchoolDialog = null;
        }
        mSchoolList = null;
        mActivity = null;
    }
    //***************** - init -


    //***************** + parser +
    /**
     * Returns the reply for error 0 (and 11001, which the callers ask about), null otherwise.
     * Unparsable text throws JSONException.
     */
    public JSONObject error(String json) throws JSONException {
        if (json == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        if (error == kERROR_OK || error == kERROR_CONFLICT) {
            return jsonObject;
        }

        String msg = GlobalCode.jsonGetString(jsonObject, "msg", "");
        if (error == kERROR_TOKEN) {
            if (mActivity != null && msg.length() > 0) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
            gotoLoginWithError();
        } else if (mActivity != null && !mActivity.isFinishing() && msg.length() > 0) {
            GlobalCode.alert(mActivity, "提示", msg);
        }
        return null;
    }
    //***************** - parser -


    //***************** + goto +
    public void gotoHome(Map schoolEntry) {
        if (mActivity == null) {
            return;
        }

        GlobalCode.teacherID = (String) schoolEntry.get("teacherId");
        GlobalCode.teacherName = (String) schoolEntry.get("teacherName");
        GlobalCode.teacherSex = (String) schoolEntry.get("sex");
        GlobalCode.companyName = (String) schoolEntry.get("companyName");
        GlobalCode.schoolName = (String) schoolEntry.get("schoolName");
        GlobalCode.schoolID = (String) schoolEntry.get("schoolId");
        GlobalCode.schoolWorkTime = (String) schoolEntry.get("schoolWorkTime");
        GlobalCode.saveAccount(mActivity);

        start(TabbarActivity.class);
    }

    public void gotoEnter(List schoolEntries) {
        if (!(mActivity instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity activity = (FragmentActivity) mActivity;
        if (activity.getSupportFragmentManager().findFragmentByTag("HomeSchoolDialog") == null) {
            mSchoolList = schoolEntries;
            mHomeSchoolDialog = new HomeSchoolDialog();
            mHomeSchoolDialog.setList(schoolEntries);
            mHomeSchoolDialog.setCallBack(this);
            // A school must be picked to go on
            mHomeSchoolDialog.setCancelable(false);
            mHomeSchoolDialog.show(activity.getSupportFragmentManager(), "HomeSchoolDialog");
        }
    }

    @Override
    public void onHomeSchoolClickItem(HomeSchoolDialog dialog, int position) {
        if (mSchoolList != null && position < mSchoolList.size()) {
            dialog.dismiss();
            gotoHome((Map) mSchoolList.get(position));
        }
    }

    public void gotoNoData() {
        start(NoDataActivity.class);
    }

    /**
     * Logout: the session and the chosen school are dropped; area code and phone stay for the
     * login form.
     */
    public void gotoLogin() {
        GlobalCode.token = null;
        GlobalCode.setTeacherNull();
        GlobalCode.setSchoolNull();
        GlobalCode.companyName = null;
        if (mActivity != null) {
            GlobalCode.saveAccount(mActivity);
        }

        start(LoginActivity.class);
    }

    /**
     * The saved session was refused (or is over): only the token is dropped, so the next start
     * asks for the password.
     */
    public void gotoLoginWithError() {
        GlobalCode.token = null;
        if (mActivity != null) {
            GlobalCode.saveAccount(mActivity);
        }

        start(LoginActivity.class);
    }

    /**
     * The login request got no answer: a fresh login screen without the half-opened session; the
     * saved account stays.
     */
    public void gotoLoginWithNetworkError() {
        GlobalCode.token = null;

        start(LoginActivity.class);
    }

    /**
     * The schools the teacher can switch to: every entry except the current teacher/school pair.
     */
    public List filterSchoolList(List entries, String teacherID, String schoolID) {
        List list = new ArrayList();
        if (entries == null) {
            return list;
        }

        for (Object o : entries) {
            Map map = (Map) o;
            String tid = (String) map.get("teacherId");
            String sid = (String) map.get("schoolId");
            if (tid != null && sid != null && tid.equals(teacherID) && sid.equals(schoolID)) {
                continue;
            }
            list.add(map);
        }
        return list;
    }
    //***************** - goto -


    //***************** + other +
    private void start(Class<?> cls) {
        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
        mActivity.finish();
    }
    //***************** - other -

}
