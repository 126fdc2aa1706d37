package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandIn.copy;
import static standin.StandIn.fail;
import static standin.StandIn.list;
import static standin.StandIn.ok;

/**
 * Stand-in backend: the schedule area's endpoints (areas/schedule.md §2, E1-E17): the week's
 * lessons and holidays, the teachers, what can be added (courses, classes, last lesson, rooms,
 * students), and add / move / insert students / swap / delete, which change the lessons. A lesson
 * that would meet another one of the same teacher, room or student answers 11001 with a message
 * unless ignoreConflict=true (a lesson keeping its time and room only checks its students).
 * Data: data-schedule.txt (the area's own teacher 6001).
 * Paths the roll call area serves, for this area's screens too: E2 trial lessons, E4 lesson
 * students, E6 trial marks, E13 (its handler calls update here for every updateType but 2) and
 * E18 clock-ins (table clockinlog). E7, E8 and E11 answer a teacher with courses in table
 * studentcourse with the homework area's replies.
 */
public final class Schedule {

    static final int CONFLICT = 11001;
    /** How many weekly lessons a long-term add (validWeek -1) makes. */
    static final int LONG_TERM_WEEKS = 12;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static void register() {
        StandIn.route("/app/teacher/classtimeschedule/ajax/list", Schedule::lessonList);
        StandIn.route("/app/teacher/companyholiday/ajax/list", Schedule::holidayList);
        StandIn.route("/app/teacher/ajax/listall", Schedule::teacherList);
        StandIn.route("/app/teacher/ajax/listsinglecourse", Schedule::singleCourses);
        StandIn.route("/app/teacher/ajax/listgroupcourse", Schedule::groupCourses);
        StandIn.route("/app/teacher/classtimeschedule/ajax/listlastinfo", Schedule::lastInfo);
        StandIn.route("/app/teacher/classroom/ajax/listactive", Schedule::rooms);
        StandIn.route("/app/teacher/ajax/liststudent", Schedule::students);
        StandIn.route("/app/teacher/classtimeschedule/ajax/add", Schedule::add);
        StandIn.route("/app/teacher/classtimeschedule/ajax/change", Schedule::change);
        StandIn.route("/app/teacher/classtimeschedule/ajax/delete", Schedule::delete);
        StandIn.route("/app/teacher/student/ajax/list", Schedule::schoolStudents);
        StandIn.route("/app/teacher/class/ajax/listallclassstudentcount", Schedule::classStudentCounts);
    }

    //***************** + week +
    /** E1 token, teacherId, startTime, endTime: data [[lessons the teacher gives or assists in the span]]. */
    static Object lessonList(Req r) {
        Map<String, String> teacher = r.teacher();
        String from = r.need("startTime");
        String to = r.need("endTime");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> l : StandIn.data().table("lesson")) {
            if (!teaches(l, teacher.get("id"))) continue;
            if (l.get("startTime").compareTo(from) < 0 || l.get("startTime").compareTo(to) > 0) continue;
            found.add(l);
        }
        found.sort(Comparator.comparing(l -> l.get("startTime")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> l : found) rows.add(row(l));
        return ok(list(rows));
    }

