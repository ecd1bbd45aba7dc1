/*
 * Tests NotificationService and NotificationListService by starting them with intents that carry
 * game, content, notificationId and time extras, then inspecting the views they add to the window
 * manager. Each start of the card service leaves one window titled by the game extra, or "Game"
 * when it is null. In a 640dp landscape configuration the card takes a 320 left margin. A swipe of
 * a quarter of the card's width springs back, and one of three quarters removes the window. The
 * list service stores notifications under NOTIFICATION_LIST in ComplexPreferences, one per id with
 * the newest first, and shows them in one window.
 */
package vn.ixvalia.core.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import vn.ixvalia.core.ui.notification.NotificationListView;
import vn.ixvalia.core.ui.notification.NotificationView;

import java.time.Duration;
import java.util.List;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.MCNotificationList;
import vn.ixvalia.core.util.ComplexPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The services add their views through this application's window manager, so this same context
     * is used to read them back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Views currently attached through the window manager, in the order they were added.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * time is passed as a string of epoch milliseconds, not as a number.
     */
    private static Intent notification(String game, String content, int notificationId) {
        return new Intent().putExtra("game", game).putExtra("content", content)
                .putExtra("notificationId", notificationId).putExtra("time", "1700000000000");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Starts a new service and returns the first window, so it assumes no earlier window exists in
     * the test.
     */
    private View showCard() {
        Robolectric.buildService(NotificationService.class).create()
                .withIntent(notification("Dragon", "Gift ready", 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return windows().get(0);
    }

    @Test
    public void eachStartShowsOneCardTitledByItsGameOrTheSdkGame() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        service.withIntent(notification("Dragon", "Gift ready", 1)).startCommand(0, 1);
        assertEquals(1, windows().size());
        assertEquals("Dragon", text(windows().get(0), R.id.tv_title));
        assertEquals("Gift ready", text(windows().get(0), R.id.tv_content));

        // A second start with a null game still leaves one window, now titled "Game".
        service.withIntent(notification(null, "Server up", 2)).startCommand(0, 2);
        assertEquals(1, windows().size());
        assertEquals("Game", text(windows().get(0), R.id.tv_title));
        assertEquals("Server up", text(windows().get(0), R.id.tv_content));

        // A NotificationView built directly, without the service, has an empty title.
        assertEquals("", text(new NotificationView(context), R.id.tv_title));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void inLandscapeTheCardStandsInTheRightHalf() {
        View card = showCard().findViewById(R.id.rl_main);
        // At Robolectric's default density 640dp is 640 pixels, so a 320 margin puts the card's
        // left edge at half the screen width.
        assertEquals(320, ((RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin);
    }

    /**
     * Presses at (10,10), moves halfway and then the full distance, and lifts 1200 ms after the
     * press. Idling for one second lets the spring-back or dismiss animation finish before the
     * checks.
     */
    private void swipe(View view, float distance) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_MOVE, 10 + distance / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1200, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aShortSwipeSpringsBackAndOnePastHalfDismisses() {
        View card = showCard().findViewById(R.id.rl_main);
        // The card must be laid out, or distances taken as fractions of its width would all be
        // zero.
        assertTrue(card.getWidth() > 0);
        swipe(card, card.getWidth() / 4f);
        assertEquals(1, windows().size());
        // The swipe at a quarter width ends with the card back at translation 0 and the window
        // still there.
        assertEquals(0f, card.getTranslationX(), 0.01f);

        swipe(card, card.getWidth() * 0.75f);
        assertEquals(0, windows().size());
    }

    @Test
    public void theListKeepsOnePerIdNewestFirstAndShowsIt() {
        ServiceController<NotificationListService> service = Robolectric.buildService(NotificationListService.class).create();
        service.withIntent(notification(null, "A", 1)).startCommand(0, 1);
        service.withIntent(notification(null, "B", 2)).startCommand(0, 2);
        // A third start with id 1 replaces "A" rather than adding a third entry, and moves it to
        // the front.
        service.withIntent(notification(null, "A again", 1)).startCommand(0, 3);

        MCNotificationList stored = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE)
                .getObject("NOTIFICATION_LIST", MCNotificationList.class);
        assertEquals(2, stored.size());
        assertEquals("A again", stored.get(0).getContent());
        assertEquals("B", stored.get(1).getContent());

        assertEquals(1, windows().size());
        // The list is one NotificationListView whose first child is the LinearLayout of cards, in
        // stored order.
        LinearLayout cards = (LinearLayout) ((NotificationListView) windows().get(0)).getChildAt(0);
        assertEquals(2, cards.getChildCount());
        assertEquals("A again", text(cards.getChildAt(0), R.id.tv_content));
        assertEquals("B", text(cards.getChildAt(1), R.id.tv_content));
    }
}
