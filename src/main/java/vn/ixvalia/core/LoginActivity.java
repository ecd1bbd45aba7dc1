/*
 * Collects a username and password, or a Facebook sign-in, and sends it to the SDK server through
 * SdkApi. The login and register buttons post to "login" or "register". The Facebook button starts
 * FacebookAuthActivity, and onActivityResult posts its user id, token and account name to
 * "login/facebook" as a login. Every path meets in signIn, which stores the user under "LOGIN" in
 * ComplexPreferences when the answer's status is 1, then broadcasts the raw answer under the
 * matching action and closes the form.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import vn.ixvalia.core.api.SdkApi;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.util.ComplexPreferences;
import vn.ixvalia.core.utility.SmartLog;

/**
 * The SDK's login form. Each sign-in ends in the server's answer broadcast to the game; a
 * successful one first stores the user under "LOGIN".
 */
public class LoginActivity extends Activity implements Constants {
    /**
     * Request code that lets onActivityResult tell the Facebook result apart from any other
     * result.
     */
    private static final int REQUEST_FACEBOOK = 1;

    private EditText etUsername;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_login);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("login", ACTION_LOGIN);
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("register", ACTION_REGISTER);
            }
        });
        findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, FacebookAuthActivity.class), REQUEST_FACEBOOK);
            }
        });
    }

    private void submit(String path, String action) {
        // The username is trimmed but the password is not, so spaces around a password are sent as
        // typed. If either is empty, a toast is shown and no request is made.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.sdk_fill_in, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        signIn(path, params, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed Facebook sign-in, or any other request, ends here with nothing
        // sent and the form still open.
        if (requestCode != REQUEST_FACEBOOK || resultCode != RESULT_OK) {
            return;
        }
        try {
            // The result must carry JSON with a "facebook" object holding userId, token and
            // accountName. If any of these is missing, the JSONException is logged and no login is
            // attempted.
            JSONObject facebook = new JSONObject(data.getStringExtra(FacebookAuthActivity.FACEBOOK_RESPONSE_INFO_OAUTH))
                    .getJSONObject("facebook");
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", facebook.getString("userId"));
            params.put("token", facebook.getString("token"));
            params.put("accountName", facebook.getString("accountName"));
            signIn("login/facebook", params, ACTION_LOGIN);
        } catch (JSONException e) {
            SmartLog.e("LoginActivity", "Facebook answer: " + e);
        }
    }

    /**
     * action picks the broadcast the game receives, so a Facebook sign-in reports as ACTION_LOGIN.
     */
    private void signIn(String path, Map<String, String> params, final String action) {
        SdkApi.call(this, path, params, new SdkApi.Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject answer = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric status, so only an explicit 1
                    // stores the user. "data" must then be an object, or the store is skipped and
                    // the error logged.
                    if (answer.optInt("status") == 1) {
                        ComplexPreferences complexPreferences = ComplexPreferences
                                .getComplexPreferences(LoginActivity.this, null, MODE_PRIVATE);
                        complexPreferences.putObject("LOGIN",
                                new Gson().fromJson(answer.getJSONObject("data").toString(), UserResponse.class));
                        // commit writes synchronously, so the user is stored before the broadcast
                        // below and whatever handles it can read "LOGIN" at once.
                        complexPreferences.commit();
                    }
                } catch (JSONException e) {
                    SmartLog.e("LoginActivity", "answer: " + e);
                }
                // Sent for every answer, whether failed, unparseable or not, with the text
                // unchanged; setPackage keeps it inside this app. SdkApi skips this callback on a
                // network failure, so in that case the form stays open.
                sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(RESPONSE, response));
                finish();
            }
        });
    }
}
