package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
 * Stand-in backend: the roll call area's endpoints (areas/rollcall.md §2, E1-E15): today's
 * one-to-one lessons, group classes and trial lessons, a class's students, clock-in (sign in /
 * absent) and its undo, the "class is over" notice, a student's leave, trial marks, the missed
 * roll calls of past days, moving a lesson (11001 on a clash unless ignoreConflict), parents'
 * appeals. Tables as the schedule area's (see data-rollcall.txt): lesson (startTime/endTime
 * yyyy-MM-dd HH:mm:ss; classType 1 one-to-one with studentId + studentClassId, 0 group with
 * classId), groupclass (studentIds), studentclass (leftCount), clockinlog (the my-classes area's
 * table: classTimeScheduleId, studentId and the lesson's fields; one per lesson and student;
 * dissentStatus 2 = a parent's open appeal), listentest + consult (id =
 * studentListenTestId), and what the endpoints add: arriveleaveschool, studentoffwork +
 * studentoffworksub. A student is on leave for a lesson when a sub-item of his leave, not
 * refused, starts when the lesson starts. A lesson is missed when its day is before today and one
 * of its students has no clock-in and no leave. The schedule area's screens use these paths too:
 * listlistentest, listschedulegroupcoursedetail, updatelistenteststatus, clockinlog/ajax/add and
 * classtimeschedule/ajax/update (only updateType 2 here, the rest goes to Schedule.update). E10
 * liststudent and E11 listgroupcourse are served by the schedule area, with the homework and
 * my-classes areas' replies on studentcourse and groupclass.
 */
public final class RollCall {

    static final int CONFLICT = 11001;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register() {
        StandIn.route("/app/teacher/ajax/listschedulesinglecourse", RollCall::listSingle);
        StandIn.route("/app/teacher/ajax/listschedulegroupcourse", RollCall::listGroup);
        StandIn.route("/app/teacher/consult/ajax/listlistentest", RollCall::listListenTest);
        StandIn.route("/app/teacher/ajax/listschedulegroupcoursedetail", RollCall::groupDetail);
        StandIn.route("/app/teacher/clockinlog/ajax/add", RollCall::clockInAdd);
        StandIn.route("/app/teacher/clockinlog/ajax/delete", RollCall::clockInDelete);
        StandIn.route("/app/teacher/arriveleaveschool/ajax/add", RollCall::leaveSchool);
        StandIn.route("/app/teacher/ajax/studentoffwork/add", RollCall::offworkAdd);
        StandIn.route("/app/teacher/consult/ajax/updatelistenteststatus", RollCall::listenTestStatus);
        StandIn.route("/app/teacher/clockinlog/ajax/listmiss", RollCall::listMiss);
        StandIn.route("/app/teacher/classtimeschedule/ajax/update", RollCall::lessonUpdate);
        StandIn.route("/app/teacher/clockinlog/ajax/listdissent", RollCall::listDissent);
        StandIn.route("/app/teacher/clockinlog/ajax/updatestatus", RollCall::updateStatus);
    }

