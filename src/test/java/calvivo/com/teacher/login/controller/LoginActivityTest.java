/*
 * Covers the login screen. It checks phone, password, area code and network locally before
 * anything is sent, and covers the backend's answers to wrong passwords and the captcha it demands
 * after three. It also covers one school versus the school dialog, what a login saves, and the
 * update offer when the backend lists a newer version. tryLogin types both fields, clears the last
 * alert and drains, so each case reads only its own result.
 */
package calvivo.com.teacher.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.other.GlobalCode;
import code.common.view.MyAreaCodeDialog;
import standin.Admin;

public class LoginActivityTest extends AppDriver {

    @Test
    public void teacherOfTwoSchoolsLogsInPicksOneAndReachesTheTabs() {
        TabbarActivity tabs = loginToTabs();

        assertNotNull(GlobalCode.token);
        // The tab screen shows exactly the school and company that the chosen login stored in
        // GlobalCode.
        assertEquals(GlobalCode.schoolName, text(tabs, R.id.textView_school));
        assertEquals(GlobalCode.companyName, text(tabs, R.id.textView_company));
    }

    @Test
    public void theSchoolListClosesWhenTheScreenTurnsAndTheNextLoginShowsIt() {
        // The activity is built directly so that recreate can tear it down and rebuild it while
        // the school dialog is open.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        tryLogin(login.get(), PHONE, PASSWORD);
        login.recreate();
        drain();
        // After the rebuild the dialog is gone; a second login must show it again and still lead
        // to the tabs.
        assertNull(login.get().getSupportFragmentManager().findFragmentByTag("HomeSchoolDialog"));

        tryLogin(login.get(), PHONE, PASSWORD);
        pickInDialog(login.get(), "HomeSchoolDialog", 0);
        next(TabbarActivity.class);
    }

