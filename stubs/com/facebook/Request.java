/*
 * Stand-in for the Facebook SDK's Request (a sign-in service, not rebuilt here). The /me request
 * answers with the account that its session signed in, or null when the session is not open; the
 * answer reaches the callback later, on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.callback.onCompleted(request.session.isOpened() ? request.session.user : null, new Response());
                }
            }
        });
    }
}
