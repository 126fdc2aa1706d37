/*
 * Builds one flat record from a map of string values, converting the numeric keys with
 * Integer.parseInt and copying the text keys as they are. Keys absent from the map or mapped to
 * null leave 0 for int fields and null for String fields, so a partial map is accepted. A value
 * that is present but is not a plain decimal integer makes the constructor throw
 * NumberFormatException.
 */
package calvivo.com.teacher.tab.home.model;

import java.util.Map;

public class ClassData {
    public int id;
    public int substituteTeacher;
    public int subjectId;
    public String subjectName;
    public int subjectLevelId;
    public String subjectLevelName;
    public int classId;
    public String className;
    public int classRoomId;
    public String classRoomName;
    public String classStartTime;
    public String classEndTime;
    public int teacherId;
    public String teacherName;
    public int studentId;
    public String studentName;
    public int validWeek;
    public int weekPeriod;
    public int studentClassId;
    public int weekDay;
    public String startTime;
    public String endTime;
    public int classType;
    public String studentOffworkStatus;
    public String classLeftLessonCount;
    public String studentClassLeftCount;

    /**
     * Reads every field by key from dic, which must not be null. For example, a map holding only
     * "id" → "12" and "className" → "A" yields id 12, className "A", and 0 or null everywhere
     * else.
     */
    public ClassData(Map<String, String> dic){
        this.id = getInt(dic, "id", 0);
        this.substituteTeacher = getInt(dic, "substituteTeacher", 0);
        this.subjectId = getInt(dic, "subjectId", 0);
        this.subjectName = getString(dic, "subjectName", null);
        this.subjectLevelId = getInt(dic, "subjectLevelId", 0);
        this.subjectLevelName = getString(dic, "subjectLevelName", null);
        this.classId = getInt(dic, "classId", 0);
        this.className = getString(dic, "className", null);
        this.classRoomId = getInt(dic, "classRoomId", 0);
        this.classRoomName = getString(dic, "classRoomName", null);
        this.classStartTime = getString(dic, "classStartTime", null);
        this.classEndTime = getString(dic, "classEndTime", null);
        this.teacherId = getInt(dic, "teacherId", 0);
        this.teacherName = getString(dic, "teacherName", null);
        this.studentId = getInt(dic, "studentId", 0);
        this.studentName = getString(dic, "studentName", null);
        this.validWeek = getInt(dic, "validWeek", 0);
        this.weekPeriod = getInt(dic, "weekPeriod", 0);
        this.studentClassId = getInt(dic, "studentClassId", 0);
        this.weekDay = getInt(dic, "weekDay", 0);
        this.startTime = getString(dic, "startTime", null);
        this.endTime = getString(dic, "endTime", null);
        this.classType = getInt(dic, "classType", 0);
        this.studentOffworkStatus = getString(dic, "studentOffworkStatus", null);
        this.classLeftLessonCount = getString(dic, "classLeftLessonCount", null);
        this.studentClassLeftCount = getString(dic, "studentClassLeftCount", null);
    }

    /**
     * Returns dft when the key is missing or maps to null; otherwise it parses the value, so "", "
     * 5" or "3.0" throw NumberFormatException instead of falling back to dft.
     */
    private int getInt(Map<String, String> dic, String key, int dft){
        int ret = dft;
        String v = dic.get(key);
        if (dic.get(key) != null){
            ret = Integer.parseInt(v);
        }
        return ret;
    }
    /**
     * Returns the stored string unchanged, or dft when the key is absent or null; every caller
     * here passes null as dft.
     */
    private String getString(Map<String, String> dic, String key, String dft){
        String ret = dft;
        String v = dic.get(key);
        if (dic.get(key) != null){
            ret = v;
        }
        return ret;
    }

}