    //***************** + today +
    /** E1 token, teacherId, startTime (yyyy-MM-dd): data [[a row per one-to-one lesson of that day]]. */
    static Object listSingle(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> lesson : lessons(teacher.get("id"), "1", day(r.need("startTime")))) {
            String studentId = lesson.get("studentId");
            Map<String, String> log = log(lesson, studentId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lesson.get("id"));
            m.put("studentId", studentId);
            m.put("studentName", studentName(studentId));
            for (String k : new String[] {"subjectId", "subjectName", "subjectLevelId", "subjectLevelName", "studentClassId", "substituteTeacher"}) {
                m.put(k, lesson.get(k));
            }
            m.put("studentClassLeftCount", leftCount(lesson));
            m.put("classStartTime", lesson.get("startTime").substring(11));
            m.put("classEndTime", lesson.get("endTime").substring(11));
            m.put("clockUseLessonCount", lessonCount(lesson));
            m.put("clockInCount", log == null ? "0" : "1");
            putLog(m, log);
            m.put("studentOffworkStatus", onLeave(lesson, studentId) ? "1" : "0");
            rows.add(m);
        }
        return ok(list(rows));
    }

    /** E2 token, teacherId, startTime: data [[a row per group lesson of that day]]. */
    static Object listGroup(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> lesson : lessons(teacher.get("id"), "0", day(r.need("startTime")))) {
            int check = 0;
            for (String[] s : students(lesson)) if (log(lesson, s[0]) != null) check++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lesson.get("id"));
            m.put("classId", lesson.get("classId"));
            m.put("className", className(lesson));
            m.put("classStartTime", lesson.get("startTime").substring(11));
            m.put("classEndTime", lesson.get("endTime").substring(11));
            m.put("check", String.valueOf(check));
            m.put("totalStudent", String.valueOf(students(lesson).size()));
            m.put("substituteTeacher", lesson.get("substituteTeacher"));
            m.put("clockUseLessonCount", lessonCount(lesson));
            rows.add(m);
        }
        return ok(list(rows));
    }

    /** E3 token, teacherId, startTime, endTime (yyyy-MM-dd HH:mm:ss): data [{total, currentPage, data [lesson with consultList]}]. */
    static Object listListenTest(Req r) {
        Map<String, String> teacher = r.teacher();
        String from = r.need("startTime");
        String to = r.need("endTime");
        List<Map<String, String>> tests = new ArrayList<>();
        for (Map<String, String> t : data().where("listentest", "teacherId", teacher.get("id"))) {
            if (t.get("startTime").compareTo(from) >= 0 && t.get("startTime").compareTo(to) <= 0) tests.add(t);
        }
        tests.sort(Comparator.comparing(t -> t.get("startTime")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : tests) {
            List<Object> consults = new ArrayList<>();
            int pending = 0;
            for (Map<String, String> c : data().where("consult", "listenTestId", t.get("id"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("studentListenTestId", c.get("id"));
                m.put("consultId", c.get("id"));
                m.put("consultName", c.get("consultName"));
                m.put("mobilePhone", c.get("mobilePhone"));
                m.put("status", c.get("status"));
                consults.add(m);
                if (!"1".equals(c.get("status")) && !"2".equals(c.get("status"))) pending++;
            }
            Map<String, Object> m = copy(t);
            Map<String, String> room = data().get("classroom", t.get("classRoomId"));
            m.put("classRoomName", room == null ? null : room.get("roomName"));
            m.put("teacherName", teacher.get("name"));
            m.put("badgeNumber", String.valueOf(pending));
            m.put("consultList", consults);
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /** E4 token, teacherId, classId, classTimeScheduleId: data [[a row per student of the lesson]]. */
    static Object groupDetail(Req r) {
        r.teacher();
        Map<String, String> lesson = lesson(r.need("classTimeScheduleId"));
        List<Object> rows = new ArrayList<>();
        for (String[] s : students(lesson)) {
            Map<String, String> log = log(lesson, s[0]);
            Map<String, String> student = data().get("student", s[0]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentId", s[0]);
            m.put("studentName", student == null ? null : student.get("name"));
            m.put("studentPhone", student == null ? null : student.get("mobilePhone"));
            m.put("leftCount", leftCount(lesson));
            m.put("classTimeScheduleTmp", s[1]);
            m.put("check", log == null ? "0" : "1");
            putLog(m, log);
            if (onLeave(lesson, s[0])) m.put("studentOffworkStatus", "1");
            rows.add(m);
        }
        return ok(list(rows));
    }
    //***************** - today -

    //***************** + clock in +
    /**
     * E5 token, teacherId, ClockInLogBean_i_{studentId, classTimeScheduleId, clockInType (0/1),
     * clockUseLessonCount (1..20), remark} for i = 0, 1, ...: one clock-in per student and lesson
     * (already called: 10005); the count is taken off a one-to-one course's lessons left.
     */
    static Object clockInAdd(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> logs = new ArrayList<>();
        for (int i = 0; r.p("ClockInLogBean_" + i + "_studentId") != null; i++) {
            String k = "ClockInLogBean_" + i + "_";
            Map<String, String> lesson = lesson(r.need(k + "classTimeScheduleId"));
            String studentId = r.need(k + "studentId");
            if (!ids(students(lesson)).contains(studentId)) return fail(StandIn.BAD_PARAMETER, "学员不在该课程中");
            if (log(lesson, studentId) != null) return fail(StandIn.BAD_PARAMETER, studentName(studentId) + "已点名");
            int type = r.i(k + "clockInType", -1);
            int count = r.i(k + "clockUseLessonCount", 1);
            if (type != 0 && type != 1) return fail(StandIn.BAD_PARAMETER, "参数错误clockInType");
            if (count < 1 || count > 20) return fail(StandIn.BAD_PARAMETER, "参数错误clockUseLessonCount");
            Map<String, String> log = new LinkedHashMap<>();
            log.put("teacherId", teacher.get("id"));
            log.put("studentId", studentId);
            log.put("classType", lesson.get("classType"));
            for (String f : new String[] {"subjectId", "subjectName", "subjectLevelId", "subjectLevelName", "startTime", "endTime"}) {
                log.put(f, lesson.get(f));
            }
            if (group(lesson)) log.put("className", className(lesson));
            log.put("classTimeScheduleId", lesson.get("id"));
            log.put("clockInTime", LocalDateTime.now().format(TIME));
            log.put("clockInType", String.valueOf(type));
            log.put("isAssistant", teacher.get("id").equals(lesson.get("teacherId")) ? "0" : "1");
            log.put("substituteTeacher", lesson.get("substituteTeacher"));
            log.put("clockUseLessonCount", String.valueOf(count));
            log.put("isArrearage", "0".equals(leftCount(lesson)) || leftCount(lesson).startsWith("-") ? "1" : "0");
            log.put("remark", r.p(k + "remark") == null ? "" : r.p(k + "remark"));
            log.put("dissentStatus", "0");
            logs.add(log);
        }
        if (logs.isEmpty()) return fail(StandIn.BAD_PARAMETER, "请选择学员");
        for (Map<String, String> log : logs) {
            data().add("clockinlog", log);
            leftCount(log, -1);
        }
        return ok();
    }

    /** E6 token, teacherId, id: the clock-in goes, its lessons come back to the student. */
    static Object clockInDelete(Req r) {
        r.teacher();
        Map<String, String> log = data().get("clockinlog", r.need("id"));
        if (log == null) return fail(StandIn.BAD_PARAMETER, "点名记录不存在");
        data().remove("clockinlog", log.get("id"));
        leftCount(log, 1);
        return ok();
    }

    /** E15 token, teacherId, clockInLogId, status (0 attended, 1 absent): sets it and closes the appeal. */
    static Object updateStatus(Req r) {
        r.teacher();
        Map<String, String> log = data().get("clockinlog", r.need("clockInLogId"));
        if (log == null) return fail(StandIn.BAD_PARAMETER, "点名记录不存在");
        int status = r.i("status", -1);
        if (status != 0 && status != 1) return fail(StandIn.BAD_PARAMETER, "参数错误status");
        log.put("clockInType", String.valueOf(status));
        log.put("dissentStatus", "3");
        return ok();
    }

    /** E7 token, teacherId, studentIds (1,2,...), type, className: a notice record per call. */
    static Object leaveSchool(Req r) {
        Map<String, String> teacher = r.teacher();
        String ids = r.need("studentIds");
        for (String id : ids.split(",")) {
            if (data().get("student", id.trim()) == null) return fail(StandIn.BAD_PARAMETER, "学员不存在");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("teacherId", teacher.get("id"));
        m.put("studentIds", ids);
        m.put("type", r.need("type"));
        m.put("className", r.p("className") == null ? "" : r.p("className"));
        m.put("createTime", LocalDateTime.now().format(TIME));
        data().add("arriveleaveschool", m);
        return ok();
    }

    /**
     * E8 token, teacherId, reason, ClockInLogBean_i_{studentId, classTimeScheduleId}: per student
     * an agreed leave (studentoffwork) with a sub-item per lesson; those lessons then show
     * studentOffworkStatus 1.
     */
    static Object offworkAdd(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Map<String, String>> byStudent = new LinkedHashMap<>();
        List<Map<String, String>> lessons = new ArrayList<>();
        List<String> students = new ArrayList<>();
        for (int i = 0; r.p("ClockInLogBean_" + i + "_studentId") != null; i++) {
            Map<String, String> lesson = lesson(r.need("ClockInLogBean_" + i + "_classTimeScheduleId"));
            String studentId = r.need("ClockInLogBean_" + i + "_studentId");
            if (!ids(students(lesson)).contains(studentId)) return fail(StandIn.BAD_PARAMETER, "学员不在该课程中");
            if (onLeave(lesson, studentId)) return fail(StandIn.BAD_PARAMETER, studentName(studentId) + "已请假");
            lessons.add(lesson);
            students.add(studentId);
        }
        if (lessons.isEmpty()) return fail(StandIn.BAD_PARAMETER, "请选择学员");
        for (int i = 0; i < lessons.size(); i++) {
            Map<String, String> leave = byStudent.get(students.get(i));
            if (leave == null) {
                leave = new LinkedHashMap<>();
                leave.put("teacherId", teacher.get("id"));
                leave.put("studentId", students.get(i));
                leave.put("reason", r.p("reason") == null ? "" : r.p("reason"));
                leave.put("createTime", LocalDateTime.now().format(TIME));
                leave.put("webCreatorId", teacher.get("id"));
                leave.put("webCreatorName", teacher.get("name"));
                leave = data().add("studentoffwork", leave);
                byStudent.put(students.get(i), leave);
            }
            Map<String, String> lesson = lessons.get(i);
            Map<String, String> sub = new LinkedHashMap<>();
            sub.put("studentOffworkId", leave.get("id"));
            sub.put("classTimeScheduleId", lesson.get("id"));
            sub.put("status", "1");
            for (String k : new String[] {"subjectId", "subjectName", "subjectLevelId", "subjectLevelName"}) sub.put(k, lesson.get(k));
            if (group(lesson)) {
                sub.put("classId", lesson.get("classId"));
                sub.put("className", className(lesson));
            }
            sub.put("classStartTime", lesson.get("startTime"));
            sub.put("classEndTime", lesson.get("endTime"));
            sub.put("operatorName", teacher.get("name"));
            data().add("studentoffworksub", sub);
        }
        return ok();
    }

    /** E9 token, teacherId, status (0 unmarked, 1 signed, 2 absent), ids (1,2,...) or id: consults of the teacher's trial lessons. */
    static Object listenTestStatus(Req r) {
        Map<String, String> teacher = r.teacher();
        int status = r.i("status", -1);
        if (status < 0 || status > 2) return fail(StandIn.BAD_PARAMETER, "参数错误status");
        String ids = r.p("ids") != null ? r.p("ids") : r.need("id");
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, String> c = data().get("consult", id.trim());
            Map<String, String> t = c == null ? null : data().get("listentest", c.get("listenTestId"));
            if (t == null || !teacher.get("id").equals(t.get("teacherId"))) return fail(StandIn.BAD_PARAMETER, "试听记录不存在");
            found.add(c);
        }
        for (Map<String, String> c : found) c.put("status", String.valueOf(status));
        return ok();
    }
    //***************** - clock in -

    //***************** + make-up +
    /**
     * E12 token, teacherId, startTime, endTime (yyyy-MM-dd), [studentId], [classId]: data [{data
     * [missed lesson]}] of days before today: a one-to-one lesson without a clock-in, a group
     * lesson with missStudents (no clock-in, no leave).
     */
    static Object listMiss(Req r) {
        Map<String, String> teacher = r.teacher();
        String from = day(r.need("startTime"));
        String to = day(r.need("endTime"));
        String today = LocalDate.now().toString();
        List<Map<String, String>> lessons = new ArrayList<>();
        for (Map<String, String> lesson : data().where("lesson", "teacherId", teacher.get("id"))) {
            String d = day(lesson.get("startTime"));
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && d.compareTo(today) < 0) lessons.add(lesson);
        }
        lessons.sort(Comparator.comparing((Map<String, String> l) -> l.get("startTime")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> lesson : lessons) {
            if (r.p("classId") != null && !r.p("classId").equals(lesson.get("classId"))) continue;
            List<Object> missing = new ArrayList<>();
            for (String[] s : students(lesson)) {
                if (r.p("studentId") != null && !r.p("studentId").equals(s[0])) continue;
                if (log(lesson, s[0]) != null || onLeave(lesson, s[0])) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("studentId", s[0]);
                m.put("studentName", studentName(s[0]));
                missing.add(m);
            }
            if (missing.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("classType", lesson.get("classType"));
            m.put("classTimeScheduleId", lesson.get("id"));
            for (String k : new String[] {"subjectId", "subjectName", "subjectLevelId", "subjectLevelName", "teacherId",
                    "classRoomId", "assistantTeacherIds", "substituteTeacher", "startTime", "endTime"}) {
                m.put(k, lesson.get(k));
            }
            m.put("classStartTime", lesson.get("startTime").substring(11));
            m.put("classEndTime", lesson.get("endTime").substring(11));
            m.put("clockUseLessonCount", lessonCount(lesson));
            if (group(lesson)) {
                m.put("classId", lesson.get("classId"));
                m.put("className", className(lesson));
                m.put("missStudents", missing);
            } else {
                m.put("studentId", lesson.get("studentId"));
                m.put("studentName", studentName(lesson.get("studentId")));
                m.put("studentClassId", lesson.get("studentClassId"));
            }
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /**
     * E13 with updateType 2 (a missed lesson moved to be called): token, teacherId (the lesson's
     * main teacher), id, startTime (yyyy-MM-dd 00:00:00), classStartTime, classEndTime (HH:mm:ss),
     * [classRoomId], [substituteTeacher], [ignoreConflict]: moves that one lesson; another lesson
     * of the teacher or of one of its students at the new time answers 11001 unless
     * ignoreConflict=true. data [[id]]. Other updates are the schedule area's (Schedule.update).
     */
    static Object lessonUpdate(Req r) {
        if (!"2".equals(r.p("updateType"))) return Schedule.update(r);
        r.account();
        Map<String, String> lesson = lesson(r.need("id"));
        String date = day(r.need("startTime"));
        String start = date + " " + time(r.need("classStartTime"));
        String end = date + " " + time(r.need("classEndTime"));
        if (end.compareTo(start) <= 0) return fail(StandIn.BAD_PARAMETER, "结束时间须晚于开始时间");
        if (!"true".equals(r.p("ignoreConflict"))) {
            List<String> students = ids(students(lesson));
            for (Map<String, String> other : data().table("lesson")) {
                if (other == lesson || other.get("startTime").compareTo(end) >= 0 || start.compareTo(other.get("endTime")) >= 0) continue;
                boolean clash = lesson.get("teacherId").equals(other.get("teacherId"));
                for (String s : ids(students(other))) if (students.contains(s)) clash = true;
                if (!clash) continue;
                String name = group(other) ? className(other) : studentName(other.get("studentId")) + "的" + other.get("subjectName") + "课";
                return fail(CONFLICT, "与" + date + " " + other.get("startTime").substring(11, 16) + "-"
                        + other.get("endTime").substring(11, 16) + " " + name + "时间冲突，是否继续调课？");
            }
        }
        lesson.put("startTime", start);
        lesson.put("endTime", end);
        if (r.p("classRoomId") != null) lesson.put("classRoomId", r.p("classRoomId"));
        if (r.p("substituteTeacher") != null) lesson.put("substituteTeacher", r.p("substituteTeacher"));
        return ok(list(list(Integer.parseInt(lesson.get("id")))));
    }
    //***************** - make-up -

    //***************** + appeal +
    /** E14 token, teacherId, status (2 open), page, pageSize: data [{total, currentPage, data [appealed clock-in]}], newest first. */
    static Object listDissent(Req r) {
        Map<String, String> teacher = r.teacher();
        String status = r.p("status") == null ? "2" : r.p("status");
        List<Map<String, String>> logs = new ArrayList<>();
        for (Map<String, String> log : data().where("clockinlog", "dissentStatus", status)) {
            Map<String, String> lesson = data().get("lesson", log.get("classTimeScheduleId"));
            if (lesson != null && teacher.get("id").equals(lesson.get("teacherId"))) logs.add(log);
        }
        logs.sort(Comparator.comparing((Map<String, String> l) -> l.get("clockInTime")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> log : logs) {
            Map<String, String> lesson = data().get("lesson", log.get("classTimeScheduleId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", log.get("id"));
            m.put("classType", lesson.get("classType"));
            m.put("studentId", log.get("studentId"));
            m.put("studentName", studentName(log.get("studentId")));
            m.put("clockUseLessonCount", log.get("clockUseLessonCount"));
            m.put("clockInType", log.get("clockInType"));
            m.put("subjectName", lesson.get("subjectName"));
            m.put("subjectLevelName", lesson.get("subjectLevelName"));
            m.put("className", group(lesson) ? className(lesson) : "");
            m.put("dissentRemark", log.get("dissentRemark"));
            m.put("startTime", lesson.get("startTime"));
            m.put("endTime", lesson.get("endTime"));
            m.put("createTime", log.get("clockInTime"));
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }
    //***************** - appeal -

    //***************** + records +
    static Data data() {
        return StandIn.data();
    }

    /** "yyyy-MM-dd" of a date or date-time. */
    static String day(String value) {
        if (value.length() < 10) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "日期格式错误");
        return value.substring(0, 10);
    }

    /** "HH:mm:ss" of "HH:mm" or "HH:mm:ss". */
    static String time(String value) {
        if (value.length() == 5) value += ":00";
        if (value.length() != 8) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "时间格式错误");
        return value;
    }

    static Map<String, String> lesson(String id) {
        Map<String, String> lesson = data().get("lesson", id);
        if (lesson == null) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "课程不存在");
        return lesson;
    }

    static boolean group(Map<String, String> lesson) {
        return "0".equals(lesson.get("classType"));
    }

    /** The teacher's lessons of a type on a day, by start time. */
    static List<Map<String, String>> lessons(String teacherId, String classType, String date) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> l : data().where("lesson", "teacherId", teacherId, "classType", classType)) {
            if (day(l.get("startTime")).equals(date)) found.add(l);
        }
        found.sort(Comparator.comparing(l -> l.get("startTime")));
        return found;
    }

    /**
     * The students of a lesson, {studentId, classTimeScheduleTmp}: a one-to-one lesson's student;
     * a class's students, then those put in ("inserted": "studentId/classId/type;...", type 1 or
     * 3 inserted, 2 a make-up; 4 and the class's own are not extra).
     */
    static List<String[]> students(Map<String, String> lesson) {
        List<String[]> out = new ArrayList<>();
        if (!group(lesson)) {
            out.add(new String[] {lesson.get("studentId"), "0"});
            return out;
        }
        Map<String, String> c = data().get("groupclass", lesson.get("classId"));
        if (c != null) for (String id : ids(c.get("studentIds"))) out.add(new String[] {id, "0"});
        String inserted = lesson.get("inserted");
        if (inserted != null && !inserted.isEmpty()) {
            for (String part : inserted.split(";")) {
                String[] f = part.split("/", -1);
                if (f[2].equals("4") || f[1].equals(lesson.get("classId"))) continue;
                out.add(new String[] {f[0], f[2].equals("2") ? "2" : "1"});
            }
        }
        return out;
    }

    static List<String> ids(List<String[]> students) {
        List<String> out = new ArrayList<>();
        for (String[] s : students) out.add(s[0]);
        return out;
    }

    static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList == null) return out;
        for (String s : commaList.replace("[", "").replace("]", "").split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static Map<String, String> log(Map<String, String> lesson, String studentId) {
        List<Map<String, String>> found = data().where("clockinlog", "classTimeScheduleId", lesson.get("id"), "studentId", studentId);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** A leave of the student, not refused, with a lesson starting when this one starts. */
    static boolean onLeave(Map<String, String> lesson, String studentId) {
        for (Map<String, String> leave : data().where("studentoffwork", "studentId", studentId)) {
            for (Map<String, String> sub : data().where("studentoffworksub", "studentOffworkId", leave.get("id"))) {
                if (lesson.get("startTime").equals(sub.get("classStartTime")) && !"2".equals(sub.get("status"))) return true;
            }
        }
        return false;
    }

    static String studentName(String id) {
        Map<String, String> student = data().get("student", id);
        return student == null ? "" : student.get("name");
    }

    static String className(Map<String, String> lesson) {
        Map<String, String> c = data().get("groupclass", lesson.get("classId"));
        return c == null ? lesson.get("subjectName") : c.get("className");
    }

    /** Lessons a clock-in takes by default: the lesson's clockUseLessonCount, else 1. */
    static String lessonCount(Map<String, String> lesson) {
        return lesson.get("clockUseLessonCount") == null ? "1" : lesson.get("clockUseLessonCount");
    }

    /** Lessons left: of the one-to-one course, or of the class. */
    static String leftCount(Map<String, String> lesson) {
        Map<String, String> c = group(lesson) ? data().get("groupclass", lesson.get("classId"))
                : data().get("studentclass", lesson.get("studentClassId"));
        return c == null || c.get("leftCount") == null ? "0" : c.get("leftCount");
    }

    private static void putLog(Map<String, Object> m, Map<String, String> log) {
        if (log == null) return;
        m.put("clockInLogId", log.get("id"));
        m.put("clockInType", log.get("clockInType"));
        m.put("clockInLogRemark", log.get("remark"));
    }

    /** Adds sign * the clock-in's count to the lessons left of its one-to-one course (a class keeps its count). */
    private static void leftCount(Map<String, String> log, int sign) {
        Map<String, String> lesson = data().get("lesson", log.get("classTimeScheduleId"));
        Map<String, String> sc = lesson == null || group(lesson) ? null : data().get("studentclass", lesson.get("studentClassId"));
        if (sc == null || sc.get("leftCount") == null) return;
        int left = Integer.parseInt(sc.get("leftCount")) + sign * Integer.parseInt(log.get("clockUseLessonCount"));
        sc.put("leftCount", String.valueOf(left));
    }
    //***************** - records -
}
