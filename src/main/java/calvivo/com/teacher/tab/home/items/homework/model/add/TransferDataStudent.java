/*
 * Serializable bundle of a course plus the picked students' ID and name lists. The constructor
 * stores the lists as given, without copying them or checking that their lengths match.
 */
package calvivo.com.teacher.tab.home.items.homework.model.add;

import java.io.Serializable;
import java.util.List;

public class TransferDataStudent implements Serializable {
    public TransferDataCourse dataCourse;                   //课程信息
    public List studentIdArr = null;                        //学员IDArr
    public List studentNameArr = null;                      //学员NameArr

    // 构造函数
    public TransferDataStudent(List idArr, List nameArr, TransferDataCourse course) {
        studentIdArr = idArr;
        studentNameArr = nameArr;
        dataCourse = course;
    }
}
