package vn.ixvalia.core.dao;

import java.util.ArrayList;

/** The notifications that NotificationListService keeps, newest first. */
public class MCNotificationList extends ArrayList<MCNotification> {
}
