/*
 * Walks through the three-step password reset. Forget1Activity checks a phone number and asks the
 * backend whether it is registered. Forget2Activity takes the SMS code under a 60-second resend
 * countdown. Forget3Activity takes the new password twice and saves it. A step only opens through
 * next() after drain() lets the previous step's request finish, and Admin reads or edits backend
 * tables to check what was stored or to age a code.
 */
package calvivo.com.teacher.forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import standin.Admin;

public class ForgetActivitiesTest extends AppDriver {

    @Test
    public void forgottenPasswordIsResetInThreeStepsAndTheNewOneLogsIn() {
        Forget2Activity step2 = toStep2(PHONE);
        // Only the digits are compared, so the label's unit does not matter; the resend link stays
        // hidden while the countdown runs.
        assertEquals("60", text(step2, R.id.textView_second).replaceAll("[^0-9]", ""));
        assertEquals(View.INVISIBLE, step2.findViewById(R.id.textView_again).getVisibility());

        // Admin.sms gives the code sent to this number, so the flow goes on with the real code.
        type(step2, R.id.editText_captcha, Admin.sms(PHONE));
        step2.click_next(null);
        Forget3Activity step3 = next(Forget3Activity.class);
        save(step3, "new12345", "new12345");
        assertEquals("修改成功!", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        LoginActivity login = next(LoginActivity.class);
        // The account table holds the new password exactly as it was typed.
        assertEquals("new12345", Admin.call("get", "table", "account", "phone", PHONE, "field", "password"));

        type(login, R.id.editText_user, PHONE);
        type(login, R.id.editText_password, "new12345");
        login.click_login(null);
        drain();
        // The school dialog appears only after a successful login for this two-school account,
        // which shows the new password works.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("HomeSchoolDialog"));
    }

    @Test
    public void phoneStepChecksTheNumberAndRefusesAnUnregisteredOne() {
        LoginActivity login = (LoginActivity) launch();
        login.click_forget(null);
        Forget1Activity step1 = next(Forget1Activity.class);
        // Each row is a typed number and the alert it must raise. The first three are refused
        // locally by length and format; the last is refused only after the backend lookup, which
        // is why drain runs on every pass.
        String[][] cases = {
                {"", "请输入手机号码!"},
                {"1380000000", "手机号码不少于11位！"},
                {"1380000000a", "手机号码格式不对!"},
                {"13900000000", "此手机号尚未注册，请先注册！"}};
        for (String[] c : cases) {
            type(step1, R.id.editText_phone, c[0]);
            step1.click_next(null);
            drain();
            assertEquals(c[0], c[1], alert());
        }
        // No code may have gone out to the unregistered number.
        assertEquals("", Admin.sms("13900000000"));
    }

    /** SMSLockData reads the clock: instrumented, it follows the looper's clock. */
    @Test
    @Config(instrumentedPackages = "code.common.model")
    public void codeStepChecksTheCodeAndResendsAfterTheCountdown() throws Exception {
        // The empty and short codes are refused locally and raise their alerts at once, with no
        // drain in between.
        Forget2Activity step2 = toStep2(PHONE);
        type(step2, R.id.editText_captcha, "");
        step2.click_next(null);
        assertEquals("请输入验证码!", alert());
        type(step2, R.id.editText_captcha, "123");
        step2.click_next(null);
        assertEquals("验证码不少于4位！", alert());

        // Sixty-one seconds on the looper clock carries the 60-second countdown past zero, so the
        // label should read 0s and the resend link should show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(1200);
        drain();
        assertEquals("0s", text(step2, R.id.textView_second));
        assertEquals(View.VISIBLE, step2.findViewById(R.id.textView_again).getVisibility());

        // Resending restarts the countdown at 60 and hides the link again.
        click(step2, R.id.textView_again);
        assertEquals("60s", text(step2, R.id.textView_second));
        assertEquals(View.INVISIBLE, step2.findViewById(R.id.textView_again).getVisibility());
        // Smscode rows for the number are counted by splitting Admin's dump on its row marker: two
        // rows (the first send and the resend) give three pieces, hence the minus one.
        assertEquals(2, Admin.call("get", "table", "smscode", "phone", PHONE).split("\\[smscode\\]").length - 1);
    }

    @Test
    public void passwordStepChecksThePasswordsAndTheCode() {
        Forget2Activity step2 = toStep2(PHONE);
        // A seven-character code passes the local length check, so it is refused only when saving,
        // which is what the last case expects.
        type(step2, R.id.editText_captcha, "0000000");
        step2.click_next(null);
        Forget3Activity step3 = next(Forget3Activity.class);
        // Each row is first password, second password and expected alert, in the order the checks
        // run: empty first, short first, empty second, short second, mismatch, digits only, and
        // then the server rejecting the made-up code.
        String[][] cases = {
                {"", "", "请输入密码！"},
                {"new1234", "", "密码长度不小于8位！"},
                {"new12345", "", "请再次输入密码！"},
                {"new12345", "new1234", "密码长度不小于8位！"},
                {"new12345", "new12346", "两次输入密码不一致！"},
                {"12345678", "12345678", "密码仅支持数字与字母组成!"},
                {"new12345", "new12345", "验证码错误"}};
        for (String[] c : cases) {
            // Reset clears the previous alert so each assertion sees only the one raised by this
            // save.
            ShadowAlertDialog.reset();
            save(step3, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], alert());
        }

        // back to the code step: the right code, but sent more than ten minutes ago
        step3.goBack();
        assertEquals(Forget2Activity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        type(step2, R.id.editText_captcha, Admin.sms(PHONE));
        step2.click_next(null);
        Forget3Activity again = next(Forget3Activity.class);
        // Setting the code's time to 0 makes it look long since sent, so saving is refused as
        // timed out even with the right code.
        String id = Admin.call("get", "table", "smscode", "phone", PHONE, "field", "id");
        Admin.call("set", "table", "smscode", "id", id, "time", "0");
        save(again, "new12345", "new12345");
        assertEquals("超时修改，请重新尝试。", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        next(LoginActivity.class);
        // The refused save leaves the original password in place.
        assertEquals(PASSWORD, Admin.call("get", "table", "account", "phone", PHONE, "field", "password"));
    }

    @Test
    public void leavingThePhoneStepDropsTheCheckStillRunning() {
        // Step one is left and destroyed right after click_next, before drain runs its
        // registration check, so no code may go out and the only start must be login from goBack.
        ActivityController<Forget1Activity> step1 = Robolectric.buildActivity(Forget1Activity.class).setup();
        type(step1.get(), R.id.editText_phone, PHONE);
        step1.get().click_next(null);
        step1.get().goBack();
        step1.pause().stop().destroy();
        drain();
        next(LoginActivity.class);
        assertEquals("", Admin.sms(PHONE));
    }

    /**
     * Reaches step two for a number; passing step one leaves one code already sent to it.
     */
    private Forget2Activity toStep2(String phone) {
        LoginActivity login = (LoginActivity) launch();
        login.click_forget(null);
        Forget1Activity step1 = next(Forget1Activity.class);
        type(step1, R.id.editText_phone, phone);
        step1.click_next(null);
        drain();
        return next(Forget2Activity.class);
    }

    /**
     * Fills both password fields, saves, and drains so the save request and any alert it raises
     * are finished.
     */
    private void save(Forget3Activity step3, String password1, String password2) {
        type(step3, R.id.editText_password1, password1);
        type(step3, R.id.editText_password2, password2);
        step3.click_save(null);
        drain();
    }

}
