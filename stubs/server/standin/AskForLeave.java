package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandIn.copy;
import static standin.StandIn.fail;
import static standin.StandIn.list;
import static standin.StandIn.ok;

/**
 * Stand-in backend: the askforleave-checking area's endpoints (areas/askforleave-checking.md §2):
 * the teacher's own leave requests (table offwork: list newest first, add, withdraw a pending one
 * to status 4) and clock-in (table teacherclockinlog, one record per teacher and day: the first signed
 * call of the day sets realWorkStartTime, every later one realWorkEndTime). The school's position,
 * signRange and workTime come from Core's companyschool/ajax/get (table school).
 * Error codes: 10005 bad parameter, 10021 leave not pending, 10022 sign wrong or too old,
 * 10023 position outside the sign range.
 */
public final class AskForLeave {

    static final int NOT_PENDING = 10021;
    static final int SIGN_WRONG = 10022;
    static final int TOO_FAR = 10023;
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final long SIGN_MILLIS = 10 * 60 * 1000;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static void register() {
        StandIn.route("/app/teacher/ajax/offwork/list", AskForLeave::leaveList);
        StandIn.route("/app/teacher/ajax/offwork/add", AskForLeave::leaveAdd);
        StandIn.route("/app/teacher/ajax/offwork/delete", AskForLeave::leaveDelete);
        StandIn.route("/app/teacher/teacherclockinlog/ajax/list", AskForLeave::clockinList);
        StandIn.route("/app/teacher/teacherclockinlog/ajax/add", AskForLeave::clockinAdd);
    }

