/*
 * Robolectric tests drive the registration, login and password-reset screens against the test
 * backend. They read the backend's "sms" rows to get the codes the app asked for, and its "users"
 * rows to check what was stored. Assertions cover toasts, the error text, saved preferences, the
 * next started activity and whether the screen finishes. Backend rows persist across tests, so
 * each test uses its own phone number and reads new rows from counts taken beforehand. Every tap
 * goes through click, which spaces taps apart for the app's double-click guard.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.activity.FindPwdActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.RegisterActivity;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Each test's clock starts anew; the double-click guard counts from this test's clock. */
    @Before
    public void startClickGuard() {
        // The return value is ignored; only the recorded time matters.
        BtnClickUtils.isFastDoubleClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Each tap comes two seconds of clock after the previous one, so none is taken for a fast
        // double click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    /** Asks the screen for an SMS code and returns the one the stand-in put into its outbox. */
    private static String requestCode(Activity activity, String phone, String purpose) {
        // The outbox only grows, so the new message is the one at index before.
        int before = Backend.rows("sms").length();
        type(activity, R.id.edit_phone, phone);
        click(activity, R.id.btn_getcode);
        // until also idles the main looper, which lets the screen's request callback run.
        Backend.until(() -> Backend.rows("sms").length() > before);
        JSONObject sms = Backend.rows("sms").optJSONObject(before);
        assertEquals(phone, sms.optString("tel"));
        assertEquals(purpose, sms.optString("purpose"));
        return sms.optString("code");
    }

    private static String wrong(String code) {
        // Changes only the sixth character and always to a different digit: "482910" becomes
        // "482911" and "123456" becomes "123450". A code shorter than six characters throws.
        return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
    }

    /** Fills the registration form with the code from the outbox (or a wrong one) and submits. */
    private static RegisterActivity register(String phone, String name, String pwd, boolean rightCode) {
        // setupActivity takes the screen through create, start and resume before any field is
        // typed.
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        String code = requestCode(activity, phone, "register");
        type(activity, R.id.edit_code, rightCode ? code : wrong(code));
        type(activity, R.id.edit_pwd, pwd);
        type(activity, R.id.edit_repwd, pwd);
        type(activity, R.id.edit_username, name);
        ((CheckBox) activity.findViewById(R.id.chk_private)).setChecked(true);
        click(activity, R.id.btn_register);
        return activity;
    }

    private static LoginActivity login(String account, String pwd, boolean agree) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.edit_username, account);
        type(activity, R.id.edit_password, pwd);
        ((CheckBox) activity.findViewById(R.id.chk_private)).setChecked(agree);
        click(activity, R.id.btn_login);
        return activity;
    }

    private static String pref(String key) {
        return (String) SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    private static void awaitToast(String text) {
        Backend.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerStoresTheAccountAndOpensLogin() throws Exception {
        RegisterActivity activity = register("13900000001", "reg_user", "secret1", true);
        awaitToast("注册成功");
        JSONArray users = Backend.rows("users");
        // The user just registered is read as the last row of the table.
        JSONObject user = users.getJSONObject(users.length() - 1);
        assertEquals("13900000001", user.getString("phone"));
        assertEquals("reg_user", user.getString("username"));
        String salt = user.getString("salt");
        // The stored hash is md5 of the password's md5 joined with the stored salt, computed with
        // the app's own md5.
        assertEquals(LoginActivity.md5(LoginActivity.md5("secret1") + salt), user.getString("hash"));
        // Lets the screen's delayed step run; the intent to the login screen is only started after
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000001", next.getStringExtra("phone"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registrationRefusesAWrongCodeAndAnEmptyPhone() throws Exception {
        // Taken before both attempts, so the final check proves that neither one added an account.
        int users = Backend.rows("users").length();
        RegisterActivity wrong = register("13900000002", "wrong_code", "secret1", false);
        awaitToast("验证码错误");
        Backend.offline(() -> {
            // Resubmits the same form with the wrong code while every request fails.
            click(wrong, R.id.btn_register);
            awaitToast("注册失败,请稍后重试");
        });
        // The progress dialog must be closed after a failure as well as after a success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(users, Backend.rows("users").length());

        RegisterActivity empty = Robolectric.setupActivity(RegisterActivity.class);
        // With no phone number the form is refused locally; the text is shown at once, with no
        // waiting on the network.
        click(empty, R.id.btn_register);
        assertEquals("手机号不能为空", ((TextView) empty.findViewById(R.id.txt_error)).getText().toString());
    }

    @Test
    public void logInWithPhoneOrUserName() throws Exception {
        register("13900000003", "login_user", "secret3", true);
        awaitToast("注册成功");

        LoginActivity byPhone = login("13900000003", "secret3", true);
        awaitToast("登录成功");
        // A login saves the profile into preferences: the phone, the username, an empty nickname,
        // the default icon path and the md5 of the plain password.
        assertEquals("13900000003", pref("phone"));
        assertEquals("login_user", pref("username"));
        assertEquals("", pref("nickname"));
        assertEquals("/uploads/avatar/default.png", pref("icon"));
        assertEquals(LoginActivity.md5("secret3"), pref("password"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(byPhone.isFinishing());

        // Clearing phone means the wait below can only pass once the username login has saved it
        // again.
        SharedPreferencesUtils.remove(RuntimeEnvironment.getApplication(), "phone");
        login("login_user", "secret3", true);
        // The wait is on the preference, not on a toast, because the latest toast already reads
        // "登录成功" from the first login.
        Backend.until(() -> "13900000003".equals(pref("phone")));
        assertEquals("login_user", pref("username"));
    }

    @Test
    public void wrongPasswordAndMissingAgreementAreRefused() {
        register("13900000004", "refused_user", "secret4", true);
        awaitToast("注册成功");

        LoginActivity wrong = login("13900000004", "secret5", true);
        awaitToast("密码错误");
        // A refused login leaves the saved username at its empty default.
        assertEquals("", pref("username"));
        assertTrue(!wrong.isFinishing());
        Backend.offline(() -> {
            login("13900000004", "secret4", true);
            awaitToast("登录出错,请稍后重试");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No wait here: with the agreement box unticked, the toast is already shown when the tap
        // returns.
        login("13900000004", "secret4", false);
        assertEquals("请阅读并同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordWithAnSmsCode() {
        FindPwdActivity unknown = Robolectric.buildActivity(FindPwdActivity.class,
                new Intent().putExtra("phone", "13900000006")).setup().get();
        // The number has no account, yet the screen still shows the prompt for the code.
        click(unknown, R.id.btn_getcode);
        awaitToast("请输入接收到的短信验证码");
        type(unknown, R.id.edit_pwd, "newpass1");
        type(unknown, R.id.edit_repwd, "newpass1");
        type(unknown, R.id.edit_code, "123456");
        click(unknown, R.id.btn_submit);
        // Submitting for the unknown number ends with the error toast and a closed dialog.
        awaitToast("登录出错,请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        register("13900000005", "reset_user", "oldpass1", true);
        awaitToast("注册成功");

        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class,
                new Intent().putExtra("phone", "13900000005")).setup().get();
        // Codes for a reset are stored with the purpose "forget".
        String code = requestCode(activity, "13900000005", "forget");
        type(activity, R.id.edit_pwd, "newpass1");
        type(activity, R.id.edit_repwd, "newpass1");
        type(activity, R.id.edit_code, wrong(code));
        click(activity, R.id.btn_submit);
        awaitToast("验证码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(activity, R.id.edit_code, code);
        click(activity, R.id.btn_submit);
        awaitToast("密码修改成功");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000005", next.getStringExtra("phone"));

        // After the reset, the old password is refused and the new one is accepted.
        login("13900000005", "oldpass1", true);
        awaitToast("密码错误");
        login("13900000005", "newpass1", true);
        awaitToast("登录成功");
        assertEquals("reset_user", pref("username"));
    }
}
