/*
 * Runs one HTTP request per call on a new thread and hands the body back on the activity's UI
 * thread. call starts the thread; request builds the URL from SdkConfig.BASE_URL plus path, sends
 * form fields as a POST body when given, and reads the whole answer as UTF-8. Any IOException,
 * including one thrown for a failure status, becomes a null answer, which shows a network-error
 * toast instead of calling the callback.
 */
package vn.ixvalia.core.api;

import android.app.Activity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.utility.SmartLog;

/** Calls the SDK server at SdkConfig.BASE_URL on a background thread. */
public class SdkApi {
    public interface Callback {
        /** Runs on the activity's UI thread with the server's answer. */
        void onResponse(String response);
    }

    /**
     * With params a form-encoded POST, without them a GET. When the server cannot be reached, the
     * activity says so and the callback is not called.
     */
    public static void call(final Activity activity, final String path, final Map<String, String> params,
                            final Callback callback) {
        // Each call gets its own thread with no queue or limit, so calls run in parallel and their
        // answers arrive in whatever order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = request(path, params);
                } catch (IOException e) {
                    SmartLog.e("SdkApi", path + ": " + e);
                }
                final String answer = response;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            Toast.makeText(activity, R.string.sdk_network_error, Toast.LENGTH_SHORT).show();
                        } else {
                            callback.onResponse(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String request(String path, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.BASE_URL + path).openConnection();
        // Both timeouts are 10 s, so a dead server fails the call after about 10 s to connect, or
        // 10 s waiting on a read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (params != null) {
                StringBuilder body = new StringBuilder();
                // Keys and values are URL-encoded as UTF-8 and joined with &, in the HashMap's
                // iteration order; for example, username "a b" and pin "1" give username=a+b and
                // pin=1 in either order.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                // setDoOutput turns the request into a POST; without params it stays the default
                // GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For a 4xx or 5xx status getInputStream throws, so the server's error body is never
            // read and the caller sees a network error.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs on success and failure alike.
            connection.disconnect();
        }
    }
}
