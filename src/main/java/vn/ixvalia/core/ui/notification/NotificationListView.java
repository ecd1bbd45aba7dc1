package vn.ixvalia.core.ui.notification;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import vn.ixvalia.core.dao.MCNotification;
import vn.ixvalia.core.dao.MCNotificationList;

/** The stored notifications as a vertical list of cards, in the list's order (newest first). */
public class NotificationListView extends ScrollView {

    public NotificationListView(Context context, MCNotificationList notificationList) {
        super(context);
        LinearLayout cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        for (MCNotification notification : notificationList) {
            cards.addView(new NotificationView(context, notification));
        }
        addView(cards);
    }
}
