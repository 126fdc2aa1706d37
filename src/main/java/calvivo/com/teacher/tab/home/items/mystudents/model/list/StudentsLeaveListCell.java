/*
 * A per-student leave summary; it is Serializable so a whole cell can be put into an Intent extra
 * for the detail screen.
 */
package calvivo.com.teacher.tab.home.items.mystudents.model.list;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentsLeaveListCell implements Serializable {
    public int studentSex;
    public int studentId;       //学生ID
    public String studentName;  //学生姓名
    public int count;              //请假次数
    public ArrayList offworkList;//请假记录
}
