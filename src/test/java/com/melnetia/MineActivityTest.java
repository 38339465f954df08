/*
 * Registers accounts at the backend through its app_my_data actions, logs them in through
 * LoginActivity, then drives MineActivity and ChangeInfoActivity. logIn asks for an SMS code,
 * reads it back with lastCode from Backend.rows("sms"), registers with it, fills the profile one
 * field per update and logs in; pref then reads what the app stored in SharedPreferences. Tests
 * check results both on screen and in the backend's users rows through user. click advances the
 * clock by 2 seconds before every tap, and edit followed by returnTo carries a ChangeInfoActivity
 * result back into MineActivity.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnetia.activity.ChangeInfoActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.MineActivity;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** Profile, edit profile, avatar and account deletion, on accounts registered at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    /**
     * Sent as timeStamp at registration and mixed into the stored hash, md5(md5(password) + SALT);
     * both uses must share the value so that the later profile updates match the account.
     */
    private static final String SALT = "5f3a1";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * POSTs the JSON body to the given action and parses the reply as one JSON object; a reply
     * that is not JSON throws.
     */
    private static JSONObject post(String action, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://www.appserver.example/?m=app&c=app_my_data&a=" + action).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Scans the outbox from newest to oldest, so the latest code sent to the number wins.
     */
    private static String lastCode(String phone) throws Exception {
        JSONArray sms = Backend.rows("sms");
        for (int i = sms.length() - 1; i >= 0; i--) {
            if (phone.equals(sms.getJSONObject(i).getString("tel"))) {
                return sms.getJSONObject(i).getString("code");
            }
        }
        throw new AssertionError("no code for " + phone);
    }

    /**
     * Returns null when no row has the phone; tests use that to prove an account was deleted or
     * moved to a new number.
     */
    private static JSONObject user(String phone) throws Exception {
        JSONArray users = Backend.rows("users");
        for (int i = 0; i < users.length(); i++) {
            if (phone.equals(users.getJSONObject(i).getString("phone"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Registers the account at the stand-in with a code from its outbox, with a profile, and logs in through LoginActivity. */
    private void logIn(String phone, String name) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        // The sign is LoginActivity.md5 of the query-style string built from the same tel,
        // timestamp and signType that the request sends.
        post("app_register_chkcode", new JSONObject().put("tel", phone).put("timestamp", ts).put("signType", "1").put("from", "3")
                .put("sign", LoginActivity.md5("tel=" + phone + "&timestamp=" + ts + "&tel=" + phone + "&signType=1")));
        String hash = LoginActivity.md5(LoginActivity.md5("secret1") + SALT);
        // Registration must answer code "200"; it carries the code just read from the SMS outbox.
        assertEquals("200", post("app_register", new JSONObject().put("CInameTmp", name).put("CustomAccountTmp", phone)
                .put("timeStamp", SALT).put("CIPwdTmp", hash).put("from", "3").put("city", "")
                .put("timestamp", Long.parseLong(ts)).put("chkcode", lastCode(phone))).getString("code"));
        String[][] profile = {{"realname", "李明"}, {"email", "liming@mail.example.com"}, {"address", "长春市朝阳区"}, {"nickname", "明明"}};
        // Each update sets one field and leaves the other four blank, and names the account by
        // phone and the salted hash.
        for (String[] field : profile) {
            JSONObject changes = new JSONObject().put("realname", "").put("nickname", "").put("email", "").put("address", "").put("tel1", "");
            post("app_update_per_data", new JSONObject().put("newPersonMessage", changes.put(field[0], field[1]))
                    .put("oldPersonMessage", new JSONObject().put("CustomAccount1", phone).put("CustomPwd1", hash)));
        }
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.chk_private)).setChecked(true);
        BtnClickUtils.isFastDoubleClick(); // an earlier test's last click may lie ahead of this test's clock
        // Login is complete once the app has stored the account's name under "username".
        click(login, R.id.btn_login);
        Backend.until(() -> name.equals(pref("username")));
    }

    /** FileProvider keeps the roots it resolved in a static cache; each Robolectric test has new folders. */
    static void freshFileProvider() throws Exception {
        // The static sCache map is reached through reflection and cleared, so the next
        // FileProvider lookup resolves its roots again under this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private String pref(String key) {
        return (String) SharedPreferencesUtils.get(app, key, "");
    }

    private static void click(Activity activity, int id) {
        // The 2-second step keeps consecutive taps from counting as fast double clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MineActivity openProfile() {
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        // txt1_phonelock exists only once the profile has loaded, so the wait ends when
        // MineActivity shows it.
        Backend.until(() -> mine.findViewById(R.id.txt1_phonelock) != null);
        return mine;
    }

    /** Opens the row's ChangeInfoActivity with the intent MineActivity started, types the value and saves. */
    private static ChangeInfoActivity edit(MineActivity mine, int row, String value) {
        click(mine, row);
        // Takes the intent MineActivity started for a result, so the edit screen gets the same row
        // extras, such as "value".
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        ChangeInfoActivity edit = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_changeinfo)).setText(value);
        return edit;
    }

    private static void returnTo(MineActivity mine, ChangeInfoActivity edit) {
        ShadowActivity shadow = shadowOf(edit);
        // Delivers the edit screen's result code and intent to MineActivity as the answer to the
        // original request.
        shadowOf(mine).receiveResult(edit.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void profileComesFromTheStandIn() throws Exception {
        logIn("13800001234", "mine_view");
        MineActivity mine = openProfile();
        assertEquals("李明", text(mine, R.id.txt1_realname));
        assertEquals("明明", text(mine, R.id.txt1_nickname));
        assertEquals("liming@mail.example.com", text(mine, R.id.txt1_email));
        assertEquals("长春市朝阳区", text(mine, R.id.txt1_address));
        // The phone is masked to its first three and last four digits with four asterisks between
        // them.
        assertEquals("138****1234", text(mine, R.id.txt1_phonelock));
    }

    @Test
    public void editedNicknameIsStoredAndShown() throws Exception {
        logIn("13800002001", "mine_edit");
        MineActivity mine = openProfile();
        ChangeInfoActivity edit = edit(mine, R.id.relayout_nickname, "小明同学");
        assertEquals("用户昵称:", text(edit, R.id.txt_changeitem));
        click(edit, R.id.txt_title_right);
        Backend.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new nickname must reach the backend's user row, then the profile screen after the
        // result, then the stored "nickname" preference.
        assertEquals("小明同学", user("13800002001").getString("nickname"));
        returnTo(mine, edit);
        assertEquals("小明同学", text(mine, R.id.txt1_nickname));
        assertEquals("小明同学", pref("nickname"));
    }

    @Test
    public void invalidEmailIsRefused() throws Exception {
        logIn("13800002002", "mine_email");
        MineActivity mine = openProfile();
        ChangeInfoActivity edit = edit(mine, R.id.relayout_email, "liming@");
        click(edit, R.id.txt_title_right);
        Backend.until(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // Waits half a second and idles the looper, so a late server answer would have had time to
        // replace the toast.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle(); // no later answer replaces the message
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("liming@mail.example.com", user("13800002002").getString("email"));
        // Leaving with back returns no change, so the profile keeps the old email.
        edit.onBackPressed();
        returnTo(mine, edit);
        assertEquals("liming@mail.example.com", text(mine, R.id.txt1_email));
    }

    @Test
    public void phoneIsReboundWithTheSmsCode() throws Exception {
        logIn("13800002003", "mine_phone");
        MineActivity mine = openProfile();
        ChangeInfoActivity edit = edit(mine, R.id.relayout_phonelock, "13800002004");
        // The edit screen receives the current phone as its "value" extra.
        assertEquals("13800002003", edit.getIntent().getStringExtra("value"));
        click(edit, R.id.btn_getcode);
        Backend.until(() -> "请输入接收到的短信验证码".equals(ShadowToast.getTextOfLatestToast()));
        String code = lastCode("13800002004");
        ((EditText) edit.findViewById(R.id.edit_chkcode)).setText(code.equals("000000") ? "111111" : "000000");
        click(edit, R.id.txt_title_right);
        Backend.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("mine_phone", user("13800002003").getString("username"));

        ((EditText) edit.findViewById(R.id.edit_chkcode)).setText(code);
        click(edit, R.id.txt_title_right);
        Backend.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the correct code the row moves to the new phone: the old number has no row, and
        // the "phone" preference holds the new number.
        assertNull(user("13800002003"));
        assertEquals("mine_phone", user("13800002004").getString("username"));
        assertEquals("13800002004", pref("phone"));
        returnTo(mine, edit);
        assertEquals("138****2004", text(mine, R.id.txt1_phonelock));
    }

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        logIn("13800003001", "头像甲");
        // Mounted storage, the read permission and a fresh FileProvider cache let MineActivity
        // offer the album and build the crop output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        freshFileProvider();
        MineActivity mine = openProfile();
        click(mine, R.id.img_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/car.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked picture makes MineActivity start a crop intent whose EXTRA_OUTPUT
        // names the file it will read back.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // unmounted from here on, so MineActivity does not copy the avatar to /sdcard/myHead of the machine running the tests
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop app by writing a 240×320 JPEG to the output path before returning
        // RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Bitmap round = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.img_icon)).getDrawable()).getBitmap();
        assertEquals(240, round.getHeight()); // the circle fits the width of the 240×320 crop
        // The upload is finished when the "iconData" preference is set, and it must equal the
        // backend base address plus the user row's "image" path.
        Backend.until(() -> !pref("iconData").isEmpty());
        String url = pref("iconData");
        assertEquals(url, "http://www.appserver.example" + user("13800003001").getString("image"));
        // the profile, which waits for the avatar, shows again; the avatar's URL serves the 240×320 upload
        assertEquals("138****3001", text(openProfile(), R.id.txt1_phonelock));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(240, ImageIO.read(in).getWidth());
        }
    }

    @Test
    public void refusedPasswordEndsTheLoading() throws Exception {
        logIn("13800005001", "mine_bad");
        // Overwrites the stored password hash so the profile request is refused.
        SharedPreferencesUtils.put(app, "password", LoginActivity.md5("secret2")); // changed on another device
        Robolectric.setupActivity(MineActivity.class);
        Backend.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed after the refusal toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletedAccountIsGone() throws Exception {
        logIn("13800004001", "mine_gone");
        MineActivity mine = openProfile();
        // Offline, the deletion fails with its toast and the stored username stays.
        Backend.offline(() -> {
            click(mine, R.id.relayout_logout);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            Backend.until(() -> "注销失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("mine_gone", pref("username"));
        // Online, the deletion finishes MineActivity, removes the backend row and clears username,
        // password and nickname to empty strings.
        click(mine, R.id.relayout_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Backend.until(mine::isFinishing);
        assertNull(user("13800004001"));
        assertEquals("", pref("username"));
        assertEquals("", pref("password"));
        assertEquals("", pref("nickname"));
    }
}
