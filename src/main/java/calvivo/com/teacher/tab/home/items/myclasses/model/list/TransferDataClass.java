/*
 * Bundles a class id, a course name and optional start and end day strings into one Serializable
 * value. The constructor overwrites every field, so either day is null only when null is passed
 * in.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.list;

import java.io.Serializable;

// 我的班级 -> 班级，课程表(单次、多次)，传值参数
public class TransferDataClass implements Serializable {
    public int         mClassId;
    public String      mCourseName;
    public String      mStartDay = null;
    public String      mEndDay = null;

    public TransferDataClass(int classId, String courseName, String startDay, String endDay) {
        this.mClassId = classId;
        this.mCourseName = courseName;
        this.mStartDay = startDay;
        this.mEndDay = endDay;
    }
}
