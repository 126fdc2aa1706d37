package code.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Account {
    /** 账号所在地区 */
    public String
            areaCode = null;
    /** 用户名 */
    public String
            username = null;
    /** 用户token */
    public String
            token = null;
    /** 教务accountID */
    public String
            accountID = null;
    /** 默认登录学校ID */
    public String
            schoolID = null;
    /** 登录学校数量 */
    public int
            schoolCount = 0;
    /** 作业草稿 */
    public String
            homeworkDraft = null;

    // API (static)

    /** 从SharedPreferences中读取，返回Account对象 */
    public static Account read(Context context) {
        // Missing keys come back as null strings and schoolCount 0. On a fresh install every field
        // of the result is null.
        Account _t = new Account();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        _t.areaCode = sharedPreferences.getString("areaCode", null);
        _t.username = sharedPreferences.getString("username", null);
        _t.token = sharedPreferences.getString("token", null);
        _t.accountID = sharedPreferences.getString("accountID", null);
        _t.schoolID = sharedPreferences.getString("schoolID", null);
        _t.schoolCount = sharedPreferences.getInt("schoolCount", 0);
        _t.homeworkDraft = sharedPreferences.getString("homeworkDraft", null);
        return _t;
    }

    /** 将Account对象内容写入SharedPreferences */
    public static void write(Context context, Account _t) {
        // All fields are saved in one editor. They are either all stored together or none are.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("areaCode", _t.areaCode);
        editor.putString("username", _t.username);
        editor.putString("token", _t.token);
        editor.putString("accountID", _t.accountID);
        editor.putString("schoolID", _t.schoolID);
        editor.putInt("schoolCount", _t.schoolCount);
        editor.putString("homeworkDraft", _t.homeworkDraft);
        editor.commit();
    }

}
