/*
 * Serializable bundle describing one chosen course so it can travel between screens as a single
 * object. The only constructor sets all five fields together, so none keeps its field default.
 */
package calvivo.com.teacher.tab.home.items.homework.model.add;

import java.io.Serializable;

public class TransferDataCourse implements Serializable {
    public String mCourseName = "";
    public int mSubjectId = 0;
    public int mSubjectLevelId = 0;
    public int mClassId = 0;
    public int mCourseType = 0;

    // 构造函数
    public TransferDataCourse(String courseName, int subjectId, int subjectLevelId, int classId, int courseType) {
        mCourseName = courseName;           //课程名称
        mSubjectId = subjectId;             //科目ID
        mSubjectLevelId = subjectLevelId;   //学科层次ID
        mClassId = classId;                 //班级ID(如果是走班ID则为0)
        mCourseType = courseType;           //课程类型:1代表课程 0代表班群
    }
}
