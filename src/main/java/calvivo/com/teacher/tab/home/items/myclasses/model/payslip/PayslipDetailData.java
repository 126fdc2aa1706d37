/*
 * One row of a payslip detail list: a row type, a title and its amount or count, all set once by
 * the constructor.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.payslip;

// 工资单详情行
public class PayslipDetailData {
    public int          mType;                      //行类型(0小计；1项目；2绩效子项)
    public String       mTitle;                     //名称
    public String       mContent;                   //金额或数量

    public PayslipDetailData(int type, String title, String content) {
        mType = type;
        mTitle = title;
        mContent = content;
    }
}
