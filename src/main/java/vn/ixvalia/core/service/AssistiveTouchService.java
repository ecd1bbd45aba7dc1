/*
 * Puts a floating icon in its own window over other apps and moves it on each later start. The
 * first start creates the icon and adds it at the intent's x and y, measured from the top-left.
 * Later starts only move it, and onDestroy removes it. A tap goes to InterfaceManager, which opens
 * the payment form over the activity that asked for the icon.
 */
package vn.ixvalia.core.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.R;

/**
 * The SDK's floating icon over the game, at the x and y extras of each start; a tap opens the
 * payment form, and stopping the service takes the icon away.
 */
public class AssistiveTouchService extends Service {
    private WindowManager windowManager;
    private ImageView icon;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE makes this an overlay window above other windows, and FLAG_NOT_FOCUSABLE
        // leaves key input and focus with the game.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner;
        // missing extras give 0, 0.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = intent.getIntExtra("x", 0);
        params.y = intent.getIntExtra("y", 0);
        if (icon == null) {
            icon = new ImageView(this);
            icon.setImageResource(R.drawable.sdk_floating_icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InterfaceManager.getInstance().onMainFormIconClick();
                }
            });
            windowManager.addView(icon, params);
        } else {
            windowManager.updateViewLayout(icon, params);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (icon != null) {
            windowManager.removeView(icon);
            icon = null;
        }
        super.onDestroy();
    }
}
