package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.StandIn.copy;
import static standin.StandIn.fail;
import static standin.StandIn.list;
import static standin.StandIn.ok;

/**
 * Stand-in backend: the core area's endpoints (areas/core.md §2 and Connection's register and
 * captcha): login with captcha after 3 wrong passwords, quick login, logout, update check, bound
 * schools, school params, push messages, phone check, SMS code, password reset and change,
 * registration, teacher and company info, students' leave list and approval.
 * Error codes: 10001 log in again, 10002 wrong phone or password, 10003 captcha needed,
 * 10004 captcha wrong, 10005 bad parameter, 10006 wrong old password, 10011 phone not
 * registered, 10012 phone registered, 10013 SMS code wrong, 1 SMS code expired.
 */
public final class Core {

    static final int WRONG_PASSWORD = 10002;
    static final int CAPTCHA_NEEDED = 10003;
    static final int CAPTCHA_WRONG = 10004;
    static final int WRONG_OLD_PASSWORD = 10006;
    static final int NOT_REGISTERED = 10011;
    static final int REGISTERED = 10012;
    static final int CODE_WRONG = 10013;
    static final int CODE_EXPIRED = 1;
    static final int FAILURES_BEFORE_CAPTCHA = 3;
    static final long CODE_MILLIS = 10 * 60 * 1000;
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111",
            "111101111001111"};
    private static final Random RANDOM = new Random();

    public static void register() {
        StandIn.route("/app/ajax/login", Core::login);
        StandIn.route("/app/ajax/quicklogin", Core::quickLogin);
        StandIn.route("/app/ajax/logout", Core::logout);
        StandIn.route("/captcha.jpg", Core::captcha);
        StandIn.route("/app/teacher/updatelog/get", Core::updateLog);
        StandIn.route("/download/teacher.apk", Core::apk);
        StandIn.route("/app/teacher/baseinfo/ajax/getbindteacher", Core::bindTeacher);
        StandIn.route("/app/teacher/companyschool/ajax/listparams", Core::listParams);
        StandIn.route("/app/teacher/apppushmessage/ajax/list", Core::pushList);
        StandIn.route("/app/account/ajax/isexist", Core::isExist);
        StandIn.route("/app/account/ajax/sendmsg", Core::sendMsg);
        StandIn.route("/app/account/ajax/changepassword", Core::changePassword);
        StandIn.route("/app/account/ajax/register", Core::registerAccount);
        StandIn.route("/app/account/ajax/updatepassword", Core::updatePassword);
        StandIn.route("/app/teacher/ajax/get", Core::teacherGet);
        StandIn.route("/app/teacher/company/ajax/get", Core::companyGet);
        StandIn.route("/app/teacher/companyschool/ajax/get", Core::schoolGet);
        StandIn.route("/app/teacher/subject/ajax/listdetail", Core::subjectList);
        StandIn.route("/app/teacher/ajax/studentoffwork/list", Core::leaveList);
        StandIn.route("/app/teacher/ajax/studentoffwork/update", Core::leaveUpdate);
    }

    //***************** + login +
    /** areaCode, userName, passWord, [captchCode]; the session goes back as Set-Cookie whatever the answer. */
    static Object login(Req r) {
        Map<String, String> s = StandIn.session(r.cookie);
        if (s == null) s = StandIn.newSession();
        r.setCookie(s.get("id"));
        Map<String, String> account = account(areaCode(r), r.need("userName"));
        String password = r.need("passWord");
        int failures = account == null ? 0 : Integer.parseInt(account.getOrDefault("loginFailures", "0"));
        if (failures >= FAILURES_BEFORE_CAPTCHA) {
            String expected = s.remove("captcha");
            String code = r.p("captchCode");
            if (expected == null || code == null || code.trim().isEmpty()) return fail(CAPTCHA_NEEDED, "请输入验证码");
            if (!expected.equalsIgnoreCase(code.trim())) return fail(CAPTCHA_WRONG, "验证码错误");
        }
        if (account == null) return fail(WRONG_PASSWORD, "账号或密码错误");
        if (!password.equals(account.get("password"))) {
            account.put("loginFailures", String.valueOf(++failures));
            if (failures >= FAILURES_BEFORE_CAPTCHA) return fail(CAPTCHA_NEEDED, "密码错误次数过多，请输入验证码");
            return fail(WRONG_PASSWORD, "账号或密码错误");
        }
        account.put("loginFailures", "0");
        s.put("accountId", account.get("id"));
        return ok(list(user(account, s)));
    }

    /** areaCode, userName, token: the token must be a live session of that account. */
    static Object quickLogin(Req r) {
        Map<String, String> s = StandIn.session(r.p("token"));
        Map<String, String> account = s == null ? null : StandIn.data().get("account", s.get("accountId"));
        if (account == null || !account.get("phone").equals(r.p("userName")) || !account.get("areaCode").equals(areaCode(r))) {
            return fail(StandIn.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return ok(list(user(account, s)));
    }

    /** Ends the session (cookie or token); an unknown one is already ended. */
    static Object logout(Req r) {
        Map<String, String> s = r.session();
        if (s != null) StandIn.data().remove("session", s.get("id"));
        return ok();
    }

    /** A PNG of 5 digits, kept as the session's "captcha" (a new session if the request has none). */
    static Object captcha(Req r) throws Exception {
        Map<String, String> s = r.session();
        if (s == null) {
            s = StandIn.newSession();
            r.setCookie(s.get("id"));
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) text.append(RANDOM.nextInt(10));
        s.put("captcha", text.toString());

        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xeeeeee));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0xbbbbbb));
        for (int i = 0; i < 4; i++) g.drawLine(0, RANDOM.nextInt(40), 120, RANDOM.nextInt(40));
        g.setColor(new Color(0x334488));
        for (int k = 0; k < 5; k++) {
            String glyph = DIGITS[text.charAt(k) - '0'];
            int x = 10 + k * 22;
            int y = 4 + RANDOM.nextInt(8);
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') g.fillRect(x + (i % 3) * 5, y + (i / 3) * 5, 5, 5);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
    //***************** - login -

    //***************** + teacher +
    /** token, versionNum: data [app] when the app record's versionNum is higher, else []. */
    static Object updateLog(Req r) {
        r.account();
        List<Map<String, String>> apps = StandIn.data().table("app");
        if (apps.isEmpty() || Integer.parseInt(apps.get(0).get("versionNum")) <= r.i("versionNum", 0)) return ok();
        return ok(list(copy(apps.get(0), "id")));
    }

    /** The file at the app record's downloadUrl: a small zip naming the latest version. */
    static Object apk(Req r) throws Exception {
        List<Map<String, String>> apps = StandIn.data().table("app");
        String version = apps.isEmpty() ? "0" : apps.get(0).get("versionNum");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionNum=" + version + "\n").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** token: data [[entry per teacher record of the account; isShowBadge 1 when a badge-only message (isShow 0) waits for it]]. */
    static Object bindTeacher(Req r) {
        Map<String, String> account = r.account();
        List<Object> entries = new ArrayList<>();
        for (Map<String, String> teacher : StandIn.data().where("teacher", "accountId", account.get("id"))) {
            Map<String, String> school = StandIn.data().get("school", teacher.get("schoolId"));
            Map<String, String> company = StandIn.data().get("company", school.get("companyId"));
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("teacherId", teacher.get("id"));
            e.put("teacherName", teacher.get("name"));
            e.put("sex", teacher.get("sex"));
            e.put("companyId", company.get("id"));
            e.put("companyName", company.get("name"));
            e.put("schoolId", school.get("id"));
            e.put("schoolName", school.get("name"));
            e.put("schoolWorkTime", school.get("workTime"));
            boolean badge = !StandIn.data().where("pushmessage", "targetId", teacher.get("id"), "schoolId", school.get("id"), "isShow", "0").isEmpty();
            e.put("isShowBadge", badge ? "1" : "0");
            entries.add(e);
        }
        return ok(list(entries));
    }

    /** token, teacherId, schoolId: data [the school's teacherApp* flags]. */
    static Object listParams(Req r) {
        Map<String, String> teacher = r.teacher();
        String schoolId = r.p("schoolId") != null ? r.p("schoolId") : teacher.get("schoolId");
        Map<String, String> school = StandIn.data().get("school", schoolId);
        if (school == null) return fail(StandIn.BAD_PARAMETER, "校区不存在");
        Map<String, Object> flags = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : school.entrySet()) {
            if (e.getKey().startsWith("teacherApp")) flags.put(e.getKey(), e.getValue());
        }
        return ok(list(flags));
    }

    /** token, teacherId, [createTime]: data [[messages to any teacher record of the account, newer than createTime]]. */
    static Object pushList(Req r) {
        Map<String, String> teacher = r.teacher();
        List<String> targets = new ArrayList<>();
        for (Map<String, String> t : StandIn.data().where("teacher", "accountId", teacher.get("accountId"))) targets.add(t.get("id"));
        String after = r.p("createTime");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : StandIn.data().table("pushmessage")) {
            if (targets.contains(m.get("targetId")) && (after == null || m.get("createTime").compareTo(after) > 0)) found.add(m);
        }
        found.sort(Comparator.comparing(m -> m.get("createTime")));
        List<Object> messages = new ArrayList<>();
        for (Map<String, String> m : found) messages.add(copy(m));
        return ok(list(messages));
    }

    /** token, teacherId: data [{teacherInfo: the teacher record}]. */
    static Object teacherGet(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("teacherInfo", copy(r.teacher(), "accountId"));
        return ok(list(m));
    }

    /** token, teacherId: data [{companyName, companyIntroduction, companySchools [{join, schoolId, schoolName}]}]. */
    static Object companyGet(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, String> company = StandIn.data().get("company", teacher.get("companyId"));
        List<Object> schools = new ArrayList<>();
        for (Map<String, String> school : StandIn.data().where("school", "companyId", company.get("id"))) {
            boolean join = !StandIn.data().where("teacher", "accountId", teacher.get("accountId"), "schoolId", school.get("id")).isEmpty();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("join", join ? "1" : "0");
            m.put("schoolId", school.get("id"));
            m.put("schoolName", school.get("name"));
            m.put("address", school.get("address"));
            schools.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("companyId", company.get("id"));
        m.put("companyName", company.get("name"));
        m.put("companyIntroduction", company.get("introduction"));
        m.put("companySchools", schools);
        return ok(list(m));
    }

    /** token, teacherId, id: data [the school record], a school of the teacher's company. */
    static Object schoolGet(Req r) {
        return ok(list(copy(companySchool(r, r.need("id")), "companyId")));
    }

    /** token, teacherId, schoolId: data [{subjectId, subjectName, subjectLevelId, subjectLevelName}] taught there. */
    static Object subjectList(Req r) {
        Map<String, String> school = companySchool(r, r.need("schoolId"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> s : StandIn.data().where("schoolsubject", "schoolId", school.get("id"))) rows.add(copy(s, "id", "schoolId"));
        return ok(rows);
    }

    private static Map<String, String> companySchool(Req r, String schoolId) {
        Map<String, String> teacher = r.teacher();
        Map<String, String> school = StandIn.data().get("school", schoolId);
        if (school == null || !school.get("companyId").equals(teacher.get("companyId"))) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "校区不存在");
        return school;
    }
    //***************** - teacher -

    //***************** + account +
    /** phone, areaCode: 10012 registered, 0 not registered. */
    static Object isExist(Req r) {
        if (account(areaCode(r), r.need("phone")) != null) return fail(REGISTERED, "该手机号已注册");
        return ok();
    }

    /** phone, areaCode: a new 6-digit code for that phone (table smscode; also logged). */
    static Object sendMsg(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("[0-9]+")) return fail(StandIn.BAD_PARAMETER, "手机号码格式不对");
        Map<String, String> sms = new LinkedHashMap<>();
        sms.put("areaCode", areaCode(r));
        sms.put("phone", phone);
        sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        sms.put("time", String.valueOf(System.currentTimeMillis()));
        StandIn.data().add("smscode", sms);
        StandIn.log("SMS to +" + sms.get("areaCode") + " " + phone + ": " + sms.get("code"));
        return ok();
    }

    /** areaCode, phone, password, code: a new password after the SMS code. */
    static Object changePassword(Req r) {
        Map<String, String> account = account(areaCode(r), r.need("phone"));
        if (account == null) return fail(NOT_REGISTERED, "该手机号尚未注册");
        checkCode(r, account.get("phone"), r.need("code"));
        account.put("password", r.need("password"));
        account.put("loginFailures", "0");
        return ok();
    }

    /** areaCode, phone (or userName), password (or passWord), code, [name]: a new account with no school. */
    static Object registerAccount(Req r) {
        String phone = r.p("phone") != null ? r.p("phone") : r.need("userName");
        String password = r.p("password") != null ? r.p("password") : r.need("passWord");
        if (password.isEmpty()) return fail(StandIn.BAD_PARAMETER, "缺少参数password");
        if (account(areaCode(r), phone) != null) return fail(REGISTERED, "该手机号已注册");
        checkCode(r, phone, r.need("code"));
        Map<String, String> account = new LinkedHashMap<>();
        account.put("areaCode", areaCode(r));
        account.put("phone", phone);
        account.put("password", password);
        account.put("name", r.p("name") != null ? r.p("name") : phone);
        account = StandIn.data().add("account", account);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userName", phone);
        m.put("areaCode", account.get("areaCode"));
        return ok(list(m));
    }

    /** token, areaCode, phone, oldPassword, newPassword. */
    static Object updatePassword(Req r) {
        Map<String, String> account = r.account();
        if (r.p("phone") != null && !r.p("phone").equals(account.get("phone"))) return fail(StandIn.BAD_PARAMETER, "手机号不符");
        if (!r.need("oldPassword").equals(account.get("password"))) return fail(WRONG_OLD_PASSWORD, "原密码错误");
        account.put("password", r.need("newPassword"));
        return ok();
    }

    private static void checkCode(Req r, String phone, String code) {
        List<Map<String, String>> sent = StandIn.data().where("smscode", "areaCode", areaCode(r), "phone", phone);
        Map<String, String> last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (last == null || !last.get("code").equals(code.trim())) throw new StandIn.Fail(CODE_WRONG, "验证码错误");
        StandIn.data().table("smscode").removeAll(sent);
        if (System.currentTimeMillis() - Long.parseLong(last.get("time")) > CODE_MILLIS) {
            throw new StandIn.Fail(CODE_EXPIRED, "验证码已过期");
        }
    }

    private static String areaCode(Req r) {
        String a = r.p("areaCode");
        return a == null || a.isEmpty() ? "86" : a;
    }

    private static Map<String, String> account(String areaCode, String phone) {
        List<Map<String, String>> found = StandIn.data().where("account", "areaCode", areaCode, "phone", phone);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Map<String, Object> user(Map<String, String> account, Map<String, String> session) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userName", account.get("phone"));
        m.put("areaCode", account.get("areaCode"));
        m.put("name", account.get("name"));
        m.put("token", session.get("id"));
        return m;
    }
    //***************** - account -

    //***************** + leave +
    /**
     * token, teacherId, [page, pageSize], [startTime, endTime: a lesson of the request in that
     * span], [studentId]: data [{total, currentPage, data [request with studentOffworkSublist]}],
     * newest first.
     */
    static Object leaveList(Req r) {
        Map<String, String> teacher = r.teacher();
        String start = r.p("startTime");
        String end = r.p("endTime");
        if (end != null && end.length() == 10) end += " 23:59:59";
        List<Map<String, String>> leaves = new ArrayList<>(StandIn.data().where("studentoffwork", "teacherId", teacher.get("id")));
        leaves.sort(Comparator.comparing((Map<String, String> m) -> m.get("createTime")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> leave : leaves) {
            if (r.p("studentId") != null && !r.p("studentId").equals(leave.get("studentId"))) continue;
            List<Object> subs = new ArrayList<>();
            boolean inSpan = start == null && end == null;
            for (Map<String, String> sub : StandIn.data().where("studentoffworksub", "studentOffworkId", leave.get("id"))) {
                String time = sub.get("classStartTime");
                if ((start == null || time.compareTo(start) >= 0) && (end == null || time.compareTo(end) <= 0)) inSpan = true;
                Map<String, Object> m = copy(sub, "id");
                m.put("studentOffworkSublistId", sub.get("id"));
                subs.add(m);
            }
            if (!inSpan) continue;
            Map<String, String> student = StandIn.data().get("student", leave.get("studentId"));
            Map<String, Object> row = copy(leave, "id");
            row.put("studentOffworkId", leave.get("id"));
            row.put("studentName", student == null ? null : student.get("name"));
            row.put("studentOffworkSublist", subs);
            rows.add(row);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /** token, teacherId, status (1 agree, 2 refuse), studentOffworkSublistIds (1,2,...), operatorRemark. */
    static Object leaveUpdate(Req r) {
        Map<String, String> teacher = r.teacher();
        String status = r.need("status");
        if (!status.equals("1") && !status.equals("2")) return fail(StandIn.BAD_PARAMETER, "参数错误status");
        String ids = r.p("studentOffworkSublistIds") == null ? "" : r.p("studentOffworkSublistIds");
        List<Map<String, String>> subs = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, String> sub = StandIn.data().get("studentoffworksub", id.trim());
            Map<String, String> leave = sub == null ? null : StandIn.data().get("studentoffwork", sub.get("studentOffworkId"));
            if (leave == null || !teacher.get("id").equals(leave.get("teacherId"))) return fail(StandIn.BAD_PARAMETER, "假条不存在");
            subs.add(sub);
        }
        for (Map<String, String> sub : subs) {
            sub.put("status", status);
            sub.put("operatorRemark", r.p("operatorRemark") == null ? "" : r.p("operatorRemark"));
            sub.put("operatorName", teacher.get("name"));
        }
        return ok();
    }
    //***************** - leave -
}
