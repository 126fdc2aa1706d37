/*
 * Serializable per-student row of a group-class roll call, drawn by GroupCheckedAdapter and
 * GroupCheckingAdapter.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.callgroup;

import java.io.Serializable;

public class RollCallGroupCell implements Serializable{

    public int studentId;

    public String studentName;

    public int leftCount;

    public int clockInType;

    public int clockInLogId;

    public String clockInLogRemark;

    public int clockUseLessonCount;

    public int classTimeScheduleTmp;

    /**
     * A non-null value makes GroupCheckingAdapter disable the row and label it 已排补课.
     */
    public String missReAddClassTimeScheduleId;

    public int studentOffwork;
}
