/*
 * Describes one row of an approval detail list. cellType records which of the nine row kinds it
 * is, such as lesson line, subject heading, separator or remark text. Each constructor fills only
 * the fields its row kind needs and leaves the rest at Java defaults.
 */
package calvivo.com.teacher.tab.msg.model;

// 审批内容数据
public class ApprovalContentData {
    public static final int type1 =  0;  // 申请老师、申请事由、申请时间
    public static final int type2 =  1;  // 白色分割
    public static final int type3 =  2;  // 科目标题
    public static final int type4 =  3;  // 第几节课
    public static final int typeSpace =  4;  // 灰色分割
    public static final int typeText =  5;  // 申请事由多行文本
    public static final int type2Gray =  6;  // 灰色分割
    public static final int type4Gray =  7;  // 第几节课
    public static final int typeTextGray =  8;  // 申请事由多行文本

    /**
     * The constructors set one of the constants above; the int constructor stores any value
     * without checking it.
     */
    public int cellType;  // cell type

    // 申请老师、申请事由、申请时间
    public String student;
    public String reason;
    public String createTime;
    // 科目标题
    public int studentOffworkSublistId;  // 请假子id
    public String subjectName;
    public String subjectLevelName;
    // 第几节课
    public int classStatus;  // 班课状态 0申请中，1同意，2拒绝，3已签到，4旷课
    public String classDate;
    public String classWeek;
    public String classTime;
    // 申请事由多行文本
    public String remark;
    /**
     * Only the request and subject constructors set this; the lesson constructor encodes gray in
     * cellType and leaves this false.
     */
    public boolean mIsGray = false;  // 是否灰色背景

    // 按指定类型创建
    public ApprovalContentData(int cellType)
    {
        // Used for separator rows, which carry no content fields.
        this.cellType = cellType;
    }

    // 申请老师、申请事由、申请时间
    public ApprovalContentData(String student, String reason, String createTime, boolean isGray)
    {
        this.student = student;
        this.reason = reason;
        this.createTime = createTime;

        cellType = type1;
        mIsGray = isGray;
    }

    // 科目标题
    public ApprovalContentData(String subjectName, String subjectLevelName, boolean isGray)
    {
        this.subjectName = subjectName;
        this.subjectLevelName = subjectLevelName;

        cellType = type3;
        mIsGray = isGray;
    }

    // 第几节课
    public ApprovalContentData(String classDate, String classWeek, String classTime, int classStatus, int studentOffworkSublistId, boolean isGray)
    {
        this.classDate= classDate;
        this.classWeek= classWeek;
        this.classTime= classTime;
        this.classStatus = classStatus;
        this.studentOffworkSublistId = studentOffworkSublistId;

        // Here gray picks type4Gray instead of type4, rather than setting mIsGray.
        if(isGray == false) {
            cellType = type4;
        }else {
            cellType = type4Gray;
        }
    }

    // 申请事由多行文本
    public ApprovalContentData(String remark)
    {
        this.remark = remark;

        // Always the gray text kind; typeText can only come from the int constructor.
        cellType = typeTextGray;
    }
}
