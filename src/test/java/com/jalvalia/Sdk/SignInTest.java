/*
 * Covers the sign-in flows that MainActivity drives against a local SdkServer: init, register,
 * login, logout, refused and empty submissions, and Facebook sign-in through FacebookAuthActivity.
 * setUp gives each test a fresh server and an initialised game. The Support helpers open
 * LoginActivity with the game paused, fill and submit it, and wait for it to finish. Results are
 * read from the Unity-tagged log and from the LOGIN object in ComplexPreferences.
 */
package com.jalvalia.Sdk;

import static com.jalvalia.Sdk.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import vn.ixvalia.core.FacebookAuthActivity;
import vn.ixvalia.core.LoginActivity;
import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.util.ComplexPreferences;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SdkServer server;
    private ActivityController<MainActivity> game;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = startGame();
    }

    @After
    public void tearDown() {
        server.stop();
        // System properties are shared by the whole JVM, and the Facebook Session reads them to
        // choose the account, so they are cleared before the next test.
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.email");
    }

    /**
     * Reads the LOGIN object that sign-in writes; logout leaves it null.
     */
    private UserResponse storedUser() {
        return ComplexPreferences.getComplexPreferences(game.get(), null, Context.MODE_PRIVATE)
                .getObject("LOGIN", UserResponse.class);
    }

    @Test
    public void initRegistersTheReceiverOnceAndAnswersEachTime() {
        // startGame already ran Init once, so two InitOver messages are expected, yet only one
        // receiver may be registered for com.mcsdk.login.
        game.get().Init(0);
        shadowOf(game.get().getMainLooper()).idle();
        assertEquals(2, unityMessages().stream().filter("TpSdkMsg.InitCallBack: InitOver"::equals).count());
        long receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("com.mcsdk.login")).count();
        assertEquals(1, receivers);
    }

    @Test
    public void registerLogoutAndLoginAgainGiveTheName() {
        submit(openLoginForm(game), R.id.btn_register, "alice", "secret");
        assertEquals("TpSdkMsg.LoginCallBack: alice", lastUnityMessage());
        game.resume();
        // After resuming, the last message is still the name and not Close.
        assertEquals("TpSdkMsg.LoginCallBack: alice", lastUnityMessage());

        game.get().logout(0);
        shadowOf(game.get().getMainLooper()).idle();
        assertNull(storedUser());

        // Logging in again with the same credentials stores the user with an id.
        submit(openLoginForm(game), R.id.btn_login, "alice", "secret");
        assertEquals("TpSdkMsg.LoginCallBack: alice", lastUnityMessage());
        assertEquals("alice", storedUser().getUsername());
        assertNotNull(storedUser().getUserid());
    }

    @Test
    public void refusedSignInsAnswerEmptyThenCloseOnResume() {
        // This first registration makes the name taken, so the second registration below is
        // refused.
        submit(openLoginForm(game), R.id.btn_register, "bob", "pw");
        game.resume();
        game.get().logout(0);

        submit(openLoginForm(game), R.id.btn_register, "bob", "other");
        // A refused registration gives an empty name, and resuming afterwards adds Close.
        assertEquals("TpSdkMsg.LoginCallBack: ", lastUnityMessage());
        game.resume();
        assertEquals("TpSdkMsg.LoginCallBack: Close", lastUnityMessage());

        submit(openLoginForm(game), R.id.btn_login, "bob", "wrong");
        assertEquals("TpSdkMsg.LoginCallBack: ", lastUnityMessage());
        // A wrong password is refused as well, and nothing is stored.
        assertNull(storedUser());
    }

    @Test
    public void anEmptyFieldIsRefusedAndLeavingTheFormGivesClose() {
        LoginActivity form = openLoginForm(game);
        int before = unityMessages().size();
        // With both fields empty the form stays open and shows a toast; settle waits long enough
        // for an answer that must not come.
        form.findViewById(R.id.btn_login).performClick();
        settle();
        assertFalse(form.isFinishing());
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());

        form.finish();
        game.resume();
        // Leaving the form and resuming adds exactly one message, Close.
        assertEquals(before + 1, unityMessages().size());
        assertEquals("TpSdkMsg.LoginCallBack: Close", lastUnityMessage());
    }

    @Test
    public void facebookSignInGivesTheAccount() {
        // The id opens the Session; no facebook.user.name is set, and the email becomes the stored
        // username.
        System.setProperty("facebook.user.id", "1001");
        System.setProperty("facebook.user.email", "carol@example.com");
        LoginActivity form = openLoginForm(game);
        form.findViewById(R.id.btn_facebook).performClick();
        // Robolectric does not pass results between activities, so the test builds
        // FacebookAuthActivity by hand, waits for it to finish and hands its result back to the
        // form.
        Intent facebook = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FacebookAuthActivity.class.getName(), facebook.getComponent().getClassName());

        FacebookAuthActivity auth = Robolectric.buildActivity(FacebookAuthActivity.class, facebook).setup().get();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(form).receiveResult(facebook, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        waitFor(form::isFinishing);
        assertEquals("TpSdkMsg.LoginCallBack: carol@example.com", lastUnityMessage());
        assertEquals("carol@example.com", storedUser().getUsername());
    }
}
