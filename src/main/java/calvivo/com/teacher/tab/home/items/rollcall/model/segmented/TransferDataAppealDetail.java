/*
 * Serializable bundle of one student's clock-in record and the parent's objection remark, with
 * class time, course name, type and level, clock-in log id, type and lesson count.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.segmented;

import java.io.Serializable;

public class TransferDataAppealDetail implements Serializable {

    public String mClassTime;

    public int mClockInLogId;

    public int mClockInType;

    public int mClockUseLessonCount;

    public String mCourseName; // 课程名称

    public String mCreateTime;

    public int mCourseType; // 课程类型：0:小组课 1:单次课 2:试听课

    public String mDissentRemark; // 家长异议备注

    public int mStudentId; // 学生ID

    public String mStudentName; // 学生姓名

    public String mSubjectLevelName; // 课程等级：初级/初中级/中级

}
