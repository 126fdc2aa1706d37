package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static standin.StandIn.copy;
import static standin.StandIn.fail;
import static standin.StandIn.list;
import static standin.StandIn.ok;

/**
 * Stand-in backend: the homework area's endpoints (areas/homework.md §2): the teacher's courses,
 * classes and their students (paths the schedule area registers and answers with these replies
 * for a teacher with courses in table studentcourse: MyClasses' replies on its tables
 * studentcourse and groupclass, plus what the homework screens read), homework and remarks (sent,
 * listed newest first, paged), the students' reply threads with their read flag, the teacher's
 * replies, and photos: getsign hands out one file name and signature per photo, the object-store
 * host takes the signed PUT, the CDN hosts serve the stored bytes. Tables in data-homework.txt.
 * Error codes: 10005 bad parameter (missing, or not the teacher's); the store answers 403 to a
 * wrong sign, the CDN 404 to a file never uploaded.
 */
@SuppressWarnings("unchecked")
public final class Homework {

    static final String STORE_HOST = "image-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com";
    static final String[] CDN_HOSTS = {"cdn.image.homework-app.example", "cdn.image.app.example", "cdn.image.teachapp.example"};
    static final int MAX_PHOTOS = 9;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Random RANDOM = new Random();

    public static void register() {
        StandIn.route("/app/teacher/homework/ajax/list", r -> listSent(r, "homework"));
        StandIn.route("/app/teacher/classcomment/ajax/list", r -> listSent(r, "classcomment"));
        StandIn.route("/app/teacher/homework/ajax/add", r -> add(r, "homework"));
        StandIn.route("/app/teacher/classcomment/ajax/add", r -> add(r, "classcomment"));
        StandIn.route("/app/teacher/homework/ajax/listreply", Homework::listReply);
        StandIn.route("/app/teacher/homework/ajax/setreplyread", Homework::setReplyRead);
        StandIn.route("/app/teacher/homework/ajax/reply", Homework::reply);
        StandIn.route("/app/teacher/image/ajax/getsign", Homework::getSign);
        StandIn.routeHost(STORE_HOST, Homework::store);
        for (String host : CDN_HOSTS) StandIn.routeHost(host, Homework::cdn);
    }

    //***************** + courses +
    /** MyClasses' listsinglecourse (table studentcourse), each row with the studentCount the course screen shows. */
    static Object listSingleCourse(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Object> reply = (Map<String, Object>) MyClasses.singleCourse(r);
        for (Map<String, Object> row : rows(reply)) {
            row.put("studentCount", String.valueOf(courseStudents(teacher, "1", "subjectLevelId", (String) row.get("subjectLevelId")).size()));
        }
        return reply;
    }

    /** MyClasses' listgroupcourse (table groupclass), each row with its studentCount. */
    static Object listGroupCourse(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Object> reply = (Map<String, Object>) MyClasses.groupCourse(r);
        for (Map<String, Object> row : rows(reply)) {
            row.put("studentCount", String.valueOf(courseStudents(teacher, "0", "classId", (String) row.get("classId")).size()));
        }
        return reply;
    }

    /**
     * token, teacherId, classType 1 + subjectLevelId (one-to-one course) or classType 0 + classId:
     * data [{data [studentId, studentName, sex, isSubstitute (1: the teacher stands in)]}];
     * otherwise MyClasses' liststudent, each row with isSubstitute.
     */
    static Object listStudent(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, Map<String, String>> links = new LinkedHashMap<>();
        if ("1".equals(r.p("classType")) && r.p("subjectLevelId") != null) {
            for (Map<String, String> c : courseStudents(teacher, "1", "subjectLevelId", r.p("subjectLevelId"))) links.put(c.get("studentId"), c);
        } else if ("0".equals(r.p("classType")) && r.p("classId") != null) {
            teacherClass(teacher, r.p("classId"));
            for (Map<String, String> c : courseStudents(teacher, "0", "classId", r.p("classId"))) links.putIfAbsent(c.get("studentId"), c);
        } else {
            Map<String, Object> reply = (Map<String, Object>) MyClasses.studentList(r);
            for (Map<String, Object> row : rows(reply)) row.put("isSubstitute", "0");
            return reply;
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : links.values()) {
            Map<String, String> student = StandIn.data().get("student", c.get("studentId"));
            if (student == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("studentId", student.get("id"));
            row.put("studentName", student.get("name"));
            row.put("sex", student.get("sex"));
            row.put("isSubstitute", c.getOrDefault("isSubstitute", "0"));
            rows.add(row);
        }
        return ok(list(page(rows)));
    }

    /**
     * One record per student of a course: the studentcourse records of a class (classType 0,
     * classId) or of the teacher's one-to-one level (classType 1, subjectLevelId), then for a level
     * the students the teacher stood in for (clockinlog, substituteTeacher 1) with isSubstitute 1.
     */
    private static List<Map<String, String>> courseStudents(Map<String, String> teacher, String classType, String key, String value) {
        if (classType.equals("0")) return StandIn.data().where("studentcourse", "classType", "0", key, value);
        Map<String, Map<String, String>> found = new LinkedHashMap<>();
        for (Map<String, String> c : StandIn.data().where("studentcourse", "teacherId", teacher.get("id"), "classType", "1", key, value)) {
            found.putIfAbsent(c.get("studentId"), c);
        }
        for (Map<String, String> c : StandIn.data().where("clockinlog", "teacherId", teacher.get("id"), "classType", "1", key, value, "substituteTeacher", "1")) {
            if (found.containsKey(c.get("studentId"))) continue;
            Map<String, String> link = new LinkedHashMap<>(c);
            link.put("isSubstitute", "1");
            found.put(c.get("studentId"), link);
        }
        return new ArrayList<>(found.values());
    }

    private static List<Map<String, Object>> rows(Map<String, Object> reply) {
        List<Object> data = (List<Object>) reply.get("data");
        if (data.isEmpty()) return new ArrayList<>();
        return (List<Map<String, Object>>) ((Map<String, Object>) data.get(0)).get("data");
    }

    private static Map<String, String> teacherClass(Map<String, String> teacher, String classId) {
        Map<String, String> c = StandIn.data().get("groupclass", classId);
        if (c == null || !teacher.get("id").equals(c.get("teacherId"))) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "班级不存在");
        return c;
    }