    //***************** + leave +
    /** token, teacherId, [page, pageSize]: data [{total, currentPage, data [request]}], newest first. */
    static Object leaveList(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> leaves = new ArrayList<>(StandIn.data().where("offwork", "teacherId", teacher.get("id")));
        leaves.sort(Comparator.comparing((Map<String, String> m) -> m.get("createTime")).reversed()
                .thenComparing(m -> Long.parseLong(m.get("id")), Comparator.reverseOrder()));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> leave : leaves) rows.add(copy(leave, "teacherId"));
        return ok(list(StandIn.page(rows, r)));
    }

    /** token, teacherId, reason, startTime, endTime (yyyy-MM-dd HH:mm:ss, start not after end): a pending request. */
    static Object leaveAdd(Req r) {
        Map<String, String> teacher = r.teacher();
        String reason = r.p("reason");
        if (reason == null || reason.isEmpty()) return fail(StandIn.BAD_PARAMETER, "请输入请假原因");
        if (reason.length() > 255) return fail(StandIn.BAD_PARAMETER, "请假原因不能超过255字");
        LocalDateTime start = dateTime(r, "startTime");
        LocalDateTime end = dateTime(r, "endTime");
        if (start.isAfter(end)) return fail(StandIn.BAD_PARAMETER, "开始时间必需少于结束时间");
        Map<String, String> leave = new LinkedHashMap<>();
        leave.put("teacherId", teacher.get("id"));
        leave.put("reason", reason);
        leave.put("startTime", start.format(DATE_TIME));
        leave.put("endTime", end.format(DATE_TIME));
        leave.put("status", "0");
        leave.put("createTime", LocalDateTime.now().format(DATE_TIME));
        leave.put("operatorId", "");
        leave.put("operatorName", "");
        leave.put("operatorRemark", "");
        StandIn.data().add("offwork", leave);
        return ok();
    }

    /** token, teacherId, id: the teacher's pending request is withdrawn (status 4, 已取消). */
    static Object leaveDelete(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, String> leave = StandIn.data().get("offwork", r.need("id"));
        if (leave == null || !teacher.get("id").equals(leave.get("teacherId"))) return fail(StandIn.BAD_PARAMETER, "请假记录不存在");
        if (!"0".equals(leave.get("status"))) return fail(NOT_PENDING, "该请假已处理，不能撤销");
        leave.put("status", "4");
        return ok();
    }

    private static LocalDateTime dateTime(Req r, String name) {
        try {
            return LocalDateTime.parse(r.need(name), DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new StandIn.Fail(StandIn.BAD_PARAMETER, "参数错误" + name);
        }
    }
    //***************** - leave -

    //***************** + clock in +
    /**
     * token, teacherId, startTime, endTime (yyyy-MM-dd, both days included), [page, pageSize]:
     * data [{total, currentPage, data [day record]}], newest day first.
     */
    static Object clockinList(Req r) {
        Map<String, String> teacher = r.teacher();
        String start = day(r, "startTime");
        String end = day(r, "endTime");
        List<Map<String, String>> logs = new ArrayList<>();
        for (Map<String, String> log : StandIn.data().where("teacherclockinlog", "teacherId", teacher.get("id"))) {
            if (log.get("day").compareTo(start) >= 0 && log.get("day").compareTo(end) <= 0) logs.add(log);
        }
        logs.sort(Comparator.comparing((Map<String, String> m) -> m.get("day")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> log : logs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", log.get("id"));
            m.put("day", log.get("day"));
            m.put("realWorkStartTime", log.get("realWorkStartTime"));
            m.put("realWorkEndTime", log.get("realWorkEndTime"));
            m.put("startOperatorType", log.getOrDefault("startOperatorType", "0"));
            m.put("startOperatorName", log.get("startOperatorName"));
            m.put("endOperatorType", log.getOrDefault("endOperatorType", "0"));
            m.put("endOperatorName", log.get("endOperatorName"));
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /**
     * token, teacherId, longitude, latitude (within signRange of the teacher's school), timestamp
     * (ms, at most 10 minutes off), sign = md5(longitude + latitude + teacherId + timestamp + salt),
     * the numbers as sent: today's first call records the clock-in, later ones the clock-out.
     */
    static Object clockinAdd(Req r) throws Exception {
        Map<String, String> teacher = r.teacher();
        String longitude = r.need("longitude");
        String latitude = r.need("latitude");
        String timestamp = r.need("timestamp");
        String sign = md5(longitude + latitude + teacher.get("id") + timestamp + SIGN_SALT);
        long millis;
        try {
            millis = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return fail(StandIn.BAD_PARAMETER, "参数错误timestamp");
        }
        if (!sign.equals(r.p("sign")) || Math.abs(System.currentTimeMillis() - millis) > SIGN_MILLIS) {
            return fail(SIGN_WRONG, "签名错误");
        }
        Map<String, String> school = StandIn.data().get("school", teacher.get("schoolId"));
        double range = Double.parseDouble(school.get("signRange"));
        if (metres(Double.parseDouble(latitude), Double.parseDouble(longitude),
                Double.parseDouble(school.get("latitude")), Double.parseDouble(school.get("longitude"))) > range) {
            return fail(TOO_FAR, "不在打卡范围内");
        }
        String today = LocalDate.now().toString();
        String now = LocalTime.now().format(TIME);
        List<Map<String, String>> found = StandIn.data().where("teacherclockinlog", "teacherId", teacher.get("id"), "day", today);
        if (found.isEmpty()) {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("teacherId", teacher.get("id"));
            log.put("day", today);
            log.put("realWorkStartTime", now);
            log.put("startOperatorType", "1");
            log.put("startOperatorName", teacher.get("name"));
            StandIn.data().add("teacherclockinlog", log);
        } else {
            Map<String, String> log = found.get(0);
            log.put("realWorkEndTime", now);
            log.put("endOperatorType", "1");
            log.put("endOperatorName", teacher.get("name"));
        }
        return ok();
    }

    private static String day(Req r, String name) {
        try {
            return LocalDate.parse(r.need(name)).toString();
        } catch (DateTimeParseException e) {
            throw new StandIn.Fail(StandIn.BAD_PARAMETER, "参数错误" + name);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
    //***************** - clock in -
}