    /** E3 token, schoolId, teacherId, startTime, endTime (yyyy-MM-dd): data [{data [{dates}]}], dates in the span only. */
    static Object holidayList(Req r) {
        Map<String, String> teacher = r.teacher();
        String school = r.p("schoolId") != null ? r.p("schoolId") : teacher.get("schoolId");
        String from = r.need("startTime").substring(0, 10);
        String to = r.need("endTime").substring(0, 10);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> h : StandIn.data().where("holiday", "schoolId", school)) {
            List<String> dates = new ArrayList<>();
            for (String d : h.get("dates").split(",")) {
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) dates.add(d);
            }
            if (dates.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", h.get("id"));
            m.put("name", h.get("name"));
            m.put("dates", String.join(",", dates));
            rows.add(m);
        }
        return ok(list(data(rows)));
    }
    //***************** - week -

    //***************** + lesson +
    /** E5 token, teacherId: data [{data [{teacherInfo, teacherSubjectLevel}]}], the teachers of the school. */
    static Object teacherList(Req r) {
        Map<String, String> me = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : StandIn.data().where("teacher", "schoolId", me.get("schoolId"))) {
            List<Object> levels = new ArrayList<>();
            for (Map<String, String> s : StandIn.data().where("teachersubject", "teacherId", t.get("id"))) levels.add(copy(s, "id"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("teacherInfo", copy(t, "accountId"));
            m.put("teacherSubjectLevel", levels.isEmpty() ? null : levels);
            rows.add(m);
        }
        return ok(list(data(rows)));
    }
    //***************** - lesson -

    //***************** + choices +
    /**
     * E7 token, teacherId, [studentId]: data [{data [one-to-one courses of the teacher (main or
     * assistant)]}]. A teacher with courses of the my-classes area (table studentcourse) gets the
     * homework area's answer on them.
     */
    static Object singleCourses(Req r) {
        Map<String, String> me = r.teacher();
        if (theirs(me)) return Homework.listSingleCourse(r);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().table("studentclass")) {
            boolean main = c.get("teacherId").equals(me.get("id"));
            boolean assistant = ids(c.get("assistantTeacherIds")).contains(me.get("id"));
            if (!main && !assistant) continue;
            if (r.p("studentId") != null && !r.p("studentId").equals(c.get("studentId"))) continue;
            Map<String, Object> student = new LinkedHashMap<>();
            student.put("studentId", c.get("studentId"));
            student.put("isAssistant", main ? "0" : "1");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentList", list(student));
            m.put("subjectId", c.get("subjectId"));
            m.put("subjectName", c.get("subjectName"));
            m.put("subjectLevelId", c.get("subjectLevelId"));
            m.put("subjectLevelName", c.get("subjectLevelName"));
            m.put("subjectHour", c.get("subjectHour"));
            m.put("studentClassId", c.get("id"));
            m.put("isSubstitute", c.get("isSubstitute"));
            m.put("teacherId", c.get("teacherId"));
            m.put("assistantTeacherIds", "[" + String.join(",", ids(c.get("assistantTeacherIds"))) + "]");
            rows.add(m);
        }
        return ok(list(data(rows)));
    }

    /** E8 token, teacherId: data [{data [classes of the teacher, isAssistant 0 main / 1 assistant]}] (else as E7). */
    static Object groupCourses(Req r) {
        Map<String, String> me = r.teacher();
        if (theirs(me)) return Homework.listGroupCourse(r);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().table("groupclass")) {
            boolean main = c.get("teacherId").equals(me.get("id"));
            if (!main && !ids(c.get("assistantTeacherIds")).contains(me.get("id"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isAssistant", main ? "0" : "1");
            m.put("classId", c.get("id"));
            for (String key : new String[]{"className", "subjectId", "subjectName", "subjectLevelId", "subjectLevelName",
                    "subjectHour", "isSubstitute", "teacherId"}) {
                m.put(key, c.get(key));
            }
            m.put("assistantTeacherIds", "[" + String.join(",", ids(c.get("assistantTeacherIds"))) + "]");
            m.put("studentCount", String.valueOf(ids(c.get("studentIds")).size()));
            rows.add(m);
        }
        return ok(list(data(rows)));
    }

    /** E9 token, teacherId: data [[the latest lesson of each class and each one-to-one student of the teacher]]. */
    static Object lastInfo(Req r) {
        Map<String, String> me = r.teacher();
        Map<String, Map<String, String>> last = new LinkedHashMap<>();
        for (Map<String, String> l : StandIn.data().where("lesson", "teacherId", me.get("id"))) {
            String key = group(l) ? "c" + l.get("classId") : "s" + l.get("studentId");
            Map<String, String> old = last.get(key);
            if (old == null || old.get("startTime").compareTo(l.get("startTime")) < 0) last.put(key, l);
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> l : last.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("classId", group(l) ? l.get("classId") : null);
            m.put("studentId", group(l) ? null : l.get("studentId"));
            m.put("subjectId", l.get("subjectId"));
            m.put("subjectLevelId", l.get("subjectLevelId"));
            if (!room(l).equals("-1")) m.put("classRoomId", room(l));
            rows.add(m);
        }
        return ok(list(rows));
    }

    /** E10 token, teacherId, [subjectId]: data [{data [active rooms of the school for that subject]}]. */
    static Object rooms(Req r) {
        Map<String, String> me = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> room : StandIn.data().where("classroom", "schoolId", me.get("schoolId"), "active", "1")) {
            List<String> subjects = ids(room.get("subjectIds"));
            if (r.p("subjectId") != null && !subjects.isEmpty() && !subjects.contains(r.p("subjectId"))) continue;
            rows.add(copy(room, "schoolId", "subjectIds", "active"));
        }
        return ok(list(data(rows)));
    }

    /** E11 token, teacherId, classType (1: students of the teacher's one-to-one courses): data [{data [{studentId, studentName}]}] (else as E7). */
    static Object students(Req r) {
        Map<String, String> me = r.teacher();
        if (theirs(me)) return Homework.listStudent(r);
        List<String> seen = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().table("studentclass")) {
            if (!c.get("teacherId").equals(me.get("id")) && !ids(c.get("assistantTeacherIds")).contains(me.get("id"))) continue;
            if (seen.contains(c.get("studentId"))) continue;
            seen.add(c.get("studentId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentId", c.get("studentId"));
            m.put("studentName", StandIn.data().get("student", c.get("studentId")).get("name"));
            rows.add(m);
        }
        return ok(list(data(rows)));
    }

    /** E16 token, teacherId: data [{data [{id, name}]}], the students of the school. */
    static Object schoolStudents(Req r) {
        Map<String, String> me = r.teacher();
        List<Object> rows = new ArrayList<>();
        List<Map<String, String>> students = new ArrayList<>(StandIn.data().where("student", "schoolId", me.get("schoolId")));
        for (String id : myStudents(me.get("id"))) {
            Map<String, String> s = StandIn.data().get("student", id);
            if (s != null && !students.contains(s)) students.add(s);
        }
        for (Map<String, String> s : students) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.get("id"));
            m.put("name", s.get("name"));
            rows.add(m);
        }
        return ok(list(data(rows)));
    }

    /** E17 token, teacherId: data [[classes of the school (type 0) and the teacher's one-to-one courses (type 1)]]. */
    static Object classStudentCounts(Req r) {
        Map<String, String> me = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().where("groupclass", "schoolId", me.get("schoolId"))) {
            List<Object> students = new ArrayList<>();
            for (String id : ids(c.get("studentIds"))) students.add(Integer.valueOf(id));
            rows.add(classRow(c.get("id"), c.get("className"), students, c, c.get("teacherId"), "0"));
        }
        for (Map<String, String> c : StandIn.data().where("studentclass", "teacherId", me.get("id"))) {
            rows.add(classRow(c.get("id"), null, list(Integer.valueOf(c.get("studentId"))), c, c.get("teacherId"), "1"));
        }
        return ok(list(rows));
    }

    private static Map<String, Object> classRow(String id, String name, List<Object> students, Map<String, String> c,
                                                String teacherId, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("classId", id);
        m.put("className", name);
        m.put("count", String.valueOf(students.size()));
        m.put("studentIds", students);
        for (String key : new String[]{"subjectId", "subjectName", "subjectLevelId", "subjectLevelName"}) m.put(key, c.get(key));
        m.put("teacherId", teacherId);
        Map<String, String> t = StandIn.data().get("teacher", teacherId);
        m.put("teacherName", t == null ? null : t.get("name"));
        m.put("type", type);
        return m;
    }
    //***************** - choices -

    //***************** + changes +
    /**
     * E12 token, teacherId (main teacher), classType, studentId + studentClassId (1) or classId
     * (0), subjectId, subjectLevelId, weekDay, startTime (first day), classStartTime, classEndTime,
     * validWeek (-1 long-term, else a count of weeks), substituteTeacher, assistantTeacherIds,
     * [classRoomId], [ignoreConflict]: new lessons, one a week.
     */
    static Object add(Req r) {
        r.account();
        String teacherId = r.need("teacherId");
        if (StandIn.data().get("teacher", teacherId) == null) return fail(StandIn.BAD_PARAMETER, "教师不存在");
        boolean single = r.need("classType").equals("1");
        Map<String, String> course = single ? StandIn.data().get("studentclass", r.need("studentClassId"))
                : StandIn.data().get("groupclass", r.need("classId"));
        if (course == null) return fail(StandIn.BAD_PARAMETER, single ? "课程不存在" : "班级不存在");
        LocalDate day = LocalDate.parse(r.need("startTime").substring(0, 10));
        int weeks = count(r);
        List<Map<String, String>> made = new ArrayList<>();
        String series = StandIn.data().nextId("lesson");
        for (int k = 0; k < weeks; k++) {
            Map<String, String> l = new LinkedHashMap<>();
            l.put("series", series);
            l.put("teacherId", teacherId);
            l.put("classType", single ? "1" : "0");
            if (single) {
                l.put("studentId", r.need("studentId"));
                l.put("studentClassId", course.get("id"));
            } else {
                l.put("classId", course.get("id"));
            }
            l.put("subjectId", r.need("subjectId"));
            l.put("subjectName", course.get("subjectName"));
            l.put("subjectLevelId", r.need("subjectLevelId"));
            l.put("subjectLevelName", course.get("subjectLevelName"));
            l.put("classRoomId", r.p("classRoomId") == null ? "-1" : r.p("classRoomId"));
            LocalDate d = day.plusWeeks(k);
            l.put("startTime", d + " " + time(r.need("classStartTime")));
            l.put("endTime", d + " " + time(r.need("classEndTime")));
            l.put("validWeek", r.need("validWeek"));
            l.put("substituteTeacher", r.p("substituteTeacher") == null ? "0" : r.p("substituteTeacher"));
            l.put("classTag", "0");
            l.put("assistantTeacherIds", r.p("assistantTeacherIds") == null ? "" : r.p("assistantTeacherIds"));
            if (!single) l.put("inserted", "");
            made.add(l);
        }
        checkTimes(r, made, new ArrayList<>());
        List<Object> ids = new ArrayList<>();
        for (Map<String, String> l : made) ids.add(StandIn.data().add("lesson", l).get("id"));
        return ok(list(ids));
    }

    /**
     * E13 token, teacherId, id, weekDay, startTime (new first day), classStartTime, classEndTime,
     * validWeek (-1: this and every later lesson of its series, else that many), [classRoomId],
     * assistantTeacherIds, [updateType 1 + classTimeScheduleTmps: the students put into this
     * group lesson], [ignoreConflict]: data [[ids of the moved lessons]].
     */
    static Object update(Req r) {
        r.account();
        Map<String, String> first = lesson(r.need("id"));
        List<Map<String, String>> moved = following(first, count(r));
        LocalDate day = LocalDate.parse(r.need("startTime").substring(0, 10));
        List<Map<String, String>> after = new ArrayList<>();
        for (int k = 0; k < moved.size(); k++) {
            Map<String, String> l = new LinkedHashMap<>(moved.get(k));
            LocalDate d = day.plusWeeks(k);
            l.put("startTime", d + " " + time(r.need("classStartTime")));
            l.put("endTime", d + " " + time(r.need("classEndTime")));
            l.put("classRoomId", r.p("classRoomId") == null ? "-1" : r.p("classRoomId"));
            if (r.p("assistantTeacherIds") != null) l.put("assistantTeacherIds", r.p("assistantTeacherIds"));
            if (r.p("substituteTeacher") != null) l.put("substituteTeacher", r.p("substituteTeacher"));
            after.add(l);
        }
        if ("1".equals(r.p("updateType"))) after.get(0).put("inserted", inserted(r.p("classTimeScheduleTmps")));
        checkTimes(r, after, moved);
        List<Object> ids = new ArrayList<>();
        for (int k = 0; k < moved.size(); k++) {
            moved.get(k).putAll(after.get(k));
            ids.add(moved.get(k).get("id"));
        }
        return ok(list(ids));
    }

    /** E14 token, teacherId, classTimeScheduleId1, classTimeScheduleId2, count (-1 all later ones): the two series trade times and rooms. */
    static Object change(Req r) {
        r.teacher();
        Map<String, String> one = lesson(r.need("classTimeScheduleId1"));
        Map<String, String> two = lesson(r.need("classTimeScheduleId2"));
        int n = r.i("count", 1) < 0 ? Integer.MAX_VALUE : r.i("count", 1);
        List<Map<String, String>> a = following(one, n);
        List<Map<String, String>> b = following(two, n);
        int pairs = Math.min(a.size(), b.size());
        List<Map<String, String>> before = new ArrayList<>();
        List<Map<String, String>> after = new ArrayList<>();
        for (int k = 0; k < pairs; k++) {
            before.add(a.get(k));
            before.add(b.get(k));
            after.add(swapped(a.get(k), b.get(k)));
            after.add(swapped(b.get(k), a.get(k)));
        }
        checkTimes(r, after, before);
        for (int k = 0; k < before.size(); k++) before.get(k).putAll(after.get(k));
        return ok();
    }

    /** E15 token, teacherId, id, validWeek (-1: this and every later lesson of the series, else that many), classType. */
    static Object delete(Req r) {
        r.teacher();
        Map<String, String> first = lesson(r.need("id"));
        for (Map<String, String> l : following(first, count(r))) StandIn.data().remove("lesson", l.get("id"));
        return ok();
    }

    private static Map<String, String> swapped(Map<String, String> l, Map<String, String> other) {
        Map<String, String> m = new LinkedHashMap<>(l);
        m.put("startTime", other.get("startTime"));
        m.put("endTime", other.get("endTime"));
        m.put("classRoomId", room(other));
        return m;
    }

    /** "[{"classId":C,"studentId":S}, {"missClassTimeScheduleId":M,"studentId":S,"type":2}, ...]" to "S/C/type;...". */
    private static String inserted(String json) {
        if (json == null) return "";
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(json);
        while (m.find()) {
            Map<String, String> o = new LinkedHashMap<>();
            Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^,\"]*)\"?").matcher(m.group(1));
            while (kv.find()) o.put(kv.group(1), kv.group(2).trim());
            if (o.get("studentId") == null) continue;
            out.add(o.get("studentId") + "/" + o.getOrDefault("classId", "") + "/" + o.getOrDefault("type", "1"));
        }
        return String.join(";", out);
    }

    /** Fails with 11001 when a new lesson meets another of the same teacher, room or student (not one of those it replaces). */
    private static void checkTimes(Req r, List<Map<String, String>> newOnes, List<Map<String, String>> replaced) {
        if ("true".equals(r.p("ignoreConflict"))) return;
        for (int i = 0; i < newOnes.size(); i++) {
            Map<String, String> n = newOnes.get(i);
            if (n.get("startTime").compareTo(n.get("endTime")) >= 0) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "上课时间错误");
            // a lesson that keeps its time and room only checks its students
            Map<String, String> was = i < replaced.size() ? replaced.get(i) : null;
            boolean kept = was != null && was.get("startTime").equals(n.get("startTime")) && was.get("endTime").equals(n.get("endTime"))
                    && room(was).equals(room(n));
            for (Map<String, String> o : StandIn.data().table("lesson")) {
                if (replaced.contains(o)) continue;
                if (o.get("startTime").compareTo(n.get("endTime")) >= 0 || n.get("startTime").compareTo(o.get("endTime")) >= 0) continue;
                String why = null;
                if (!kept && o.get("teacherId").equals(n.get("teacherId"))) why = "老师";
                else if (!kept && !room(o).equals("-1") && room(o).equals(room(n))) why = "教室";
                else {
                    List<String> mine = new ArrayList<>();
                    for (String[] s : lessonStudentIds(n)) mine.add(s[0]);
                    for (String[] s : lessonStudentIds(o)) if (mine.contains(s[0])) why = "学员";
                }
                if (why != null) {
                    throw new StandIn.Fail(CONFLICT, why + "时间冲突：" + o.get("startTime").substring(0, 16) + "~"
                            + o.get("endTime").substring(11, 16) + " " + name(o) + "，是否继续排课？");
                }
            }
        }
    }
    //***************** - changes -

    //***************** + helpers +
    /** One E1 row. */
    private static Map<String, Object> row(Map<String, String> l) {
        Map<String, Object> m = new LinkedHashMap<>();
        LocalDateTime start = LocalDateTime.parse(l.get("startTime"), TIME);
        for (String key : new String[]{"id", "startTime", "endTime", "classType", "validWeek", "substituteTeacher", "classTag",
                "subjectId", "subjectName", "subjectLevelId", "subjectLevelName", "classRoomId", "teacherId", "assistantTeacherIds"}) {
            m.put(key, l.get(key));
        }
        m.put("classStartTime", l.get("startTime").substring(11));
        m.put("classEndTime", l.get("endTime").substring(11));
        m.put("weekDay", String.valueOf(start.getDayOfWeek().getValue()));
        m.put("weekPeriod", "1");
        Map<String, String> room = StandIn.data().get("classroom", l.get("classRoomId"));
        m.put("classRoomName", room == null ? null : room.get("roomName"));
        Map<String, String> teacher = StandIn.data().get("teacher", l.get("teacherId"));
        m.put("teacherName", teacher == null ? null : teacher.get("name"));
        if (group(l)) {
            Map<String, String> c = StandIn.data().get("groupclass", l.get("classId"));
            m.put("classId", l.get("classId"));
            m.put("className", c == null ? null : c.get("className"));
            m.put("classLeftLessonCount", c == null ? null : c.get("leftCount"));
            m.put("clockUseLessonCount", RollCall.lessonCount(l));
            List<Object> badges = new ArrayList<>();
            List<Object> tmps = new ArrayList<>();
            int leave = 0;
            int unmarked = 0;
            for (String[] s : lessonStudentIds(l)) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("studentId", s[0]);
                b.put("classTimeScheduleTmp", s[1]);
                badges.add(b);
                if (onLeave(l, s[0])) leave++;
                else if (clockIn(l, s[0]) == null) unmarked++;
                if (s.length > 2) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("studentId", s[0]);
                    t.put("classId", s[2]);
                    t.put("type", s[1]);
                    t.put("classType", s[2].isEmpty() ? "1" : "0");
                    for (String key : new String[]{"subjectId", "subjectName", "subjectLevelId", "subjectLevelName"}) t.put(key, l.get(key));
                    Map<String, String> from = StandIn.data().get("groupclass", s[2]);
                    t.put("className", from == null ? null : from.get("className"));
                    tmps.add(t);
                }
            }
            m.put("badgeDetail", badges);
            if (!tmps.isEmpty()) m.put("classTimeScheduleTmp", tmps);
            m.put("studentOffworkCount", String.valueOf(leave));
            m.put("badgeNumber", String.valueOf(past(l) ? unmarked : 0));
        } else {
            Map<String, String> student = StandIn.data().get("student", l.get("studentId"));
            Map<String, String> clock = clockIn(l, l.get("studentId"));
            m.put("studentId", l.get("studentId"));
            m.put("studentName", student == null ? null : student.get("name"));
            m.put("studentPhone", student == null ? null : student.get("mobilePhone"));
            m.put("studentClassId", l.get("studentClassId"));
            m.put("studentClassLeftCount", leftCount(l, l.get("studentId")));
            m.put("clockInCount", clock == null ? "0" : "1");
            m.put("clockUseLessonCount", clock == null ? l.getOrDefault("clockUseLessonCount", "1") : clock.get("clockUseLessonCount"));
            m.put("clockInType", clock == null ? null : clock.get("clockInType"));
            m.put("clockInLogId", clock == null ? null : clock.get("id"));
            m.put("clockInLogRemark", clock == null ? null : clock.get("remark"));
            m.put("studentOffworkStatus", onLeave(l, l.get("studentId")) ? "1" : null);
        }
        return m;
    }

    /** Students of a lesson: {studentId, status} (members "0") or {studentId, type, their classId} (inserted ones). */
    private static List<String[]> lessonStudentIds(Map<String, String> l) {
        List<String[]> out = new ArrayList<>();
        if (!group(l)) {
            out.add(new String[]{l.get("studentId"), "0"});
            return out;
        }
        Map<String, String> c = StandIn.data().get("groupclass", l.get("classId"));
        if (c != null) for (String id : ids(c.get("studentIds"))) out.add(new String[]{id, "0"});
        String inserted = l.get("inserted");
        if (inserted != null && !inserted.isEmpty()) {
            for (String part : inserted.split(";")) {
                String[] f = part.split("/", -1);
                if (f[2].equals("4") || f[1].equals(l.get("classId"))) continue;
                out.add(new String[]{f[0], f[2].equals("2") ? "2" : "1", f[1]});
            }
        }
        return out;
    }

    private static String room(Map<String, String> l) {
        return l.getOrDefault("classRoomId", "-1");
    }

    /** Students of the teacher's one-to-one courses and classes here (main teacher or assistant). */
    private static List<String> myStudents(String teacherId) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().table("studentclass")) {
            if (teacherId.equals(c.get("teacherId")) || ids(c.get("assistantTeacherIds")).contains(teacherId)) out.add(c.get("studentId"));
        }
        for (Map<String, String> c : StandIn.data().table("groupclass")) {
            if (c.get("studentIds") != null && (teacherId.equals(c.get("teacherId")) || ids(c.get("assistantTeacherIds")).contains(teacherId))) {
                out.addAll(ids(c.get("studentIds")));
            }
        }
        return out;
    }

    /** The teacher's courses are the my-classes area's records (table studentcourse). */
    private static boolean theirs(Map<String, String> teacher) {
        return !StandIn.data().where("studentcourse", "teacherId", teacher.get("id")).isEmpty();
    }

    private static boolean teaches(Map<String, String> l, String teacherId) {
        return l.get("teacherId").equals(teacherId) || ids(l.get("assistantTeacherIds")).contains(teacherId);
    }

    private static boolean group(Map<String, String> l) {
        return "0".equals(l.get("classType"));
    }

    private static boolean past(Map<String, String> l) {
        return l.get("startTime").compareTo(LocalDateTime.now().format(TIME)) < 0;
    }

    private static String name(Map<String, String> l) {
        if (group(l)) {
            Map<String, String> c = StandIn.data().get("groupclass", l.get("classId"));
            return c == null ? l.get("subjectName") : c.get("className");
        }
        Map<String, String> s = StandIn.data().get("student", l.get("studentId"));
        return (s == null ? "" : s.get("name") + " ") + l.get("subjectName");
    }

    private static Map<String, String> clockIn(Map<String, String> l, String studentId) {
        List<Map<String, String>> found = StandIn.data().where("clockinlog", "classTimeScheduleId", l.get("id"), "studentId", studentId);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** A leave request (core's studentoffwork) of the student not refused for a lesson at this time. */
    private static boolean onLeave(Map<String, String> l, String studentId) {
        for (Map<String, String> leave : StandIn.data().where("studentoffwork", "studentId", studentId)) {
            for (Map<String, String> sub : StandIn.data().where("studentoffworksub", "studentOffworkId", leave.get("id"))) {
                if (l.get("startTime").equals(sub.get("classStartTime")) && !"2".equals(sub.get("status"))) return true;
            }
        }
        return false;
    }

    private static String leftCount(Map<String, String> l, String studentId) {
        Map<String, String> c = group(l) ? StandIn.data().get("groupclass", l.get("classId"))
                : StandIn.data().get("studentclass", l.get("studentClassId"));
        return c == null ? "0" : c.get("leftCount");
    }

    private static Map<String, String> lesson(String id) {
        Map<String, String> l = StandIn.data().get("lesson", id);
        if (l == null) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "课程不存在");
        return l;
    }

    /** The lesson and the later lessons of its series, by time, at most n. */
    private static List<Map<String, String>> following(Map<String, String> first, int n) {
        List<Map<String, String>> out = new ArrayList<>();
        if (first.get("series") == null) return new ArrayList<>(Arrays.asList(first));
        for (Map<String, String> l : StandIn.data().where("lesson", "series", first.get("series"))) {
            if (l.get("startTime").compareTo(first.get("startTime")) >= 0) out.add(l);
        }
        out.sort(Comparator.comparing(l -> l.get("startTime")));
        return new ArrayList<>(out.subList(0, Math.min(n, out.size())));
    }

    /** validWeek: -1 long-term, else a count of at least 1. */
    private static int count(Req r) {
        int n = r.i("validWeek", 0);
        if (n == -1) return r.path.endsWith("/add") ? LONG_TERM_WEEKS : Integer.MAX_VALUE;
        if (n <= 0) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "请输入节数");
        return n;
    }

    /** "9:05" / "09:05:00" to "09:05:00". */
    private static String time(String t) {
        String[] p = t.trim().split(":");
        return String.format("%02d:%02d:%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList == null) return out;
        for (String s : Arrays.asList(commaList.replace("[", "").replace("]", "").split(","))) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static Map<String, Object> data(List<Object> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        return m;
    }
    //***************** - helpers -
}
