/*
 * Wraps the Facebook SDK's active Session for one activity and its status callback. The
 * constructor restores a session saved in the instance state. start and finish attach and detach
 * the callback, so they are paired with the activity's lifecycle. login opens the session with its
 * login UI, and updateAuthResult must receive the activity's onActivityResult so the session can
 * finish signing in.
 */
package vn.ixvalia.core.socialauth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

/** Runs a Facebook sign-in for an activity, which hears of it through its status callback. */
public class FacebookManager {
    private final Activity activity;
    private final Session.StatusCallback statusCallback;

    public FacebookManager(Activity activity, Session.StatusCallback statusCallback, Bundle savedInstanceState) {
        this.activity = activity;
        this.statusCallback = statusCallback;
        if (savedInstanceState != null) {
            Session session = Session.restoreSession(savedInstanceState);
            if (session != null) {
                Session.setActiveSession(session);
            }
        }
    }

    public void start() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(statusCallback);
        }
    }

    public void finish() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(statusCallback);
        }
    }

    public void updateAuthResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    public void login() {
        // true allows the login UI to be shown, and the callback hears each state change of the
        // session.
        Session.openActiveSession(activity, true, statusCallback);
    }

    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Also clears the cached token, so the next login has to authorise again.
            session.closeAndClearTokenInformation();
        }
    }

    public String getAccessToken() {
        Session session = Session.getActiveSession();
        return session == null ? null : session.getAccessToken();
    }
}
