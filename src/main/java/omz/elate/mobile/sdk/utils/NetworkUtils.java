/*
 * Sends the library's HTTP requests with HttpURLConnection. sendGet returns a whole 2xx body as
 * UTF-8 text and throws IOException for any other status. sendPost writes a JSON body and reduces
 * the outcome to true or false, logging each I/O failure instead of throwing.
 */
package omz.elate.mobile.sdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * GETs url + params and returns the body of the answer as text
     */
    public static String sendGet(String url, String params) throws IOException {
        // params is appended with no separator, so url + params must already form the whole
        // address.
        HttpURLConnection con = (HttpURLConnection) new URL(url + params).openConnection();
        try {
            // Integer division keeps only the hundreds digit: 204 gives 2 and passes, while 304
            // gives 3 and throws.
            if (con.getResponseCode() / 100 != 2) {
                throw new IOException("GET " + url + " answered " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Disconnects after a read body and after the status exception alike.
            con.disconnect();
        }
    }

    /**
     * POSTs data to path as UTF-8 JSON
     *
     * @return true when the server answers 2xx, false on any other answer or on an I/O error
     */
    public static boolean sendPost(String path, String data) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(path).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // Any status outside 200 to 299 gives false, the same as an I/O error.
            return con.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            Log.e(TAG, "POST " + path + " failed: " + e.getMessage());
            return false;
        } finally {
            // con is still null when the URL is malformed; MalformedURLException is an
            // IOException, so that case goes through the catch first.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