    @Test
    public void teacherOfOneSchoolGoesStraightToTheTabs() {
        LoginActivity login = (LoginActivity) launch();
        // This account has a single school, so no dialog is shown and login goes straight to the
        // tab screen.
        tryLogin(login, "13800000001", PASSWORD);
        TabbarActivity tabs = next(TabbarActivity.class);

        assertEquals("城东校区", text(tabs, R.id.textView_school));
        assertEquals("示例教育", text(tabs, R.id.textView_company));
        assertEquals("201", GlobalCode.teacherID);
        assertEquals("李强", GlobalCode.teacherName);
        assertEquals("0", GlobalCode.teacherSex);
        // The work-time string is kept exactly as the backend sends it.
        assertEquals("1,5 08:00:00 17:30:00|6,6 09:00:00 12:00:00", GlobalCode.schoolWorkTime);
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(GlobalCode.token, saved.getString("token", null));
        assertEquals("201", saved.getString("accountID", null));
        assertEquals("1", saved.getString("schoolID", null));
        // Token, ids and school count are also written to preferences, not only to GlobalCode.
        assertEquals(1, saved.getInt("schoolCount", 0));
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessage() {
        LoginActivity login = (LoginActivity) launch();
        tryLogin(login, PHONE, "abc99999");

        // The alert shows the backend's own message text.
        assertEquals("账号或密码错误", alert());
        // The failed attempt raises loginFailures to 1; the captcha row stays hidden after one
        // failure.
        assertEquals("1", Admin.call("get", "table", "account", "phone", PHONE, "field", "loginFailures"));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.relativeLayout3).getVisibility());
    }

    @Test
    public void clickLoginChecksEachFieldBeforeSending() {
        LoginActivity login = (LoginActivity) launch();
        // Each row is phone, password and expected alert, in the order the checks run: empty
        // phone, short phone, non-digit phone, empty password, short password, letters-only
        // password. The default area code requires 11 digits.
        String[][] cases = {
                {"", "", "请输入手机号码!"},
                {"1380000000", "", "电话长度不少于11位！"},
                {"1380000000a", "", "手机号码格式不对!"},
                {PHONE, "", "请输入密码!"},
                {PHONE, "abc1234", "密码长度不小于8位！"},
                {PHONE, "abcdefgh", "密码仅支持数字与字母组成!"}};
        for (String[] c : cases) {
            tryLogin(login, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], alert());
        }

        // Macau numbers have 8 digits at least
        login.click_areacode(null);
        drain();
        MyAreaCodeDialog areaCodes = (MyAreaCodeDialog) login.getSupportFragmentManager().findFragmentByTag("areaCodeDialog");
        NumberPicker picker = (NumberPicker) areaCodes.getDialog().findViewById(R.id.picker);
        picker.setValue(1);
        areaCodes.onValueChange(picker, 0, 1);
        areaCodes.getDialog().findViewById(R.id.btn_ok).performClick();
        drain();
        assertEquals("澳门 +853", text(login, R.id.textView_areacode));
        // Seven digits is one short of the eight that code requires.
        tryLogin(login, "6600123", PASSWORD);
        assertEquals("电话长度不少于8位！", alert());

        // An empty area code is refused before any length check.
        GlobalCode.areaCode = "";
        tryLogin(login, PHONE, PASSWORD);
        assertEquals("请选择手机区号!", alert());

        GlobalCode.areaCode = "86";
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login is stopped locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        tryLogin(login, PHONE, PASSWORD);
        assertEquals("请打开网络连接", alert());

        // No session row exists, so none of these cases reached the backend.
        assertEquals("", Admin.call("get", "table", "session"));
    }

    @Test
    public void afterThreeWrongPasswordsTheCaptchaIsAskedForAndChecked() {
        LoginActivity login = (LoginActivity) launch();
        // Three wrong passwords in a row make the backend demand a captcha, so the captcha row
        // becomes visible and an image is loaded.
        for (int i = 0; i < 3; i++) tryLogin(login, PHONE, "abc99999");
        assertEquals("密码错误次数过多，请输入验证码", alert());
        assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout3).getVisibility());
        assertNotNull(((ImageView) login.findViewById(R.id.img_code)).getDrawable());
        // Admin.captcha returns the code issued under the current GlobalCode.token, five
        // characters long.
        String captcha = Admin.captcha(GlobalCode.token);
        assertEquals(5, captcha.length());

        type(login, R.id.editText_code, "");
        tryLogin(login, PHONE, PASSWORD);
        assertEquals("请输入验证码!", alert());
        type(login, R.id.editText_code, "1234");
        tryLogin(login, PHONE, PASSWORD);
        assertEquals("验证码长度不小于5位！", alert());

        // The wrong code adds one to the first digit modulo 10 and keeps the rest, so 40718
        // becomes 50718 and 90718 becomes 00718.
        String wrong = (char) ('0' + (captcha.charAt(0) - '0' + 1) % 10) + captcha.substring(1);
        type(login, R.id.editText_code, wrong);
        tryLogin(login, PHONE, PASSWORD);
        assertEquals("验证码错误", alert());

        // a tap on the image loads another one
        captcha = Admin.captcha(GlobalCode.token);
        // Tapping the image asks for a new captcha, so the stored one changes.
        click(login, R.id.img_code);
        assertNotEquals(captcha, Admin.captcha(GlobalCode.token));

        // The current captcha plus the right password succeeds and opens the school dialog.
        type(login, R.id.editText_code, Admin.captcha(GlobalCode.token));
        tryLogin(login, PHONE, PASSWORD);
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("HomeSchoolDialog"));
    }

    @Test
    public void newerVersionIsDownloadedFromTheStandInAndHandedToTheInstaller() throws Exception {
        // Raising versionNum with downloadType 1 makes the app offer the update and fetch the file
        // itself instead of opening a browser.
        Admin.call("set", "table", "app", "id", "1", "versionNum", "45", "downloadType", "1");
        LoginActivity login = (LoginActivity) launch();
        tryLogin(login, PHONE, PASSWORD);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件有新版本下载", shadowOf(offer).getTitle().toString());
        // The alert message is the version notes from the app row.
        assertEquals("1. 修复已知问题\n2. 优化课程表显示", alert());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        // The install intent views the downloaded package as an APK through the app's file
        // provider.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("calvivo.com.teacher.fileprovider", install.getData().getAuthority());
        // The cached file is the zip the backend served, whose single entry names version 45.
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(new File(login.getCacheDir(), "update.apk")))) {
            assertEquals("version.txt", apk.getNextEntry().getName());
            assertEquals("versionNum=45\n", new String(apk.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void optionalUpdateCanBeSkippedAForcedOneOnlyDownloads() {
        Admin.call("set", "table", "app", "id", "1", "versionNum", "45");
        LoginActivity login = (LoginActivity) launch();
        tryLogin(login, PHONE, PASSWORD);
        // The negative button skips an optional update, and login carries on to the school dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("HomeSchoolDialog"));

        // next start, with the saved token: a forced update has no "取消"; the browser gets the url
        Admin.call("set", "table", "app", "id", "1", "forceUpdate", "1");
        // The login above saved a token, so this start goes through automatic login, which shows
        // the update offer too.
        assertTrue(launch() instanceof AutoLoginActivity);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the negative button, leaving no way past the offer.
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        // Without downloadType 1, the positive button opens the download address in a browser
        // instead.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://web.teachapp.example/download/teacher.apk", browser.getDataString());
    }

    private void tryLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.editText_user, phone);
        type(login, R.id.editText_password, password);
        // Reset before clicking so alert() returns null when this attempt raises nothing, rather
        // than an earlier message.
        ShadowAlertDialog.reset();
        login.click_login(null);
        drain();
    }

}
