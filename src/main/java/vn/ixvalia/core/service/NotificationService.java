/*
 * Shows a single notification as a full-screen overlay each time the service is started with game,
 * content, notificationId and time extras. onStartCommand detaches the overlay left from an
 * earlier start and builds an MCNotification, falling back to SdkConfig.GAME when no game extra is
 * given. addView then attaches a NotificationView for it through the WindowManager. Nothing is
 * stored, so each start shows only its own notification. The rlAlert field is shared by
 * onStartCommand and removeView, and onCreate must run first so runOnUiThread has a Handler.
 */
package vn.ixvalia.core.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.MCNotification;
import vn.ixvalia.core.dao.MCNotificationList;
import vn.ixvalia.core.ui.notification.NotificationView;

public class NotificationService extends Service {


    private WindowManager windowManager;

    /**
     * The overlay attached by addView; null until the first start.
     */
    NotificationView rlAlert;
    NotificationView lvAlert;

    Handler handler;

    private MCNotificationList notificationList;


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
        // Re-fetched on each start because removeView nulls the field.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            // Detaching first keeps one overlay at a time; the exception thrown when nothing is
            // attached is ignored.
            windowManager.removeView(rlAlert);
        } catch (Exception e) {
        }


        Bundle extras = intent.getExtras();
        String game = extras.getString("game");
        // A start without a game extra still gets a title from SdkConfig.GAME.
        if (game == null) {
            game = SdkConfig.GAME;
        }

        String content = extras.getString("content");
        int notificationId = extras.getInt("notificationId");
        // Long.parseLong throws NumberFormatException unless time is a numeric string such as
        // "12345".
        Long timeStamp = Long.parseLong(extras.getString("time"));

        MCNotification mNotification = new MCNotification(game, content, notificationId, timeStamp);

        Log.i("", "game s la:" + game + "      " + mNotification.getGame());

        addView(mNotification);

        // Waits 20 seconds off the main thread, then posts back through the Handler a runnable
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
        // Needs the Handler from onCreate; posted work runs on the main thread, where onCreate
        // ran.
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
     * Returns the integer in "status", reading it as a string first so "200" and 200 both give
     * 200; malformed JSON or a missing key gives Integer.MIN_VALUE.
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

    public void addView(MCNotification mNotification) {
        Log.i("", "cmnr addview: 1");
        // Full-screen system-level window shown over the lock screen that turns the screen on; x
        // and y offset it from the top-left corner.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        params.x = initialX;
        params.y = initialY;

        Log.i("", "cmnr addview: 2");
        // Unlike the list service, the view receives only this one notification.
        rlAlert = new NotificationView(getApplicationContext(), mNotification);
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
            // Nulled whether or not removal succeeded, so onStartCommand fetches it again.
            windowManager = null;

        }
    }

    private void lockScreen() {
        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);

    }

}
