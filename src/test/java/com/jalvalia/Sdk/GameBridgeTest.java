/*
 * Drives MainActivity, the bridge the game engine calls, under Robolectric and checks what each
 * bridge call leaves behind. It covers the window flag and started service, the role and server
 * getters, the exit dialog, the web view's layout, the install intent, voice recording and
 * playback with the Unity message that ends it, and device queries. Each test starts from a fresh
 * activity made in startGame. Calls whose effects arrive later are followed by Support.settle or
 * Support.waitFor before asserting.
 */
package com.jalvalia.Sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import vn.ixvalia.core.extend.ServerIdManager;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private MainActivity game;

    @Before
    public void startGame() {
        // setup() runs the activity through create, start and resume, so its start-up work has
        // already happened when a test begins.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startKeepsTheScreenOnAndSendsMyService() {
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The service intent is limited to the game's own package, and the record path stays empty
        // until StartRecord sets one.
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals("com.jalvalia.hero.action.MY_SERVICE", service.getAction());
        assertEquals(game.getPackageName(), service.getPackage());
        assertEquals("", game.GetRecordFilePath());
        assertSame(game.getIntent(), MainActivity.GetIntent());
    }

    @Test
    public void uploadRoleInfoAnswersTheGettersAndStoresTheServerId() {
        game.UploadRoleInfo("1_Name_30_500_0", "7_S7_127.0.0.1_12");
        Support.settle();
        assertEquals("1|Name|30|500|0", String.join("|", game.GetRoleID(), game.GetRoleName(), game.GetRoleLev(),
                game.GetRoleMoney(), game.GetRoleNewFlag()));
        assertEquals("7|S7|127.0.0.1|12", String.join("|", game.GetServerID(), game.GetServerName(),
                game.GetServerIP(), game.GetServerInedex()));
        // The stored server id is built on the index 12, not the id 7.
        assertEquals("12_304", new ServerIdManager(game).getServerId());

        // A short string still replaces every field: the level and server name, absent here, read
        // "" rather than keeping 30 and S7.
        game.UploadRoleInfo("5_Short", "9");
        assertEquals("", game.GetRoleLev());
        assertEquals("", game.GetServerName());
    }

    @Test
    public void cancelShowsOneExitDialogAtATime() {
        // Two quick taps show only one dialog. After that dialog is dismissed with its negative
        // button, another tap shows a second, so the guard is released on dismissal.
        game.onCancelBtnClick();
        game.onCancelBtnClick();
        Support.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Support.settle();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.onCancelBtnClick();
        Support.waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
    }

    @Test
    @Config(qualifiers = "w1536dp-h864dp")
    public void webViewOpensAtTheComputedPlaceAndCloses() {
        game.LoadWebViewUrl("http://127.0.0.1/news", 10, 20, 300, 200);
        Support.settle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The web view's container is the last child of the content view; its second child is a
        // LinearLayout holding the WebView.
        FrameLayout webLayout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webLayout.getLayoutParams();
        // 1536 / 768 = 2: a 600x400 view, its centre 20 left and 40 above the screen's centre
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        assertEquals(768 - 300 - 20, params.leftMargin);
        assertEquals(432 - 200 - 40, params.topMargin);
        WebView webView = (WebView) ((LinearLayout) webLayout.getChildAt(1)).getChildAt(0);
        assertEquals("http://127.0.0.1/news", shadowOf(webView).getLastLoadedUrl());

        game.CloseWebView();
        Support.settle();
        // Closing empties the container rather than removing it from the content view.
        assertEquals(0, webLayout.getChildCount());
    }

    @Test
    public void installApkViewsAnExistingFileOnly() throws Exception {
        // A path to a missing file starts nothing, while an existing file starts its intent
        // asynchronously, which is why waitFor is used.
        game.InstallApk(new File(game.getCacheDir(), "missing.apk").getPath());
        Support.settle();
        assertNull(shadowOf(game).getNextStartedActivity());

        File apk = new File(game.getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());
        game.InstallApk(apk.getPath());
        Support.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void voiceIsRecordedAndPlayedBack() {
        // The folder ends in a separator; the recording is always named tempRecordVoice.amr inside
        // it, and StopRecord leaves that file in place.
        String dir = new File(game.getCacheDir(), "voice").getPath() + "/";
        game.StartRecord(dir);
        game.StopRecord();
        assertTrue(new File(dir, "tempRecordVoice.amr").exists());
        assertEquals(dir, game.GetRecordFilePath());

        // Registers a 100 ms clip with no preparation delay so the shadow player can prepare and
        // complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "tempRecordVoice.amr"),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        game.PlayRecord(); // plays, pauses, then resumes
        game.PlayRecord();
        game.PlayRecord();
        // Idling 200 ms lets the 100 ms clip finish, after which the stop callback reaches Unity
        // as MicObj with an empty argument.
        shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("MicObj.PlayRecordStopCallBack: ", Support.lastUnityMessage());

        // With no media registered for this new folder, the play call sends its stop callback to
        // TpMsg at once, without the looper being idled.
        game.StartRecord(dir + "other/");
        game.StopRecord();
        game.PlayRecord();
        assertEquals("TpMsg.PlayRecordStopCallBack: ", Support.lastUnityMessage());

        // a folder named without its trailing separator, after a failed play
        String plain = new File(game.getCacheDir(), "plain").getPath();
        game.StartRecord(plain);
        game.StopRecord();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(plain + "/tempRecordVoice.amr"),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // A separator is put between the folder and the file name, so the registered path is found
        // and playback ends normally with MicObj.
        game.PlayRecord();
        shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("MicObj.PlayRecordStopCallBack: ", Support.lastUnityMessage());
    }

    @Test
    public void deviceQueriesAnswer() {
        // The device id is read from Settings.Secure ANDROID_ID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", game.GetDeviceId());
        assertNotNull(game.GetMacAddress());
        assertEquals("callerex.mobaygames.com", game.GetPackageName());
        assertEquals("Game", game.GetApplicationName());
        assertFalse(game.GetSDCardPath().isEmpty());
        // adjustFontSize maps a width and height to a size: 1280x720 gives 20 and 320x480 gives
        // 15.
        assertEquals(20, MainActivity.adjustFontSize(1280, 720));
        assertEquals(15, MainActivity.adjustFontSize(320, 480));

        assertTrue(game.GetNetWorkState());
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the network state reads false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(game.GetNetWorkState());

        // isAppOnForeground finds the process named after the package and checks its importance.
        // The same info object is changed in place between the two asserts, and the second call
        // sees the new importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = game.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        assertFalse(game.isAppOnForeground());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(game.isAppOnForeground());
    }
}
