/*
 * Sends each com.mcsdk.* broadcast that MainActivity's receiver handles and checks what follows.
 * Login, register and the three recharge actions end in a Unity-tagged callback message; the other
 * actions only write an SDK-tagged log line. setUp starts the game with SDK logging at level 4 and
 * stores a signed-in user under LOGIN in ComplexPreferences. The last checks show that without
 * this stored user the login name and the order's username come back empty. Every broadcast idles
 * the main looper, so the receiver has run before the last log is read.
 */
package com.jalvalia.Sdk;

import static com.jalvalia.Sdk.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.jalvalia.heroonline.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import vn.ixvalia.core.util.ComplexPreferences;

/** Each answer of the SDK, broadcast as the SDK does, reaches MainActivity's receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * A successful answer: time and token appear in the order as they are, and data supplies
     * username, amount (as a string), transaction id and server id.
     */
    private static final String OK = "{\"status\":1,\"msg\":\"ok\",\"time\":5,\"token\":\"tk\",\"data\":"
            + "{\"username\":\"erin\",\"amount\":\"20\",\"transId\":\"T9\",\"serverID\":\"3_304\"}}";
    /**
     * The expected order, with the card type left as %d because scratch and credit card give 1 and
     * mcpay gives 10.
     */
    private static final String ORDER = "TpSdkMsg.PayCallBack: username=erin^time=5^money=20^type=%d^status=1"
            + "^token=tk^transid=T9^serverid=3_304^channelid=304";

    private MainActivity game;

    @Before
    public void setUp() {
        // The SDK log lines that lastSdkLog reads need level 4; tearDown resets the static level.
        LogManager.LOG_LEVEL = 4;
        game = startGame().get();
        storeUser(true);
    }

    @After
    public void tearDown() {
        LogManager.LOG_LEVEL = 0;
    }

    /**
     * Writes or deletes the LOGIN object and commits, so the receiver's next read sees the change.
     */
    private void storeUser(boolean signedIn) {
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(game, null, Context.MODE_PRIVATE);
        if (signedIn) {
            preferences.putObject("LOGIN", Map.of("userid", "9", "username", "erin", "firstname", "Erin"));
        } else {
            preferences.deleting("LOGIN");
        }
        preferences.commit();
    }

    /**
     * Most actions carry their answer under the extra com.mcsdk.response; onoffservice instead
     * uses its own action name as the key.
     */
    private void broadcast(String action, String response) {
        broadcast(action, "com.mcsdk.response", response);
    }

    private void broadcast(String action, String extra, String response) {
        // setPackage keeps the broadcast within this app, and idling runs the receiver before the
        // caller checks logs.
        game.sendBroadcast(new Intent(action).setPackage(game.getPackageName()).putExtra(extra, response));
        shadowOf(game.getMainLooper()).idle();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has yet been logged under the SDK tag.
     */
    private String lastSdkLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDK");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void eachActionReachesItsCallback() {
        broadcast("com.mcsdk.login", OK);
        assertEquals("TpSdkMsg.LoginCallBack: erin", lastUnityMessage());
        broadcast("com.mcsdk.register", OK.replace("erin", "frank"));
        assertEquals("TpSdkMsg.LoginCallBack: frank", lastUnityMessage());
        broadcast("com.mcsdk.recharge.from.scratch.card", OK);
        assertEquals(String.format(ORDER, 1), lastUnityMessage());
        broadcast("com.mcsdk.recharge.from.mcpay", OK);
        assertEquals(String.format(ORDER, 10), lastUnityMessage());
        broadcast("com.mcsdk.credit.card", OK);
        assertEquals(String.format(ORDER, 1), lastUnityMessage());

        // The remaining actions reach no callback, so their SDK log lines, each with its own
        // number in parentheses, are checked instead.
        broadcast("com.mcsdk.changepass", OK);
        assertEquals("(4)----   userName : erin time : 5", lastSdkLog());
        broadcast("com.mcsdk.cardtype", "{\"status\":1,\"data\":[{\"type\":\"VTT\",\"name\":\"Viettel\",\"icon_image\":\"\"}]}");
        assertEquals("(1)----   List<Card> list 1", lastSdkLog());
        broadcast("com.mcsdk.newslist", "[1]");
        assertEquals("(10)----    json : [1]", lastSdkLog());
        broadcast("com.mcsdk.newsdetaile", "{\"id\":1}");
        assertEquals("(12)----    json : {\"id\":1}", lastSdkLog());
        broadcast("com.mcsdk.externallink", "{\"url\":\"u\"}");
        assertEquals("(13)----    json : {\"url\":\"u\"}", lastSdkLog());
        // This log line alone starts with a space.
        broadcast("com.mcsdk.onoffservice", "com.mcsdk.onoffservice", "{\"on\":1}");
        assertEquals(" (14)----   json : {\"on\":1}", lastSdkLog());
    }

    @Test
    public void refusedAndMalformedAnswersFallBack() {
        // An answer that is not JSON gives an empty login name.
        broadcast("com.mcsdk.login", "not json");
        assertEquals("TpSdkMsg.LoginCallBack: ", lastUnityMessage());
        // Status 1 with no data object also gives an empty name.
        broadcast("com.mcsdk.register", "{\"status\":1,\"time\":5,\"token\":\"tk\"}");
        assertEquals("TpSdkMsg.LoginCallBack: ", lastUnityMessage());

        // With serverID missing, the order carries the literal serverId.
        broadcast("com.mcsdk.recharge.from.scratch.card", OK.replace("\"serverID\"", "\"server\""));
        assertEquals(String.format(ORDER, 1).replace("3_304", "serverId"), lastUnityMessage());
        // A non-numeric amount gives money 0, status 0 and the literal transId, while the token is
        // kept.
        broadcast("com.mcsdk.recharge.from.scratch.card", OK.replace("\"20\"", "\"twenty\""));
        assertTrue(lastUnityMessage().matches(".*\\^money=0\\^type=1\\^status=0\\^token=tk\\^transid=transId.*"));
        // For both recharge kinds, a refused answer coming after an accepted one ends in Close.
        for (String recharge : new String[] {"scratch.card", "mcpay"}) {
            broadcast("com.mcsdk.recharge.from." + recharge, OK);
            broadcast("com.mcsdk.recharge.from." + recharge, OK.replace("\"status\":1", "\"status\":0"));
            assertEquals("TpSdkMsg.PayCallBack: Close", lastUnityMessage());
        }
        // mcpay with no data falls back just as the bad amount did, but with type 10.
        broadcast("com.mcsdk.recharge.from.mcpay", "{\"status\":1,\"time\":5,\"token\":\"tk\"}");
        assertTrue(lastUnityMessage().matches(".*\\^money=0\\^type=10\\^status=0\\^token=tk\\^transid=transId.*"));
        broadcast("com.mcsdk.credit.card", "{\"status\":0}");
        assertEquals("TpSdkMsg.PayCallBack: Close", lastUnityMessage());

        // A refused changepass logs only its time, under a different number than the success line.
        broadcast("com.mcsdk.changepass", "{\"status\":0,\"time\":7}");
        assertEquals("(5)----   time : 7", lastSdkLog());
        // cardtype with no data array logs an empty list.
        broadcast("com.mcsdk.cardtype", "{\"status\":1}");
        assertEquals("(1)----   List<Card> list 0", lastSdkLog());

        storeUser(false);
        broadcast("com.mcsdk.login", OK);
        // With no stored user, even a successful login answer gives an empty name.
        assertEquals("TpSdkMsg.LoginCallBack: ", lastUnityMessage());
        broadcast("com.mcsdk.recharge.from.scratch.card", OK);
        assertEquals(String.format(ORDER, 1).replace("username=erin", "username="), lastUnityMessage());
    }
}
