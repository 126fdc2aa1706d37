/*
 * Holds one leave sub-item's subject level, subject name, level name, class id and class name as
 * strings. The single constructor sets all five together, and the fields stay public and writable
 * afterward.
 */
package calvivo.com.teacher.tab.msg.model;

// 请假列表
public class ApprovalOffworkSublist
{
    public String subjectLevelId;
    public String subjectName;
    public String subjectLevelName;
    public String classId;
    public String className;

    public ApprovalOffworkSublist(String subjectLevelId, String subjectName, String subjectLevelName, String classId, String className)
    {
        this.subjectLevelId = subjectLevelId;
        this.subjectName = subjectName;
        this.subjectLevelName = subjectLevelName;
        this.classId = classId;
        this.className = className;
    }

}
