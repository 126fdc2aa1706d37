package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandIn.copy;
import static standin.StandIn.list;
import static standin.StandIn.ok;

/**
 * Stand-in backend: the myclasses-mystudents area's endpoints (areas/myclasses-mystudents.md §2).
 * Lesson counts and class hours are summed from the clock-in records (table clockinlog: one row
 * per student and lesson, with the lesson's times, the teacher's role and the hours it used);
 * payslips are paged; students come from the teacher's courses (table studentcourse).
 * The students' leave list (studentoffwork/list) is Core's. liststudent, listsinglecourse and
 * listgroupcourse are the schedule area's paths: the replies here (singleCourse, groupCourse,
 * studentList) reach them through the homework area's, which adds what its screens read.
 */
public final class MyClasses {

    public static void register() {
        StandIn.route("/app/teacher/clockinlog/ajax/listclasstimecount", MyClasses::classTimeCount);
        StandIn.route("/app/teacher/ajax/listclasstimedetail", MyClasses::classTimeDetail);
        StandIn.route("/app/teacher/teacherpayslip/ajax/list", MyClasses::payslipList);
        StandIn.route("/app/teacher/ajax/getstudentinfo", MyClasses::studentInfo);
        StandIn.route("/app/teacher/ajax/getstudentsubject", MyClasses::studentSubject);
    }

