package standin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in backend: the test hooks, called over HTTPS like the app calls the backend, so a test
 * in a Robolectric sandbox reaches the one server the listener started. Examples:
 * Admin.call("reset"); Admin.call("set", "table", "app", "id", "1", "versionNum", "45");
 * Admin.call("get", "table", "session", "id", token, "field", "captcha").
 */
public final class Admin {

    private Admin() {
    }

    /** GET https://web.teachapp.example/standin/{what}?k=v&... and returns the text. */
    public static String call(String what, String... keyValues) {
        try {
            StringBuilder url = new StringBuilder("https://web.teachapp.example/standin/").append(what);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(keyValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in admin call failed: " + what, e);
        }
    }

    /** The text of the captcha last served to this session (token). */
    public static String captcha(String token) {
        return call("get", "table", "session", "id", token, "field", "captcha");
    }

    /** The SMS code last sent to this phone. */
    public static String sms(String phone) {
        return call("get", "table", "smscode", "phone", phone, "field", "code");
    }
}