    private static Map<String, Object> page(List<Object> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("data", rows);
        return m;
    }
    //***************** - courses -

    //***************** + sent +
    /** token, teacherId, page, pageSize: data [{total, currentPage, data [sent rows, newest first]}]. */
    static Object listSent(Req r, String table) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> sent = new ArrayList<>(StandIn.data().where(table, "teacherId", teacher.get("id")));
        sent.sort(Comparator.comparing((Map<String, String> m) -> m.get("createTime"))
                .thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> m : sent) {
            Map<String, Object> row = copy(m, "teacherId", "studentIds");
            List<String> names = new ArrayList<>();
            for (String id : m.get("studentIds").split(",")) {
                Map<String, String> student = StandIn.data().get("student", id);
                if (student != null) names.add(student.get("name"));
            }
            row.put("receiverNames", String.join(",", names));
            row.put("receiverCount", String.valueOf(names.size()));
            rows.add(row);
        }
        return ok(list(StandIn.page(rows, r)));
    }

    /**
     * token, teacherId, subjectLevelId (one to one) or classId, studentIds (1,2,...), content,
     * [score 1-5: remarks], [images: CDN urls of uploaded photos]: the new homework or remark.
     */
    static Object add(Req r, String table) {
        Map<String, String> teacher = r.teacher();
        Map<String, String> m = new LinkedHashMap<>();
        m.put("teacherId", teacher.get("id"));
        List<String> members = new ArrayList<>();
        List<Map<String, String>> course;
        if (r.p("classId") != null && !r.p("classId").isEmpty()) {
            Map<String, String> c = teacherClass(teacher, r.p("classId"));
            m.put("classId", c.get("id"));
            m.put("className", c.get("className"));
            course = courseStudents(teacher, "0", "classId", c.get("id"));
        } else {
            course = courseStudents(teacher, "1", "subjectLevelId", r.need("subjectLevelId"));
            if (course.isEmpty()) return fail(StandIn.BAD_PARAMETER, "课程不存在");
            for (String key : new String[]{"subjectId", "subjectName", "subjectLevelId", "subjectLevelName"}) m.put(key, course.get(0).get(key));
        }
        for (Map<String, String> c : course) members.add(c.get("studentId"));
        List<String> ids = new ArrayList<>();
        for (String id : r.need("studentIds").split(",")) {
            if (!members.contains(id.trim())) return fail(StandIn.BAD_PARAMETER, "学员不在该课程");
            if (!ids.contains(id.trim())) ids.add(id.trim());
        }
        m.put("studentIds", String.join(",", ids));
        String content = r.need("content");
        if (content.trim().isEmpty()) return fail(StandIn.BAD_PARAMETER, "请输入内容");
        m.put("content", content);
        if (table.equals("classcomment")) {
            int score = r.i("score", 0);
            if (score < 1 || score > 5) return fail(StandIn.BAD_PARAMETER, "参数错误score");
            m.put("score", String.valueOf(score));
        }
        String images = images(r);
        if (images != null) m.put("images", images);
        m.put("createTime", now());
        return ok(list(copy(StandIn.data().add(table, m))));
    }

    /** The "images" parameter: each a CDN url of a photo stored by this stand-in; null when absent. */
    private static String images(Req r) {
        String images = r.p("images");
        if (images == null || images.isEmpty()) return null;
        for (String url : images.split(",")) {
            Map<String, String> photo = photo(path(url));
            if (photo == null || photo.get("data") == null) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "图片未上传");
        }
        return images;
    }
    //***************** - sent -

    //***************** + replies +
    /** token, teacherId, homeworkId: data [{data [the replies of all its students, newest first]}]. */
    static Object listReply(Req r) {
        Map<String, String> homework = teacherHomework(r);
        List<Map<String, String>> replies = new ArrayList<>(StandIn.data().where("homeworkreply", "homeworkId", homework.get("id")));
        replies.sort(Comparator.comparing((Map<String, String> m) -> m.get("createTime"))
                .thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> m : replies) {
            Map<String, Object> row = copy(m);
            Map<String, String> student = StandIn.data().get("student", m.get("studentId"));
            row.put("studentName", student == null ? null : student.get("name"));
            rows.add(row);
        }
        return ok(list(page(rows)));
    }

    /** token, teacherId, ids (1,2,...): the teacher has read those replies. */
    static Object setReplyRead(Req r) {
        Map<String, String> teacher = r.teacher();
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : r.need("ids").split(",")) {
            Map<String, String> reply = StandIn.data().get("homeworkreply", id.trim());
            Map<String, String> homework = reply == null ? null : StandIn.data().get("homework", reply.get("homeworkId"));
            if (homework == null || !teacher.get("id").equals(homework.get("teacherId"))) return fail(StandIn.BAD_PARAMETER, "回复不存在");
            found.add(reply);
        }
        for (Map<String, String> reply : found) reply.put("teacherRead", "1");
        return ok();
    }

    /** token, teacherId, homeworkId, studentId (a receiver), content, [images]: the teacher's reply (type 0, read). */
    static Object reply(Req r) {
        Map<String, String> homework = teacherHomework(r);
        String studentId = r.need("studentId");
        if (!List.of(homework.get("studentIds").split(",")).contains(studentId)) return fail(StandIn.BAD_PARAMETER, "学员不在该作业");
        String content = r.need("content");
        if (content.trim().isEmpty()) return fail(StandIn.BAD_PARAMETER, "请输入内容");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("homeworkId", homework.get("id"));
        m.put("studentId", studentId);
        m.put("type", "0");
        m.put("content", content);
        String images = images(r);
        if (images != null) m.put("images", images);
        m.put("teacherRead", "1");
        m.put("createTime", now());
        return ok(list(copy(StandIn.data().add("homeworkreply", m))));
    }

    private static Map<String, String> teacherHomework(Req r) {
        Map<String, String> teacher = r.teacher();
        Map<String, String> homework = StandIn.data().get("homework", r.need("homeworkId"));
        if (homework == null || !teacher.get("id").equals(homework.get("teacherId"))) throw new StandIn.Fail(StandIn.BAD_PARAMETER, "作业不存在");
        return homework;
    }
    //***************** - replies -

    //***************** + photos +
    /** token, teacherId, count (1-9): data [[{fileName, sign}, ... one per photo]]; each name is new. */
    static Object getSign(Req r) {
        Map<String, String> teacher = r.teacher();
        int count = r.i("count", 0);
        if (count < 1 || count > MAX_PHOTOS) return fail(StandIn.BAD_PARAMETER, "参数错误count");
        List<Object> signs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = StandIn.data().nextId("photo");
            StringBuilder sign = new StringBuilder();
            while (sign.length() < 32) sign.append(Integer.toHexString(RANDOM.nextInt(16)));
            Map<String, String> photo = new LinkedHashMap<>();
            photo.put("id", id);
            photo.put("teacherId", teacher.get("id"));
            photo.put("fileName", "/upload/" + teacher.get("id") + "/photo" + id + ".jpg");
            photo.put("sign", sign.toString());
            StandIn.data().add("photo", photo);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fileName", photo.get("fileName"));
            m.put("sign", photo.get("sign"));
            signs.add(m);
        }
        return ok(list(signs));
    }

    /** The object store: PUT fileName?sign=... with the photo's bytes as the body (403 on a wrong sign). */
    static Object store(Req r) {
        Map<String, String> photo = photo(r.path);
        if (!r.method.equals("PUT")) return text(405, "PUT only");
        if (photo == null || !photo.get("sign").equals(r.p("sign"))) return text(403, "SignatureDoesNotMatch");
        if (r.body.length == 0) return text(400, "empty body");
        photo.put("size", String.valueOf(r.body.length));
        photo.put("data", Base64.getEncoder().encodeToString(r.body));
        return text(200, "");
    }

    /** The CDN: GET fileName gives the stored bytes (404 for an unknown or not uploaded one). */
    static Object cdn(Req r) {
        Map<String, String> photo = photo(r.path);
        if (photo == null || photo.get("data") == null) return text(404, "NoSuchKey");
        byte[] data = Base64.getDecoder().decode(photo.get("data"));
        boolean png = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
        return new StandIn.Raw(200, png ? "image/png" : "image/jpeg", data);
    }

    private static StandIn.Raw text(int status, String text) {
        return new StandIn.Raw(status, "text/plain;charset=UTF-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Map<String, String> photo(String fileName) {
        List<Map<String, String>> found = StandIn.data().where("photo", "fileName", fileName);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String path(String url) {
        int host = url.indexOf("://");
        int slash = url.indexOf('/', host < 0 ? 0 : host + 3);
        return slash < 0 ? "" : url.substring(slash);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
    //***************** - photos -
}
