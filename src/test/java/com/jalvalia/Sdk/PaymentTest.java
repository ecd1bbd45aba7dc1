/*
 * Checks the in-game payment flow under Robolectric, against a local SdkServer that each test
 * starts, with a user registered and signed in and role info reported. Payment on MainActivity
 * starts PaymentActivity. That form fills its card-type spinner asynchronously, so openPaymentForm
 * waits for it. recharge fills the card form, waits for the form to finish and resumes the game,
 * and the result is then read from the last Unity-tagged log message. Tests also show that a
 * signed-out game opens no form, and follow the floating AssistiveTouchService window from
 * appearing to opening payment, stopping on pause and leaving on destroy.
 */
package com.jalvalia.Sdk;

import static com.jalvalia.Sdk.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvalia.heroonline.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import sdkserver.SdkServer;
import vn.ixvalia.core.PaymentActivity;
import vn.ixvalia.core.R;
import vn.ixvalia.core.service.AssistiveTouchService;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Created fresh in signIn and stopped in tearDown; startServer also points SdkConfig.BASE_URL
     * at it.
     */
    private SdkServer server;
    /**
     * Shared with the helpers, which pause it when an SDK form opens over it and resume it when
     * the form closes.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void signIn() throws Exception {
        server = startServer();
        game = startGame();
        // openLoginForm leaves the game paused, so it is resumed before the SDK is called again.
        submit(openLoginForm(game), R.id.btn_register, "dave", "secret");
        game.resume();
        game.get().UploadRoleInfo("1_Name_30_500_0", "7_S7_127.0.0.1_12");
    }

    @After
    public void tearDown() {
        server.stop();
        // LOG_LEVEL is static and one test raises it to 4, so it is put back to 0 so that later
        // tests start from the same level.
        LogManager.LOG_LEVEL = 0;
    }

    /**
     * Builds PaymentActivity from the Intent that Payment started, with the game paused beneath
     * it. It returns only once the card-type spinner has an adapter, so callers can use the card
     * list.
     */
    private PaymentActivity openPaymentForm() {
        game.get().Payment(1000, "order1", "http://127.0.0.1/pay", "0", "gems");
        // The started activity can be read only after the main looper has run its pending tasks.
        shadowOf(game.get().getMainLooper()).idle();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        game.pause();
        PaymentActivity form = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        Spinner cardTypes = form.findViewById(R.id.sp_card_type);
        // waitFor idles the looper and sleeps 10 ms per round, failing with "timed out" after 1000
        // rounds.
        waitFor(() -> cardTypes.getAdapter() != null);
        return form;
    }

    /**
     * Chooses the card type by spinner index, enters serial and PIN, and clicks recharge. It
     * blocks until the form finishes, so it suits only answers that close the form.
     */
    private void recharge(PaymentActivity form, int cardType, String serial, String pin) {
        ((Spinner) form.findViewById(R.id.sp_card_type)).setSelection(cardType);
        ((EditText) form.findViewById(R.id.et_serial)).setText(serial);
        ((EditText) form.findViewById(R.id.et_pin)).setText(pin);
        form.findViewById(R.id.btn_recharge).performClick();
        waitFor(form::isFinishing);
        game.resume();
    }

    @Test
    public void scratchCardRechargeGivesTheOrderAndAUsedCardGivesClose() {
        // Level 4 makes the SDK log its card list under the SDK tag, which confirms the count of 3
        // alongside the spinner.
        LogManager.LOG_LEVEL = 4;
        PaymentActivity form = openPaymentForm();
        assertEquals(3, ((Spinner) form.findViewById(R.id.sp_card_type)).getAdapter().getCount());
        assertTrue(ShadowLog.getLogsForTag("SDK").stream().anyMatch(l -> l.msg.endsWith("List<Card> list 3")));

        // With empty fields the form must stay open; settle gives a worker thread 200 ms to post
        // anything before the looper runs.
        form.findViewById(R.id.btn_recharge).performClick();
        settle();
        assertFalse(form.isFinishing());

        recharge(form, 1, "20002000200", "555566667777");
        String order = lastUnityMessage();
        // The order holds the signed-in name, a 36-character token of hex digits and dashes, and
        // fixed transaction, server and channel ids.
        assertTrue(order, order.matches("TpSdkMsg\\.PayCallBack: username=dave\\^time=\\d+\\^money=20000\\^type=1"
                + "\\^status=1\\^token=[-0-9a-f]{36}\\^transid=T1\\^serverid=12_304\\^channelid=304"));

        // The same serial and PIN on a new form give Close instead of an order.
        recharge(openPaymentForm(), 1, "20002000200", "555566667777");
        assertEquals("TpSdkMsg.PayCallBack: Close", lastUnityMessage());
    }

    @Test
    public void withNoSignInNoPaymentFormOpens() {
        // After logout, Payment starts no activity at all.
        game.get().logout(0);
        game.get().Payment(1000, "order1", "http://127.0.0.1/pay", "1", "gems");
        shadowOf(game.get().getMainLooper()).idle();
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void floatingIconShowsAfterSignInOpensPaymentAndGoesOnPause() {
        // The sign-in in signIn started the service, and the last started service is taken as that
        // start.
        List<Intent> started = shadowOf(game.get()).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals(AssistiveTouchService.class.getName(), start.getComponent().getClassName());
        ShadowWindowManagerImpl windows = Shadow.extract(game.get().getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // Robolectric does not run started services by itself, so the service is created and
        // started by hand from that Intent.
        ServiceController<AssistiveTouchService> service = Robolectric.buildService(AssistiveTouchService.class, start)
                .create().startCommand(0, 1);
        // Exactly one window is added, at the index of the old count, and placed at x 500, y 200.
        assertEquals(before + 1, windows.getViews().size());
        View icon = windows.getViews().get(before);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(500, params.x);
        assertEquals(200, params.y);

        icon.performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());

        // Pausing the game stops the service; destroying it removes its window and restores the
        // earlier count.
        game.pause();
        assertEquals(AssistiveTouchService.class.getName(),
                shadowOf(game.get()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(before, windows.getViews().size());
    }
}
