/*
 * Saves the signed-in user's account fields in the app's default SharedPreferences and loads them
 * back. read builds a new Account from stored keys, and write stores every field of a given
 * Account under the matching key.
 */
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
        // A missing key falls back to null for the strings and 0 for schoolCount, so on a fresh
        // install the result matches a newly constructed Account.
        Account account = new Account();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        account.areaCode = sharedPreferences.getString("areaCode", null);
        account.username = sharedPreferences.getString("username", null);
        account.token = sharedPreferences.getString("token", null);
        account.accountID = sharedPreferences.getString("accountID", null);
        account.schoolID = sharedPreferences.getString("schoolID", null);
        account.schoolCount = sharedPreferences.getInt("schoolCount", 0);
        account.homeworkDraft = sharedPreferences.getString("homeworkDraft", null);
        return account;
    }

    /** 将Account对象内容写入SharedPreferences */
    public static void write(Context context, Account account) {
        // All seven fields are staged on one editor and saved together by a single commit, so a
        // read cannot see some fields updated and others not.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Under SharedPreferences.Editor, putting a null string removes the key, and read then
        // returns null for it again, so null fields survive a write and read round trip.
        editor.putString("areaCode", account.areaCode);
        editor.putString("username", account.username);
        editor.putString("token", account.token);
        editor.putString("accountID", account.accountID);
        editor.putString("schoolID", account.schoolID);
        editor.putInt("schoolCount", account.schoolCount);
        editor.putString("homeworkDraft", account.homeworkDraft);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. That result is discarded here.
        editor.commit();
    }

}