    //***************** + clock-in +
    /** The teacher's clock-in records of a class type (1 single, 0 group) whose lesson day lies in startTime..endTime. */
    static List<Map<String, String>> clockIns(Req r, Map<String, String> teacher) {
        String start = r.p("startTime");
        String end = r.p("endTime");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().where("clockinlog", "teacherId", teacher.get("id"), "classType", r.need("classType"))) {
            String day = c.get("startTime").substring(0, 10);
            if (start != null && !start.isEmpty() && day.compareTo(start.substring(0, Math.min(10, start.length()))) < 0) continue;
            if (end != null && !end.isEmpty() && day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0) continue;
            found.add(c);
        }
        found.sort(Comparator.comparing(c -> c.get("startTime")));
        return found;
    }

    /** token, teacherId, classType, startTime, endTime, groupBy: data [{data [per-teacher totals]}]. */
    static Object classTimeCount(Req r) {
        Map<String, String> teacher = r.teacher();
        int[] main = new int[3];
        int[] assistant = new int[3];
        Set<String> mainLessons = new LinkedHashSet<>();
        Set<String> assistantLessons = new LinkedHashSet<>();
        int mainArrearage = 0;
        int assistantArrearage = 0;
        List<Map<String, String>> found = clockIns(r, teacher);
        for (Map<String, String> c : found) {
            boolean isAssistant = "1".equals(c.get("isAssistant"));
            int hours = Integer.parseInt(c.get("clockUseLessonCount"));
            boolean arrearage = "1".equals(c.get("isArrearage"));
            (isAssistant ? assistantLessons : mainLessons).add(c.get("classTimeScheduleId"));
            int[] sums = isAssistant ? assistant : main;
            sums[0]++;
            if (arrearage) {
                if (isAssistant) assistantArrearage += hours;
                else mainArrearage += hours;
            } else {
                sums[2] += hours;
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("teacherId", teacher.get("id"));
        row.put("mainPepoleCount", main[0]);
        row.put("mainLessonCount", mainLessons.size());
        row.put("mainClockCount", main[2]);
        row.put("mainArrearageClockCount", mainArrearage);
        row.put("assistantPepoleCount", assistant[0]);
        row.put("assistantLessonCount", assistantLessons.size());
        row.put("assistantClockCount", assistant[2]);
        row.put("assistantArrearageClockCount", assistantArrearage);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", list(row));
        return ok(list(m));
    }

    /**
     * token, teacherId, startTime, endTime, substituteTeacher, classType, [classId], [subjectLevelId]:
     * data [{peopleCount, lessonCount, data [clock-in rows]}].
     */
    static Object classTimeDetail(Req r) {
        Map<String, String> teacher = r.teacher();
        String substitute = r.p("substituteTeacher");
        List<Object> rows = new ArrayList<>();
        Set<String> lessons = new LinkedHashSet<>();
        for (Map<String, String> c : clockIns(r, teacher)) {
            if (substitute != null && !substitute.equals(c.get("substituteTeacher"))) continue;
            if (r.p("classId") != null && !r.p("classId").equals(c.get("classId"))) continue;
            if (r.p("subjectLevelId") != null && !r.p("subjectLevelId").equals(c.get("subjectLevelId"))) continue;
            Map<String, Object> row = copy(c, "id", "teacherId", "isArrearage");
            row.put("clockInLogId", c.get("id"));
            Map<String, String> student = StandIn.data().get("student", c.get("studentId"));
            row.put("studentName", student == null ? null : student.get("name"));
            rows.add(row);
            lessons.add(c.get("classTimeScheduleId"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("peopleCount", rows.size());
        m.put("lessonCount", lessons.size());
        m.put("data", rows);
        return ok(list(m));
    }
    //***************** - clock-in -

    //***************** + courses +
    /** token, teacherId: data [{data [one row per subject level the teacher teaches or stood in for]}]; isSubstitute 0 own, 1 stood in, 2 both. */
    static Object singleCourse(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Map<String, Object>> levels = new LinkedHashMap<>();
        for (Map<String, String> c : StandIn.data().where("studentcourse", "teacherId", teacher.get("id"), "classType", "1")) {
            level(levels, c, false);
        }
        for (Map<String, String> c : StandIn.data().where("clockinlog", "teacherId", teacher.get("id"), "classType", "1")) {
            level(levels, c, "1".equals(c.get("substituteTeacher")));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", new ArrayList<>(levels.values()));
        return ok(list(m));
    }

    private static void level(Map<String, Map<String, Object>> levels, Map<String, String> c, boolean substitute) {
        Map<String, Object> row = levels.get(c.get("subjectLevelId"));
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("subjectId", c.get("subjectId"));
            row.put("subjectName", c.get("subjectName"));
            row.put("subjectLevelId", c.get("subjectLevelId"));
            row.put("subjectLevelName", c.get("subjectLevelName"));
            row.put("isSubstitute", substitute ? "1" : "0");
            levels.put(c.get("subjectLevelId"), row);
        } else if (!row.get("isSubstitute").equals(substitute ? "1" : "0")) {
            row.put("isSubstitute", "2");
        }
    }

    /** token, teacherId: data [{data [{classId, className, isAssistant}]}] of the teacher's group classes. */
    static Object groupCourse(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().where("groupclass", "teacherId", teacher.get("id"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("classId", c.get("id"));
            row.put("className", c.get("className"));
            row.put("isAssistant", "0");
            rows.add(row);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        return ok(list(m));
    }
    //***************** - courses -

    //***************** + students +
    /** token, teacherId, [classType]: data [{data [students of the teacher's courses]}]. */
    static Object studentList(Req r) {
        Map<String, String> teacher = r.teacher();
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, String> c : StandIn.data().where("studentcourse", "teacherId", teacher.get("id"))) {
            if (r.p("classType") == null || r.p("classType").equals(c.get("classType"))) ids.add(c.get("studentId"));
        }
        List<Object> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> s = StandIn.data().get("student", id);
            if (s == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("studentId", id);
            row.put("studentName", s.get("name"));
            row.put("sex", s.get("sex"));
            row.put("birthday", s.get("birthday"));
            row.put("mobilePhone", s.get("mobilePhone"));
            rows.add(row);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        return ok(list(m));
    }

    /** token, studentId, teacherId: data [{name, mobilePhone, ...}] of a student the teacher teaches. */
    static Object studentInfo(Req r) {
        Map<String, String> s = myStudent(r);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("studentId", s.get("id"));
        m.put("name", s.get("name"));
        m.put("sex", s.get("sex"));
        m.put("birthday", s.get("birthday"));
        m.put("parentName", s.get("parentName"));
        m.put("mobilePhone", s.get("mobilePhone"));
        return ok(list(m));
    }

    /** token, studentId, teacherId: data [{data [the student's courses with this teacher]}]. */
    static Object studentSubject(Req r) {
        Map<String, String> s = myStudent(r);
        Map<String, String> teacher = r.teacher();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : StandIn.data().where("studentcourse", "teacherId", teacher.get("id"), "studentId", s.get("id"))) {
            Map<String, Object> row = copy(c, "id", "teacherId");
            row.put("studentClassId", c.get("id"));
            if (c.get("classId") != null) {
                Map<String, String> group = StandIn.data().get("groupclass", c.get("classId"));
                row.put("className", group == null ? null : group.get("className"));
            }
            rows.add(row);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        return ok(list(m));
    }

    private static Map<String, String> myStudent(Req r) {
        Map<String, String> teacher = r.teacher();
        String id = r.need("studentId");
        Map<String, String> s = StandIn.data().get("student", id);
        if (s == null || StandIn.data().where("studentcourse", "teacherId", teacher.get("id"), "studentId", id).isEmpty()) {
            throw new StandIn.Fail(StandIn.BAD_PARAMETER, "学员不存在");
        }
        return s;
    }
    //***************** - students -

    //***************** + payslip +
    /** token, teacherId, page, pageSize: data [{total, currentPage, data [payslips, newest first]}]. */
    static Object payslipList(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> found = new ArrayList<>(StandIn.data().where("payslip", "teacherId", teacher.get("id")));
        found.sort(Comparator.comparing((Map<String, String> p) -> p.get("createTime")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> p : found) {
            Map<String, Object> row = copy(p, "id", "teacherId");
            row.put("teacherPayslipId", p.get("id"));
            rows.add(row);
        }
        return ok(list(StandIn.page(rows, r)));
    }
    //***************** - payslip -
}
