/*
 * Shows a full-screen overlay listing stored notifications each time the service is started with
 * content, notificationId and time extras. onStartCommand first detaches any overlay left from an
 * earlier start. It then builds an MCNotification and hands it to addView, which merges it into
 * the list kept under "NOTIFICATION_LIST" in ComplexPreferences. addView saves that list and
 * attaches a NotificationListView for it through the WindowManager. The shared rlAlert field holds
 * the one attached overlay, and onCreate must run first so runOnUiThread has a Handler.
 */
package vn.ixvalia.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.dao.MCNotification;
import vn.ixvalia.core.dao.MCNotificationList;
import vn.ixvalia.core.ui.notification.NotificationListView;
import vn.ixvalia.core.util.ComplexPreferences;

public class NotificationListService extends Service {

    private LinearLayout llAlert;

    private TextView tvMsg;

    private ImageView chatHead;

    /**
     * Reloaded from preferences on every addView call, so it mirrors what is stored rather than
     * what this instance has seen.
     */
    private MCNotificationList notificationList;

    private WindowManager windowManager;

    /**
     * Overlay currently attached by addView; null before the first call, which is why every
     * removal of it is wrapped in a catch.
     */
    NotificationListView rlAlert;
    NotificationListView lvAlert;

    Handler handler;

    int MAX_TRY = 3;

    int count = MAX_TRY;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("", "cmnr start service 0: ");
        // Fetched again on each start because removeView sets the field to null and addView needs
        // it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            // Keeps at most one overlay attached; on the first start rlAlert is null and the
            // thrown exception is ignored.
            windowManager.removeView(rlAlert);
        } catch (Exception e) {
        }
        Bundle extras = intent.getExtras();

        String content = extras.getString("content");
        int notificationId = extras.getInt("notificationId");
        // The time extra must be a numeric string: "12345" parses to 12345 milliseconds, and
        // anything else throws NumberFormatException here.
        Long timeStamp = Long.parseLong(extras.getString("time"));
        MCNotification mNotification = new MCNotification(content, notificationId, timeStamp);

        addView(mNotification);

        // Sleeps 20 seconds off the main thread, then posts back through the Handler a runnable
        // that only logs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20000); // Waits for 20 seconds
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("", "cmnr remove view: " + 0);
                    }
                });

            }
        }).start();
        return START_NOT_STICKY;
    }

    protected void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    private WindowManager.LayoutParams params = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void callRecharge() {
        Log.d("", "cmnr start service 0: ");

        Log.d("", "cmnr start service 1: ");
    }

    /**
     * Reads "status" as a string before converting, so both {"status":"200"} and {"status":200}
     * give 200. Malformed JSON or a missing key returns Integer.MIN_VALUE, while a non-numeric
     * status such as "ok" throws NumberFormatException.
     */
    public int getStatus(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return Integer.parseInt(jsonObject.getString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Integer.MIN_VALUE;
    }

    private int initialX = 0;
    private int initialY = 0;

    /**
     * Requires windowManager to be set, as onStartCommand does first; each call rewrites the
     * stored list before showing it.
     */
    public void addView(MCNotification mNotification) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE);
        notificationList = complexPreferences.getObject("NOTIFICATION_LIST", MCNotificationList.class);


        if (notificationList == null) {
            notificationList = new MCNotificationList();
        }

        // Keep only the newest notification of each type
        int type = mNotification.getType();
        for (int i = 0; i < notificationList.size(); i++) {
            if (notificationList.get(i).getType() == type) {
                notificationList.remove(i);
            }
        }


        // Inserting at index 0 keeps the newest first: stored [B] plus a new A of another type
        // becomes [A, B].
        notificationList.add(0, mNotification);

        complexPreferences.putObject("NOTIFICATION_LIST", notificationList);

        complexPreferences.commit();
        Log.i("", "cmnr addview: 1");

        // Arguments are width, height, x, y, window type, flags and pixel format, giving a
        // full-screen system-level window that shows over the lock screen and turns the screen on.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.RGBA_8888);

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        params.x = initialX;
        params.y = initialY;
        Log.i("", "cmnr addview: 2");
        // The view receives the whole stored list, not only the new notification.
        rlAlert = new NotificationListView(getApplicationContext(), notificationList);
        windowManager.addView(rlAlert, params);


    }

    public void removeView() {
        Log.i("", "cmnr remove: 1");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        params.x = 200;
        params.y = 300;
        Log.i("", "cmnr remove: 2");
        try {
            windowManager.removeView(rlAlert);
        } catch (Exception e) {
        } finally {
            // Cleared in finally whether or not removal succeeded, so the next start must fetch it
            // again.
            windowManager = null;

        }
    }

    private void lockScreen() {
        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);

    }

    /**
     * Deletes the stored list so the next addView starts from an empty one.
     */
    private void clearData() {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE);

        complexPreferences.deleting("NOTIFICATION_LIST");

        complexPreferences.commit();
    }
}
