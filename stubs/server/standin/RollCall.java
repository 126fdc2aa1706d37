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
 * appeals. Records in data-rollcall.txt: lesson (classType 1 one-to-one with studentId, 0 group
 * with classId and studentIds), studentclass (leftCount), clockinlog (one per lesson and
 * student; dissentStatus 2 = appealed), listentest + listenteststudent, and what the endpoints
 * add: arriveleaveschool, studentoffwork + studentoffworksub (with classTimeScheduleId).
 * A lesson is missed when its day is before today and one of its students has no clock-in log
 * and no agreed leave for it.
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
        StandIn.route("/app/teacher/ajax/liststudent", RollCall::listStudent);
        StandIn.route("/app/teacher/ajax/listgroupcourse", RollCall::listGroupCourse);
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
            Map<String, String> log = log(lesson.get("id"), studentId);
            Map<String, String> sc = data().get("studentclass", lesson.get("studentClassId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lesson.get("id"));
            m.put("studentId", studentId);
            m.put("studentName", studentName(studentId));
            m.put("subjectId", lesson.get("subjectId"));
            m.put("subjectName", lesson.get("subjectName"));
            m.put("subjectLevelId", lesson.get("subjectLevelId"));
            m.put("subjectLevelName", lesson.get("subjectLevelName"));
            m.put("studentClassId", lesson.get("studentClassId"));
            m.put("studentClassLeftCount", sc == null ? "0" : sc.get("leftCount"));
            m.put("classStartTime", lesson.get("classStartTime"));
            m.put("classEndTime", lesson.get("classEndTime"));
            m.put("substituteTeacher", lesson.get("substituteTeacher"));
            m.put("clockUseLessonCount", lesson.get("clockUseLessonCount"));
            m.put("clockInCount", log == null ? "0" : "1");
            putLog(m, log);
            m.put("studentOffworkStatus", onLeave(lesson.get("id"), studentId) ? "1" : "0");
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
            for (String s : students(lesson)) if (log(lesson.get("id"), s) != null) check++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lesson.get("id"));
            m.put("classId", lesson.get("classId"));
            m.put("className", lesson.get("className"));
            m.put("classStartTime", lesson.get("classStartTime"));
            m.put("classEndTime", lesson.get("classEndTime"));
            m.put("check", String.valueOf(check));
            m.put("totalStudent", String.valueOf(students(lesson).size()));
            m.put("substituteTeacher", lesson.get("substituteTeacher"));
            m.put("clockUseLessonCount", lesson.get("clockUseLessonCount"));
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
            for (Map<String, String> c : data().where("listenteststudent", "listenTestId", t.get("id"))) {
                Map<String, Object> m = copy(c, "id", "listenTestId");
                m.put("studentListenTestId", c.get("id"));
                consults.add(m);
            }
            Map<String, Object> m = copy(t);
            m.put("teacherName", teacher.get("name"));
            m.put("badgeNumber", "0");
            m.put("consultList", consults);
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /** E4 token, teacherId, classId, classTimeScheduleId: data [[a row per student of the lesson]]. */
    static Object groupDetail(Req r) {
        r.account();
        Map<String, String> lesson = lesson(r.need("classTimeScheduleId"));
        if (!"0".equals(lesson.get("classType")) || !lesson.get("classId").equals(r.need("classId"))) {
            return fail(StandIn.BAD_PARAMETER, "课程不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (String studentId : students(lesson)) {
            Map<String, String> log = log(lesson.get("id"), studentId);
            Map<String, String> student = data().get("student", studentId);
            List<Map<String, String>> sc = data().where("studentclass", "studentId", studentId, "classId", lesson.get("classId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentId", studentId);
            m.put("studentName", student == null ? "" : student.get("name"));
            m.put("studentPhone", student == null ? "" : student.get("mobilePhone"));
            m.put("leftCount", sc.isEmpty() ? "0" : sc.get(0).get("leftCount"));
            m.put("classTimeScheduleTmp", "0");
            m.put("check", log == null ? "0" : "1");
            putLog(m, log);
            m.put("studentOffworkStatus", onLeave(lesson.get("id"), studentId) ? "1" : "0");
            rows.add(m);
        }
        return ok(list(rows));
    }
    //***************** - today -

    //***************** + clock in +
    /**
     * E5 token, teacherId, ClockInLogBean_i_{studentId, classTimeScheduleId, clockInType (0/1),
     * clockUseLessonCount (1..20), remark} for i = 0, 1, ...: one log per student and lesson
     * (already called: 10005); the count is taken off the student's lessons left.
     */
    static Object clockInAdd(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> logs = new ArrayList<>();
        for (int i = 0; r.p("ClockInLogBean_" + i + "_studentId") != null; i++) {
            String k = "ClockInLogBean_" + i + "_";
            Map<String, String> lesson = lesson(r.need(k + "classTimeScheduleId"));
            String studentId = r.need(k + "studentId");
            if (!students(lesson).contains(studentId)) return fail(StandIn.BAD_PARAMETER, "学员不在该课程中");
            if (log(lesson.get("id"), studentId) != null) return fail(StandIn.BAD_PARAMETER, studentName(studentId) + "已点名");
            int type = r.i(k + "clockInType", -1);
            int count = r.i(k + "clockUseLessonCount", 1);
            if (type != 0 && type != 1) return fail(StandIn.BAD_PARAMETER, "参数错误clockInType");
            if (count < 1 || count > 20) return fail(StandIn.BAD_PARAMETER, "参数错误clockUseLessonCount");
            Map<String, String> log = new LinkedHashMap<>();
            log.put("classTimeScheduleId", lesson.get("id"));
            log.put("studentId", studentId);
            log.put("teacherId", teacher.get("id"));
            log.put("clockInType", String.valueOf(type));
            log.put("clockUseLessonCount", String.valueOf(count));
            log.put("remark", r.p(k + "remark") == null ? "" : r.p(k + "remark"));
            log.put("createTime", LocalDateTime.now().format(TIME));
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

    /** E6 token, teacherId, id: the log goes, its lessons come back to the student. */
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
        List<String[]> items = new ArrayList<>();
        for (int i = 0; r.p("ClockInLogBean_" + i + "_studentId") != null; i++) {
            Map<String, String> lesson = lesson(r.need("ClockInLogBean_" + i + "_classTimeScheduleId"));
            String studentId = r.need("ClockInLogBean_" + i + "_studentId");
            if (!students(lesson).contains(studentId)) return fail(StandIn.BAD_PARAMETER, "学员不在该课程中");
            if (onLeave(lesson.get("id"), studentId)) return fail(StandIn.BAD_PARAMETER, studentName(studentId) + "已请假");
            items.add(new String[] {studentId, lesson.get("id")});
        }
        if (items.isEmpty()) return fail(StandIn.BAD_PARAMETER, "请选择学员");
        for (String[] item : items) {
            Map<String, String> leave = byStudent.get(item[0]);
            if (leave == null) {
                leave = new LinkedHashMap<>();
                leave.put("teacherId", teacher.get("id"));
                leave.put("studentId", item[0]);
                leave.put("reason", r.p("reason") == null ? "" : r.p("reason"));
                leave.put("createTime", LocalDateTime.now().format(TIME));
                leave.put("webCreatorId", teacher.get("id"));
                leave.put("webCreatorName", teacher.get("name"));
                leave = data().add("studentoffwork", leave);
                byStudent.put(item[0], leave);
            }
            Map<String, String> lesson = lesson(item[1]);
            Map<String, String> sub = new LinkedHashMap<>();
            sub.put("studentOffworkId", leave.get("id"));
            sub.put("classTimeScheduleId", lesson.get("id"));
            sub.put("status", "1");
            sub.put("subjectId", lesson.get("subjectId"));
            sub.put("subjectName", lesson.get("subjectName"));
            sub.put("subjectLevelId", lesson.get("subjectLevelId"));
            sub.put("subjectLevelName", lesson.get("subjectLevelName"));
            if ("0".equals(lesson.get("classType"))) {
                sub.put("classId", lesson.get("classId"));
                sub.put("className", lesson.get("className"));
            }
            sub.put("classStartTime", lesson.get("date") + " " + lesson.get("classStartTime"));
            sub.put("classEndTime", lesson.get("date") + " " + lesson.get("classEndTime"));
            sub.put("operatorName", teacher.get("name"));
            data().add("studentoffworksub", sub);
        }
        return ok();
    }

    /** E9 token, teacherId, status (0 unmarked, 1 signed, 2 absent), ids (1,2,...) or id. */
    static Object listenTestStatus(Req r) {
        Map<String, String> teacher = r.teacher();
        int status = r.i("status", -1);
        if (status < 0 || status > 2) return fail(StandIn.BAD_PARAMETER, "参数错误status");
        String ids = r.p("ids") != null ? r.p("ids") : r.need("id");
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, String> c = data().get("listenteststudent", id.trim());
            Map<String, String> t = c == null ? null : data().get("listentest", c.get("listenTestId"));
            if (t == null || !teacher.get("id").equals(t.get("teacherId"))) return fail(StandIn.BAD_PARAMETER, "试听记录不存在");
            found.add(c);
        }
        for (Map<String, String> c : found) c.put("status", String.valueOf(status));
        return ok();
    }
    //***************** - clock in -

    //***************** + make-up +
    /** E10 token, teacherId: data [{data [{studentId, studentName}]}], the students of the teacher's lessons. */
    static Object listStudent(Req r) {
        Map<String, String> teacher = r.teacher();
        List<String> ids = new ArrayList<>();
        for (Map<String, String> lesson : data().where("lesson", "teacherId", teacher.get("id"))) {
            for (String s : students(lesson)) if (!ids.contains(s)) ids.add(s);
        }
        ids.sort(Comparator.naturalOrder());
        List<Object> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentId", id);
            m.put("studentName", studentName(id));
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /** E11 token, teacherId: data [{data [{classId, className, ...}]}], the classes of the teacher's group lessons. */
    static Object listGroupCourse(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Map<String, Object>> classes = new LinkedHashMap<>();
        for (Map<String, String> lesson : data().where("lesson", "teacherId", teacher.get("id"), "classType", "0")) {
            if (classes.containsKey(lesson.get("classId"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("classId", lesson.get("classId"));
            m.put("className", lesson.get("className"));
            m.put("subjectId", lesson.get("subjectId"));
            m.put("subjectName", lesson.get("subjectName"));
            m.put("subjectLevelId", lesson.get("subjectLevelId"));
            m.put("subjectLevelName", lesson.get("subjectLevelName"));
            m.put("teacherId", lesson.get("teacherId"));
            m.put("isAssistant", "0");
            m.put("studentCount", String.valueOf(students(lesson).size()));
            classes.put(lesson.get("classId"), m);
        }
        return ok(list(StandIn.page(new ArrayList<>(classes.values()), r)));
    }

    /**
     * E12 token, teacherId, startTime, endTime (yyyy-MM-dd), [studentId], [classId]: data [{data
     * [missed lesson]}] of days before today: a one-to-one lesson without a log, a group lesson
     * with missStudents (no log, no leave).
     */
    static Object listMiss(Req r) {
        Map<String, String> teacher = r.teacher();
        String from = day(r.need("startTime"));
        String to = day(r.need("endTime"));
        String today = LocalDate.now().toString();
        List<Map<String, String>> lessons = new ArrayList<>();
        for (Map<String, String> lesson : data().where("lesson", "teacherId", teacher.get("id"))) {
            String d = lesson.get("date");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && d.compareTo(today) < 0) lessons.add(lesson);
        }
        lessons.sort(Comparator.comparing((Map<String, String> l) -> l.get("date") + l.get("classStartTime")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> lesson : lessons) {
            boolean group = "0".equals(lesson.get("classType"));
            if (r.p("classId") != null && !r.p("classId").equals(lesson.get("classId"))) continue;
            List<Object> missing = new ArrayList<>();
            for (String s : students(lesson)) {
                if (r.p("studentId") != null && !r.p("studentId").equals(s)) continue;
                if (log(lesson.get("id"), s) != null || onLeave(lesson.get("id"), s)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("studentId", s);
                m.put("studentName", studentName(s));
                missing.add(m);
            }
            if (missing.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("classType", lesson.get("classType"));
            m.put("classTimeScheduleId", lesson.get("id"));
            for (String k : new String[] {"subjectId", "subjectName", "subjectLevelId", "subjectLevelName", "teacherId",
                    "classRoomId", "assistantTeacherIds", "substituteTeacher", "clockUseLessonCount", "classStartTime", "classEndTime"}) {
                if (lesson.get(k) != null) m.put(k, lesson.get(k));
            }
            m.put("startTime", lesson.get("date") + " " + lesson.get("classStartTime"));
            m.put("endTime", lesson.get("date") + " " + lesson.get("classEndTime"));
            if (group) {
                m.put("classId", lesson.get("classId"));
                m.put("className", lesson.get("className"));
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
     * E13 token, teacherId (the lesson's main teacher), id, startTime (yyyy-MM-dd 00:00:00),
     * classStartTime, classEndTime (HH:mm:ss), [classRoomId], [substituteTeacher],
     * [ignoreConflict]: moves the lesson; a lesson of the same teacher overlapping the new time
     * answers 11001 unless ignoreConflict=true. data [[id]].
     */
    static Object lessonUpdate(Req r) {
        r.account();
        Map<String, String> lesson = lesson(r.need("id"));
        String date = day(r.need("startTime"));
        String start = r.need("classStartTime");
        String end = r.need("classEndTime");
        if (start.length() == 5) start += ":00";
        if (end.length() == 5) end += ":00";
        if (end.compareTo(start) <= 0) return fail(StandIn.BAD_PARAMETER, "结束时间须晚于开始时间");
        if (!"true".equals(r.p("ignoreConflict"))) {
            for (Map<String, String> other : data().where("lesson", "teacherId", lesson.get("teacherId"), "date", date)) {
                if (other == lesson) continue;
                if (other.get("classStartTime").compareTo(end) < 0 && start.compareTo(other.get("classEndTime")) < 0) {
                    String name = "0".equals(other.get("classType")) ? other.get("className")
                            : studentName(other.get("studentId")) + "的" + other.get("subjectName") + "课";
                    return fail(CONFLICT, "与" + date + " " + other.get("classStartTime").substring(0, 5) + "-"
                            + other.get("classEndTime").substring(0, 5) + " " + name + "时间冲突，是否继续调课？");
                }
            }
        }
        lesson.put("date", date);
        lesson.put("classStartTime", start);
        lesson.put("classEndTime", end);
        if (r.p("classRoomId") != null) lesson.put("classRoomId", r.p("classRoomId"));
        if (r.p("substituteTeacher") != null) lesson.put("substituteTeacher", r.p("substituteTeacher"));
        return ok(list(list(Integer.parseInt(lesson.get("id")))));
    }
    //***************** - make-up -

    //***************** + appeal +
    /** E14 token, teacherId, status (2 open), page, pageSize: data [{total, currentPage, data [appealed log]}], newest first. */
    static Object listDissent(Req r) {
        Map<String, String> teacher = r.teacher();
        String status = r.p("status") == null ? "2" : r.p("status");
        List<Map<String, String>> logs = new ArrayList<>();
        for (Map<String, String> log : data().where("clockinlog", "dissentStatus", status)) {
            Map<String, String> lesson = data().get("lesson", log.get("classTimeScheduleId"));
            if (lesson != null && teacher.get("id").equals(lesson.get("teacherId"))) logs.add(log);
        }
        logs.sort(Comparator.comparing((Map<String, String> l) -> l.get("createTime")).reversed());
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
            m.put("className", lesson.get("className") == null ? "" : lesson.get("className"));
            m.put("dissentRemark", log.get("dissentRemark"));
            m.put("startTime", lesson.get("date") + " " + lesson.get("classStartTime"));
            m.put("endTime", lesson.get("date") + " " + lesson.get("classEndTime"));
            m.put("createTime", log.get("createTime"));
            rows.add(m);
        }
        return ok(list(StandIn.page(rows, r)));
    }
    //***************** - appeal -

    //***************** + records +
    static Data data() {
        return StandIn.data();
    }

    /** "yyyy-MM-dd" of a date or date-time parameter. */
    static String day(String value) {
        if (value.length() < 10) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "日期格式错误");
        return value.substring(0, 10);
    }

    static Map<String, String> lesson(String id) {
        Map<String, String> lesson = data().get("lesson", id);
        if (lesson == null) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "课程不存在");
        return lesson;
    }

    /** The teacher's lessons of a type on a day, by start time. */
    static List<Map<String, String>> lessons(String teacherId, String classType, String date) {
        List<Map<String, String>> found = new ArrayList<>(data().where("lesson", "teacherId", teacherId, "classType", classType, "date", date));
        found.sort(Comparator.comparing(l -> l.get("classStartTime")));
        return found;
    }

    /** The students of a lesson: its studentId, or a group's studentIds. */
    static List<String> students(Map<String, String> lesson) {
        List<String> ids = new ArrayList<>();
        String s = "1".equals(lesson.get("classType")) ? lesson.get("studentId") : lesson.get("studentIds");
        if (s != null) {
            for (String id : s.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    static Map<String, String> log(String lessonId, String studentId) {
        List<Map<String, String>> found = data().where("clockinlog", "classTimeScheduleId", lessonId, "studentId", studentId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** An agreed leave of the student for this lesson. */
    static boolean onLeave(String lessonId, String studentId) {
        for (Map<String, String> sub : data().where("studentoffworksub", "classTimeScheduleId", lessonId, "status", "1")) {
            Map<String, String> leave = data().get("studentoffwork", sub.get("studentOffworkId"));
            if (leave != null && studentId.equals(leave.get("studentId"))) return true;
        }
        return false;
    }

    static String studentName(String id) {
        Map<String, String> student = data().get("student", id);
        return student == null ? "" : student.get("name");
    }

    private static void putLog(Map<String, Object> m, Map<String, String> log) {
        if (log == null) return;
        m.put("clockInLogId", log.get("id"));
        m.put("clockInType", log.get("clockInType"));
        m.put("clockInLogRemark", log.get("remark"));
    }

    /** Adds sign * the log's count to the lessons the student has left (one-to-one course or class). */
    private static void leftCount(Map<String, String> log, int sign) {
        Map<String, String> lesson = data().get("lesson", log.get("classTimeScheduleId"));
        Map<String, String> sc = null;
        if ("1".equals(lesson.get("classType"))) {
            sc = data().get("studentclass", lesson.get("studentClassId"));
        } else {
            List<Map<String, String>> found = data().where("studentclass", "studentId", log.get("studentId"), "classId", lesson.get("classId"));
            if (!found.isEmpty()) sc = found.get(0);
        }
        if (sc == null) return;
        int left = Integer.parseInt(sc.get("leftCount")) + sign * Integer.parseInt(log.get("clockUseLessonCount"));
        sc.put("leftCount", String.valueOf(left));
    }
    //***************** - records -
}
