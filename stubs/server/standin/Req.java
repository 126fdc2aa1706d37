package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in backend: one request as a handler sees it. Parameters come from the query string and
 * from a form body alike ("+" and "%20" are spaces; a raw "%" that starts no escape stays as it
 * is). The session is the "token" parameter or else the JSESSIONID cookie.
 */
public final class Req {

    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The raw body (uploads read it; a form body is also in params). */
    public final byte[] body;
    /** The JSESSIONID the request carried, or null. */
    public final String cookie;
    /** A session id to send back as Set-Cookie, or null. */
    String mSetCookie;

    Req(String method, String host, String path, String rawQuery, String cookieHeader, String contentType, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
        if (rawQuery != null) parse(rawQuery.getBytes(StandardCharsets.ISO_8859_1));
        if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
            parse(body);
        }
        String id = null;
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                part = part.trim();
                if (part.startsWith("JSESSIONID=")) id = part.substring("JSESSIONID=".length());
            }
        }
        cookie = id;
    }

    //***************** + parameters +
    /** The parameter, or null. */
    public String p(String name) {
        return params.get(name);
    }

    /** The parameter; missing or empty fails with 10005. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "缺少参数" + name);
        return v;
    }

    public int i(String name, int defaultValue) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new StandIn.Fail(StandIn.BAD_PARAMETER, "参数错误" + name);
        }
    }

    private void parse(byte[] raw) {
        int start = 0;
        for (int i = 0; i <= raw.length; i++) {
            if (i == raw.length || raw[i] == '&') {
                int eq = start;
                while (eq < i && raw[eq] != '=') eq++;
                if (eq > start) {
                    String key = decode(raw, start, eq);
                    String value = eq < i ? decode(raw, eq + 1, i) : "";
                    params.putIfAbsent(key, value);
                }
                start = i + 1;
            }
        }
    }

    static String decode(byte[] b, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            int c = b[i];
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < to && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }
    //***************** - parameters -

    //***************** + session +
    /** The live session record of this request ("token" parameter, else cookie), or null. */
    public Map<String, String> session() {
        String id = p("token");
        if (id == null || id.isEmpty()) id = cookie;
        return StandIn.session(id);
    }

    /** The logged-in account; fails with 10001 (log in again) when the session is unknown or gone. */
    public Map<String, String> account() {
        Map<String, String> s = session();
        Map<String, String> account = s == null ? null : StandIn.data().get("account", s.get("accountId"));
        if (account == null) throw new StandIn.Fail(StandIn.NOT_LOGGED_IN, "登录已失效，请重新登录");
        return account;
    }

    /** The teacher record named by "teacherId"; it must belong to the logged-in account. */
    public Map<String, String> teacher() {
        Map<String, String> account = account();
        Map<String, String> teacher = StandIn.data().get("teacher", p("teacherId"));
        if (teacher == null || !account.get("id").equals(teacher.get("accountId"))) {
            throw new StandIn.Fail(StandIn.BAD_PARAMETER, "教师不存在");
        }
        return teacher;
    }

    /** Sends "Set-Cookie: JSESSIONID=id; Path=/" with the reply. */
    public void setCookie(String id) {
        mSetCookie = id;
    }
    //***************** - session -
}
