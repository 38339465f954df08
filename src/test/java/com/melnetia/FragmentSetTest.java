/*
 * Hosts Fragment_set in a bare FragmentActivity and checks the account header, logout, cache
 * cleaning, the rows that open other screens, the logged-out profile prompt, and the version check
 * with its download. Login state is whatever SharedPreferencesUtils holds, so tests seed it before
 * show and read it back with pref. Each press goes through click, which first moves the clock
 * ahead. started consumes the start a press produced.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnetia.activity.AboutUsActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.QRActivity;
import com.melnetia.activity.QuestionActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.fragment.set.Fragment_set;
import com.melnetia.service.DownloadService;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The 我的 tab, hosted in a plain FragmentActivity as MainActivity's tab host will host it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSetTest {
    /**
     * One context for preferences, cache files and the application shadow that records service and
     * activity starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity host;

    private View show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment_set fragment = new Fragment_set();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow runs the fragment up to its view before returning, so its initial text and
        // visibility can be read at once.
        return fragment.getView();
    }

    private static void click(View root, int id) {
        // Moves the clock two seconds ahead before each press, so presses within one test are at
        // least that far apart on the app's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        root.findViewById(id).performClick();
    }

    /** Presses 确定 in the latest isquit dialog. */
    private static void confirm() {
        // Uses whichever dialog was shown last, so it must follow right after the press that
        // opened the confirmation dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private String pref(String key) {
        // Missing keys read as the empty default, which is also the value logout is expected to
        // write.
        return (String) SharedPreferencesUtils.get(app, key, "");
    }

    private String started() {
        // Consumes the next start; if nothing was started, the intent is null and this throws.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheAccountAndLogsOut() throws Exception {
        // Seeding username, nickname, password, token and iconData before the fragment is created
        // makes it show a logged-in account.
        SharedPreferencesUtils.put(app, "username", "tab_user");
        SharedPreferencesUtils.put(app, "nickname", "小明");
        SharedPreferencesUtils.put(app, "password", "secret1");
        SharedPreferencesUtils.put(app, "token", "t1");
        SharedPreferencesUtils.put(app, "iconData", "http://www.appserver.example/uploads/avatar/tab_user-0.png");
        View root = show();
        assertEquals("小明", ((TextView) root.findViewById(R.id.txt_username)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.btn_login).getVisibility());
        android.widget.ImageView icon = root.findViewById(R.id.img_icon);
        // The avatar loads from iconData asynchronously, so its drawable is awaited.
        Backend.until(() -> icon.getDrawable() != null);

        click(root, R.id.relayout_exit);
        // Confirming logout must blank all five keys and swap the name for the login button.
        confirm();
        assertEquals("", pref("username"));
        assertEquals("", pref("nickname"));
        assertEquals("", pref("password"));
        assertEquals("", pref("iconData"));
        assertEquals("", pref("token"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.txt_username).getVisibility());
        click(root, R.id.relayout_mine);
        // Logged out, the profile row starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        click(root, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void cleaningTheCacheShowsAndClearsItsSize() throws Exception {
        File cached = new File(app.getCacheDir(), "pictures/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes under the cache directory; the size label shows 2048 / 1024 = 2.00 with
            // two decimals and KB.
            out.write(new byte[2048]);
        }
        View root = show();
        TextView size = root.findViewById(R.id.txt_cache);
        assertEquals("2.00KB", size.getText().toString());
        click(root, R.id.relayout_clean);
        confirm();
        // After confirming, the label reads 0K and the file is gone.
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void rowsOpenTheirScreens() {
        View root = show();
        click(root, R.id.relayout_feedback);
        assertEquals(QuestionActivity.class.getName(), started());
        click(root, R.id.relayout_invite);
        assertEquals(QRActivity.class.getName(), started());
        click(root, R.id.relayout_aboutus);
        assertEquals(AboutUsActivity.class.getName(), started());
        // The two text rows each open WebViewActivity with its own url extra.
        click(root, R.id.relayout_private);
        Intent policy = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://www.autoportal.example/appfalv.php", policy.getStringExtra("url"));
        click(root, R.id.relayout_user);
        assertEquals("http://www.autoportal.example/apptreaty.php", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void profileRowAsksToLogInWhenLoggedOut() {
        View root = show();
        click(root, R.id.relayout_mine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any start posted from the dialog's button click before started reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void newerVersionIsDownloadedByTheService() throws Exception {
        MineActivityTest.freshFileProvider();
        View root = show();
        Intent start = new Intent(app, DownloadService.class);
        // A real DownloadService is created and its binder registered for the start intent, so a
        // bindService with that intent connects to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName(app, DownloadService.class), service.onBind(start));
        click(root, R.id.relayout_checkVersion);
        // The version reply arrives asynchronously, so the update dialog is awaited before its
        // title is read.
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("检测到新版本,是否下载更新?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        confirm();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // peek leaves the start queued for the next line to take; the install screen is started
        // only after the download has been saved.
        Backend.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the package-archive type and a content URI under the app's
        // FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cheshizh.fileprovider", install.getData().getAuthority());
        // The downloaded body ends up in update.apk in the cache directory.
        byte[] apk = Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath());
        assertEquals("apk /app/melnetia-2.0.apk", new String(apk, StandardCharsets.UTF_8));
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        // Setting the installed versionCode to 2 makes the check report the latest version, so it
        // shows only a toast and no dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        View root = show();
        click(root, R.id.relayout_checkVersion);
        Backend.until(() -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null);

        click(root, R.id.relayout_checkVersion); // the answer comes after the tab has gone
        // The fragment is removed before the second reply is handled; the real-time sleep lets the
        // reply arrive, and idling then runs its callback, which must not throw now that the
        // fragment is gone.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
