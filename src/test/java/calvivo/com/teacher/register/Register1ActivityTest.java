/*
 * Drives the registration screen end to end. One test takes a new phone number from the agreement
 * screen through the SMS code countdown to a stored account and an automatic login. The other
 * feeds invalid forms and an already registered number, and checks the alert each one gives. Both
 * tests reach the screen from the login activity through toRegister. fill types the three form
 * fields, submits, and drains, so the alert or toast that follows can be read.
 */
package calvivo.com.teacher.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.enter.controller.NoDataActivity;
import calvivo.com.teacher.login.controller.LoginActivity;
import standin.Admin;

public class Register1ActivityTest extends AppDriver {

    /**
     * Number registered by the first test; the second test expects no account row for it after
     * each rejected submission.
     */
    static final String NEW_PHONE = "13800000009";

    @Test
    public void newTeacherReadsTheAgreementRegistersAndIsLoggedIn() {
        Register1Activity register = toRegister();
        register.click_agreement(null);
        AgreementActivity agreement = next(AgreementActivity.class);
        // The agreement body must run past 4000 characters, so a blank or cut-short text fails
        // here.
        assertTrue(text(agreement, R.id.textView_content).length() > 4000);
        agreement.getSupportActionBar().getCustomView().findViewById(R.id.leftItem).performClick();
        // Leaving the agreement starts Register1Activity again with REORDER_TO_FRONT, which brings
        // the existing form forward instead of stacking a new one, and then finishes the agreement
        // screen.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Register1Activity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(agreement.isFinishing());

        type(register, R.id.editText_phone, NEW_PHONE);
        click(register, R.id.button_send);
        Button send = (Button) register.findViewById(R.id.button_send);
        // Sending the code disables the button and replaces its label with a countdown that starts
        // at 60s.
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());

        // Admin.sms reads the code the backend issued for this number, so with matching passwords
        // the submission succeeds.
        fill(register, Admin.sms(NEW_PHONE), "new12345", "new12345");
        assertEquals("注册成功", toast());
        LoginActivity login = next(LoginActivity.class);
        assertEquals(NEW_PHONE, login.getIntent().getStringExtra("phone"));
        // After logging in with the phone passed as an intent extra, the app moves on to
        // NoDataActivity.
        next(NoDataActivity.class);
        // Reading the password back from the account table proves the registration stored what was
        // typed.
        assertEquals("new12345", Admin.call("get", "table", "account", "phone", NEW_PHONE, "field", "password"));
    }

    @Test
    public void registrationChecksTheFormAndTheStandInsAnswer() {
        Register1Activity register = toRegister();
        type(register, R.id.editText_phone, NEW_PHONE);
        // Each row is code, password, confirmation and expected alert. Order matters because each
        // submission overwrites the previous fields: an empty code first, then a three-character
        // code that fails the four-character minimum, then a password mismatch, and only then the
        // server's code check.
        String[][] cases = {
                {"", "", "", "请输入验证码!"},
                {"123", "", "", "验证码不少于4位！"},
                {"123456", "new12345", "new12346", "两次输入密码不一致！"},
                {"123456", "new12345", "new12345", "验证码错误"}};
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2]);
            assertEquals(c[3], alert());
        }
        // PHONE is the account the other tests log in with, so the server rejects it as already
        // registered.
        type(register, R.id.editText_phone, PHONE);
        fill(register, "123456", "new12345", "new12345");
        assertEquals("该手机号已注册", alert());
        // None of the rejected attempts may have created an account for NEW_PHONE.
        assertEquals("", Admin.call("get", "table", "account", "phone", NEW_PHONE));
    }

    /**
     * Launches the app's first activity, which must be LoginActivity or the cast fails, and
     * follows its register link.
     */
    private Register1Activity toRegister() {
        LoginActivity login = (LoginActivity) launch();
        login.click_register(null);
        return next(Register1Activity.class);
    }

    private void fill(Register1Activity register, String code, String password1, String password2) {
        type(register, R.id.editText_code, code);
        type(register, R.id.editText_password1, password1);
        type(register, R.id.editText_password2, password2);
        register.click_register(null);
        // Draining after the click lets the caller read the alert or toast that this submission
        // produced.
        drain();
    }

}
