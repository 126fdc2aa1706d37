/*
 * Tests changing the password from the Me tab. A valid change shows a success toast, stores the
 * new password for account 1 in Admin and leads to the tabs. A fresh login then fails with the old
 * password and succeeds with the new one once the first school in HomeSchoolDialog is picked. The
 * second test runs a table of bad inputs through one screen, each expecting its own alert, and
 * Admin still holds the old password at the end.
 */
package calvivo.com.teacher.tab.me.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.TabsDriver;
import standin.Admin;

public class MeSetPwdActivityTest extends TabsDriver {

    /**
     * Eight letters and digits, so it passes the length and character checks the second test
     * exercises.
     */
    private static final String NEW_PASSWORD = "xyz98765";

    @Test
    public void teacherChangesThePasswordAndOnlyTheNewOneLogsIn() {
        MeSetPwdActivity pwd = open();
        submit(pwd, PASSWORD, NEW_PASSWORD, NEW_PASSWORD);

        assertEquals("修改密码成功!", toast());
        assertEquals(NEW_PASSWORD, Admin.call("get", "table", "account", "id", "1", "field", "password"));
        assertNotNull(next(TabbarActivity.class));

        // A new login screen is started directly, not by logging out.
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.editText_user, PHONE);
        type(login, R.id.editText_password, PASSWORD);
        login.click_login(null);
        drain();
        // The old password is now refused.
        assertEquals("账号或密码错误", alert());

        type(login, R.id.editText_password, NEW_PASSWORD);
        login.click_login(null);
        drain();
        // After the new password, a school dialog appears and its first entry is picked before the
        // tabs open.
        pickInDialog(login, "HomeSchoolDialog", 0);
        assertNotNull(next(TabbarActivity.class));
    }

    @Test
    public void eachCheckStopsWithItsMessageAndAWrongOldPasswordChangesNothing() {
        MeSetPwdActivity pwd = open();
        // Each case is old, new and repeat passwords plus the expected alert. The cases run in
        // order on the same screen, and each breaks a rule, the last one only by a wrong old
        // password.
        String[][] cases = {
                {"", NEW_PASSWORD, NEW_PASSWORD, "请输入密码！"},
                {"abc123", NEW_PASSWORD, NEW_PASSWORD, "密码长度不小于8位！"},
                {PASSWORD, "", NEW_PASSWORD, "请输入新密码！"},
                {PASSWORD, "xyz9876", NEW_PASSWORD, "密码长度不小于8位！"},
                {PASSWORD, NEW_PASSWORD, "", "请再次输入新密码！"},
                {PASSWORD, NEW_PASSWORD, "xyz9876", "密码长度不小于8位！"},
                {PASSWORD, NEW_PASSWORD, "xyz98764", "两次输入密码不一致！"},
                {PASSWORD, "12345678", "12345678", "密码仅支持数字与字母组成!"},
                {"wrong123", NEW_PASSWORD, NEW_PASSWORD, "原密码错误"},
        };
        for (String[] c : cases) {
            submit(pwd, c[0], c[1], c[2]);
            // The three inputs form the failure message, so a failing case can be identified.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], alert());
        }
        // Even the last case, valid apart from the old password, left the stored password
        // unchanged.
        assertEquals(PASSWORD, Admin.call("get", "table", "account", "id", "1", "field", "password"));
    }

    private MeSetPwdActivity open() {
        TabbarActivity tabs = loginToTabs();
        clickIn(fragment(tabs, R.id.tabMe), R.id.btn_pwd);
        return next(MeSetPwdActivity.class);
    }

    private void submit(MeSetPwdActivity pwd, String old, String password, String again) {
        type(pwd, R.id.editText_password1, old);
        type(pwd, R.id.editText_password2, password);
        type(pwd, R.id.editText_password3, again);
        // The navigation bar's right button submits, and drain lets the checks and any reply
        // finish before the caller reads the alert.
        pwd.mNavigationBarRight.performClick();
        drain();
    }
}
