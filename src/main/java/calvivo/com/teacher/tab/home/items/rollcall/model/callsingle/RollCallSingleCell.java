/*
 * Serializable per-student entry of a single-lesson roll call: remaining lesson count, subject and
 * level, class start and end times, and the clock-in log's type, id, remark and lesson count.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.callsingle;

import java.io.Serializable;

public class RollCallSingleCell implements Serializable{

    public int studentClassLeftCount;

    public int studentId;

    public String studentName;

    public String subjectName;

    public String subjectLevelName;

    public String classStartTime;

    public String classEndTime;

    public int clockInType;

    public int clockInLogId;

    public int classTimeScheduleId;

    public String clockInLogRemark;

    public int clockUseLessonCount;

    public int substituteTeacher;

    public  String missReAddClassTimeScheduleId;

    public int studentOffwork;

}
