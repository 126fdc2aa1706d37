/*
 * Serializable record of one student's leave for a scheduled class: student id and name, class
 * time and schedule id.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.callleave;

import java.io.Serializable;

public class RollCallLeaveData implements Serializable{

    public int studentId;    // 请假学生的ID

    public String studentName;  // 学生姓名

    public String classTime; // 上课时间

    public int classTimeScheduleId;  // 上课排课id
}
