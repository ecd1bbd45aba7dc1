package vn.ixvalia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.util.ComplexPreferences;
import vn.ixvalia.core.utility.SmartLog;

/** What the game opens of the SDK: the login and payment forms and the floating icon. */
public class InterfaceManager {
    private static InterfaceManager instance;

    /** The game's activity that showed the floating icon, over which the icon opens the payment form. */
    private Activity iconActivity;

    public interface OnResultListener {
        void onResult(Boolean result);
    }

    public static InterfaceManager getInstance() {
        if (instance == null) {
            instance = new InterfaceManager();
        }
        return instance;
    }

    public void showLoginForm(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Opens the payment form for a signed-in player; the listener hears whether it opened. */
    public void showPaymentForm(Activity activity, OnResultListener listener) {
        UserResponse user = ComplexPreferences.getComplexPreferences(activity, null, Context.MODE_PRIVATE)
                .getObject("LOGIN", UserResponse.class);
        if (user == null) {
            listener.onResult(false);
            return;
        }
        activity.startActivity(new Intent(activity, PaymentActivity.class));
        listener.onResult(true);
    }

    /** Shows the floating icon at x, y over the game. */
    public void showMainFormIcon(Activity activity, int x, int y) {
        iconActivity = activity;
        activity.startService(new Intent(activity, AssistiveTouchService.class).putExtra("x", x).putExtra("y", y));
    }

    /** A tap on the floating icon. */
    public void onMainFormIconClick() {
        showPaymentForm(iconActivity, new OnResultListener() {
            @Override
            public void onResult(Boolean result) {
                SmartLog.e("InterfaceManager", "payment form from the icon: " + result);
            }
        });
    }
}
