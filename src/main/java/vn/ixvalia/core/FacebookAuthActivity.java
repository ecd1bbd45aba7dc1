/*
 * Signs the user in to Facebook and returns who they are to the activity that started this one, as
 * a JSON string. onCreate builds a FacebookManager around the session callback, then logs out and
 * logs in. The lifecycle overrides pass start, stop, activity results and saved state on to that
 * manager. When the session reports opened, the callback asks the Graph API for the current user.
 * It then puts the token, an empty secret, the user id and the email under a "facebook" key, sets
 * RESULT_OK and finishes.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.socialauth.facebook.FacebookManager;
import vn.ixvalia.core.utility.SmartLog;

public class FacebookAuthActivity extends Activity implements Constants {
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	/**
	 * Key of the result extra that callers read; its value looks like
	 * {"facebook":{"token":...,"secret":"","userId":...,"accountName":...}}.
	 */
	public static String FACEBOOK_RESPONSE_INFO_OAUTH = "face_book_response_info_Oauth";

    /**
     * One callback instance is given to the manager and runs on each session state change, but it
     * starts the profile request only when the session is open.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private FacebookManager fbManager = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The manager is built before the login call, and the lifecycle forwards below skip their
		 // work while it is still null.
		 fbManager = new FacebookManager(this, statusCallback, savedInstanceState);
		 // Log out first so that a fresh login is always requested.
		 onClickLogout();
		 onClickLogin();
	}

    @Override
    public void onStart() {
        super.onStart();
        if(fbManager != null)
            fbManager.start();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if(fbManager != null)
            fbManager.finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(fbManager != null)
            fbManager.updateAuthResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fbManager != null) {
            fbManager.onSaveInstanceState(outState);
        }
    }


    private void onClickLogin(){
    	fbManager.login();
    }
    
    private void onClickLogout(){
    	fbManager.logout();
    }

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			if (session != null && session.isOpened()) {
                // make request to the /me API
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							// callback after Graph API response with user
							// object
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// A response that arrives for a session that is no longer the
								// active one is dropped: no result is set and the activity stays
								// open.
								if (session == Session.getActiveSession()) {
									if (user != null) {
										String profileName = user.getName();
										String accountName;
										// When the profile has no email property, accountName
										// falls back to the literal string "email".
										if(user.getProperty("email") != null){
											accountName = user.getProperty("email").toString();
										}else
										{
											accountName = "email";
										}
                                        final String userId = user.getId();
										SmartLog.e("SessionStatusCallback", "userId: " + userId);
										SmartLog.e("SessionStatusCallback", "profileName: " + profileName);
										SmartLog.e("SessionStatusCallback", "email: " + accountName);

										JSONObject jsonObjectRoot = new JSONObject();
										JSONObject jsonObjectResponseInfoOauth = new JSONObject();
										// Each put has its own try, so a failure on one field
										// still lets the others be added to the object.
										try {
											jsonObjectResponseInfoOauth.put("token", fbManager.getAccessToken());
										} catch (JSONException e2) {
										}
										try {
											jsonObjectResponseInfoOauth.put("secret", "");
										} catch (JSONException e2) {
										}
										try {
											jsonObjectResponseInfoOauth.put("userId", userId);
										} catch (JSONException e2) {
										}
										try {
											jsonObjectResponseInfoOauth.put("accountName", accountName);
										} catch (JSONException e2) {
										}
										
										try {
											jsonObjectRoot.put("facebook", jsonObjectResponseInfoOauth);

											Intent intent = new Intent();
											intent.putExtra(FACEBOOK_RESPONSE_INFO_OAUTH, jsonObjectRoot.toString());

											// RESULT_OK with this intent delivers the JSON string
											// to the caller's onActivityResult.
											setResult(RESULT_OK, intent);
											finish();
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									} else {
										// A null user ends the activity without calling setResult,
										// so the caller gets the default RESULT_CANCELED.
										finish();
									}
								}
							}
						});

				// The request runs asynchronously, so onCompleted, and the finish it calls, happen
				// later, after the Graph API answers.
				Request.executeBatchAsync(request);
			} else if (exception != null) {
				// a cancelled or failed sign-in goes back to the form
				finish();
			}
		}
	}

}
