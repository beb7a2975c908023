/*
 * Runs one login GET on AsyncTask: onPreExecute shows progress on the main thread, doInBackground
 * maps every outcome to a LoginResult code, and one of onPostExecute or onCancelled passes a
 * result to the callback. The whole body is read into memory before the result is built, and once
 * the connection is known to be HTTP it is disconnected on every path.
 */
package tasks;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import callbacks.LoginCallback;
import network.LoginResult;

/**
 * GETs one URL in the background and hands the answer to the callback on the main thread.
 * Codes: the HTTP status for a 2xx answer (body holds it); -1 cancelled; -2 the text is no URL;
 * -6 a URL but not http(s) with a host; -3 no connection or the transfer broke; -4 the server
 * denied access (401, 403); -5 any other status, i.e. the server did not answer as an Xtream
 * API does.
 */
public final class LoginTask extends AsyncTask<String, Void, LoginResult> {
    public final LoginCallback callback;

    public LoginTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.showProgress();
    }

    @Override
    protected LoginResult doInBackground(String... urls) {
        URLConnection connection;
        try {
            // Only the first argument is used; text with no scheme, such as "example", is a
            // MalformedURLException and gives -2.
            URL url = new URL(urls[0]);
            // openConnection only builds the connection object; no network traffic happens until
            // getResponseCode.
            connection = url.openConnection();
            if (!(connection instanceof HttpURLConnection) || url.getHost().isEmpty()) {
                return new LoginResult(-6, null);
            }
        } catch (MalformedURLException e) {
            return new LoginResult(-2, null);
        } catch (IOException e) {
            return new LoginResult(-3, null);
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        try {
            // 15 s to connect and 30 s per read; running out throws SocketTimeoutException, an
            // IOException, so it reports -3.
            http.setConnectTimeout(15000);
            http.setReadTimeout(30000);
            // Sends the request; 401 and 403 are checked before the 2xx range so they keep their
            // own code.
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                return new LoginResult(-4, null);
            }
            if (code < 200 || code > 299) {
                return new LoginResult(-5, null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until end of stream; an answer of any size is held whole in
                // body.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new LoginResult(code, body.toByteArray());
        } catch (IOException e) {
            return new LoginResult(-3, null);
        } finally {
            http.disconnect();
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        callback.onLoginResult(result);
    }

    @Override
    protected void onCancelled(LoginResult result) {
        // Whatever doInBackground returned is dropped; the callback sees -1 for every cancelled
        // run.
        callback.onLoginResult(new LoginResult(-1, null));
    }
}
