/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here). Opening signs in
 * the account that the system properties facebook.user.id, facebook.user.name and
 * facebook.user.email name (the email may be unset), with a new access token; with no id set the
 * sign-in is refused. Only the members that this project calls are here.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final String KEY_ID = "com.facebook.Session.id";
    private static final String KEY_TOKEN = "com.facebook.Session.token";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    GraphUser user;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        session.addCallback(callback);
        String id = System.getProperty("facebook.user.id");
        if (id == null) {
            session.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("no Facebook account is signed in"));
        } else {
            session.open(id, UUID.randomUUID().toString());
        }
        return session;
    }

    /** Gives back the session that saveSession kept, or null when the bundle holds none. */
    public static Session restoreSession(Bundle bundle) {
        String id = bundle.getString(KEY_ID);
        if (id == null || !id.equals(System.getProperty("facebook.user.id"))) {
            return null;
        }
        Session session = new Session();
        session.open(id, bundle.getString(KEY_TOKEN));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.isOpened()) {
            bundle.putString(KEY_ID, session.user.getId());
            bundle.putString(KEY_TOKEN, session.accessToken);
        }
    }

    private void open(String id, String token) {
        user = new GraphUser(id, System.getProperty("facebook.user.name"), System.getProperty("facebook.user.email"));
        accessToken = token;
        setState(SessionState.OPENED, null);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED, null);
    }

    /** The stand-in shows no sign-in screen of its own, so no activity result is its to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
