/*
 * Fixes the target address, request code and method when it is built. send then shows an optional
 * dialog, runs post on a new thread and returns to the main thread through a Handler. The listener
 * is read only when the reply arrives, so a listener set after send still gets the reply if it is
 * set before the reply comes back. A null from post means failure and produces a toast, so
 * listeners only ever receive a non-null, trimmed body.
 */
package app.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yw.blaupunkt.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the server: the params are POSTed form-encoded to {@code <address>/<method>} on a
 * background thread and the reply body is handed to the listener on the main thread. A progress
 * dialog shows while it waits when asked; a failed connection toasts and calls no listener.
 */
public class ServerRequest {
    /**
     * requestCode and method are echoed back, letting one listener tell apart several requests.
     */
    public interface ResponseListener {
        void onResponse(String method, int requestCode, String result);
    }

    /**
     * Used for the toast and the dialog; only an Activity context gets a progress dialog.
     */
    private final Context context;
    private final String address;
    private final int requestCode;
    private final String progressMessage;
    private final String method;
    private ResponseListener listener;
    /**
     * Stays null when no dialog was shown.
     */
    private ProgressDialog progressDialog;

    public ServerRequest(Context context, int requestCode, boolean showProgress, String method) {
        this(context, null, requestCode, showProgress, method);
    }

    public ServerRequest(Context context, int requestCode, String progressMessage, String method) {
        this(context, null, requestCode, progressMessage, method);
    }

    /** A call to another service at {@code url}; the server-address setting replaces it too. */
    public ServerRequest(Context context, String url, int requestCode, boolean showProgress, String method) {
        // A true showProgress becomes the progress_loading text, and false becomes null, which
        // means no dialog.
        this(context, url, requestCode,
                showProgress ? context.getString(R.string.progress_loading) : null, method);
    }

    private ServerRequest(Context context, String url, int requestCode, String progressMessage, String method) {
        this.context = context;
        // Precedence is the stored setting, then url, then the service_addr resource; with an
        // empty setting and a null url the resource is used.
        String setting = AppSettings.getInstance(context).getServerAddress();
        this.address = !setting.isEmpty() ? setting
                : url != null ? url : context.getString(R.string.service_addr);
        this.requestCode = requestCode;
        this.progressMessage = progressMessage;
        this.method = method;
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void send(final HashMap<String, Object> params) {
        // The dialog is not cancelable by the user and closes only when the reply is handled.
        if (progressMessage != null && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because the network call blocks until it finishes or
                // times out.
                final String result = post(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing a dialog whose activity has already gone throws
                        // IllegalArgumentException, which is ignored here.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                // the activity went away while the request ran
                            }
                        }
                        // Both an unreachable server and a non-200 status arrive here as null.
                        if (result == null) {
                            Toast.makeText(context, R.string.notification_FailedServerConnection_errormsg,
                                    Toast.LENGTH_SHORT).show();
                        } else if (listener != null) {
                            listener.onResponse(method, requestCode, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The reply body, or null when the server can't be reached. */
    private String post(HashMap<String, Object> params) {
        HttpURLConnection connection = null;
        try {
            // Null params give an empty body. HashMap order is unspecified, so the field order
            // varies, and each value is sent through String.valueOf.
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Puts '&' only between pairs, so {DeviceID=5, TimeZones=0:00} becomes
                    // DeviceID=5&TimeZones=0%3A00 in some order.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            // The method is appended after a single slash, so an address that already ends in '/'
            // produces a double slash.
            connection = (HttpURLConnection) new URL(address + "/" + method).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is treated like a connection failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            // trim removes surrounding whitespace and newlines, so callers can compare the body
            // exactly, for example with "1".
            return reply.toString("UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (connection != null) connection.disconnect();
        }
    }
}
