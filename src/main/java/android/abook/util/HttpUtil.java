/*
 * Blocking HTTP GET helpers built on the Apache HttpClient bundled with Android. request sends one
 * GET through a new DefaultHttpClient per call; getEntity keeps only responses with status 200 and
 * turns other statuses and I/O errors into null; getResponse decodes that entity to a String,
 * UTF-8 by default. Each method is static, so the singleton instance holds no state.
 */
package android.abook.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
    private static HttpUtil INSTANCE = new HttpUtil();

    private HttpUtil() {
    }

    public synchronized static HttpUtil getInstance() {
        return INSTANCE;
    }

    public static JSONObject getJSONObject(String url) {
        getEntity(url);
        return null;
    }

    public static String getResponse(String url) {
        return getResponse(url, "UTF-8");
    }

    public static String getResponse(String url, String charset) {
        String s = null;
        HttpEntity entity = getEntity(url);
        if (entity != null) {
            try {
                // charset is only the fallback used when the response declares none in its
                // Content-Type; a read or parse failure is printed and null is returned.
                s = EntityUtils.toString(entity, charset);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    public static HttpEntity getEntity(String url) {
        try {
            HttpResponse response = request(url);
            // Any status other than 200, including other 2xx codes such as 204, yields null.
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                return response.getEntity();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Network exceptions propagate to the caller, and the call blocks the calling thread, so it
     * must not run on Android's main thread.
     */
    public static HttpResponse request(String url) throws ClientProtocolException, IOException {
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        return client.execute(httpGet);
    }
}
