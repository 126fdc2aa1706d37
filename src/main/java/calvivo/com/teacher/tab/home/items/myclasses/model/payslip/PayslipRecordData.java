/*
 * Models one teacher payslip as a title, time strings and three item lists: salary, performance
 * and other. Every nested item class implements Serializable, so a whole record can go through
 * Java serialization with its lists included. PayslipListAdapter totals each record by summing
 * salary money and teacher performance, then adding or subtracting each other item according to
 * its type. Numeric fields are boxed and stay null until filled.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.payslip;

import java.io.Serializable;
import java.util.ArrayList;

// 老师工资单列表
public class PayslipRecordData implements Serializable {
    //-------------------------------------------------------------------------------------
    // 工资项
    static public class PayslipSalaryItem implements Serializable {
        /**
         * Summed as is into the salary total that PayslipListAdapter shows; items of 1200.0 and
         * 300.5 give 工资项：1500.50.
         */
        public Double       money;                      //工资项金额
        public String       name;                       //工资项名称
    }
    //-------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------
    // 绩效项 -> 绩效模型
    static public class PayslipPerformanceModel implements Serializable {
        /**
         * One entry of PayslipPerformanceItem.model2, pairing a count with a model value, both as
         * Doubles.
         */
        public Double       count;              //考勤课消
        public Double       model;              //绩效模型
    }
    //-------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------
    // 绩效项 -> 科目课时详情
    static public class PayslipPerformanceSubItem implements Serializable {
        public Double       amount;                 //原始金额,预计无应用
        public Integer      classId;                //班级Id
        public String       className;              //班级名
        public Integer      clockCount;             //签到学生数
        public Integer      isAssistant;            //是否助教
        public Integer      lessonCount;            //课时数
        public Integer      peopleCount;            //班级人数
        /**
         * Kept apart from amount; the totals in PayslipListAdapter read neither field and take
         * only the item-level performance value.
         */
        public Double       realAmount;             //结算金额
        public Integer      subjectId;              //科目id
        public Integer      subjectLevelId;         //层次id
        public String       subjectLevelName;       //层次名
        public String       subjectName;            //科目名
    }
    //-------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------
    // 绩效项
    static public class PayslipPerformanceItem implements Serializable {
        public Integer      calcType;                   //计算周期类型(0月；1周)
        public Double       count;                      //考勤课消
        public Integer      discountType;               //员工老师折扣
        public Integer      gradType;                   //绩效类型（根据老师是否副课级区分）
        /**
         * List of PayslipPerformanceSubItem; it must hold Serializable elements for the record
         * to serialize.
         */
        public ArrayList<PayslipPerformanceSubItem>    list;                       //科目课时详情
        public Double       model1;                     //绩效模型（母级绩效模型）
        /**
         * Unlike the single Double model1, this is a list of PayslipPerformanceModel entries, one
         * per count and model pair.
         */
        public ArrayList<PayslipPerformanceModel>    model2;                     //绩效模型（本级绩效模型）
        /**
         * The only performance field PayslipListAdapter reads; it is summed across
         * performanceList, so 800.0 and 200.0 give 绩效项：1000.00.
         */
        public Double       performance;                //老师绩效
        public Integer      performanceType;            //工资类型(0底薪；1件薪)
        public Integer      priceType;                  //课酬标准(0默认标准;1方案金额标准)
    }
    //-------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------
    // 其他项
    static public class PayslipOtherItem implements Serializable {
        public Double   money;                      //其它项金额
        public String   name;                       //其它项名称
        /**
         * PayslipListAdapter adds money when this is 0 and subtracts it for any other value, so 1,
         * or for instance 2, counts as a deduction.
         */
        public Integer  type;                       //其它项意义(0增项；1减项)
    }
    //-------------------------------------------------------------------------------------

    public String                   appStatusTime;      //审核时间
    public String                   createTime;         //创建时间
    /**
     * Shown as the row title in PayslipListAdapter.
     */
    public String                   name;               //老师工资表标题
    /**
     * PayslipListAdapter reads salaryList as PayslipSalaryItem, performanceList as
     * PayslipPerformanceItem and otherList as PayslipOtherItem, so each must hold only that class.
     */
    public ArrayList<PayslipSalaryItem>                salaryList;         //工资项
    public ArrayList<PayslipPerformanceItem>                performanceList;    //绩效项
    public ArrayList<PayslipOtherItem>                otherList;          //其他项

    /**
     * Starts each list empty, so a record with no items loops cleanly and shows every total as
     * 0.00.
     */
    public PayslipRecordData() {
        salaryList = new ArrayList();
        performanceList = new ArrayList();
        otherList = new ArrayList();
    }
}
