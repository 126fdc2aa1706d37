/*
 * Serializable record of one receiving student: ID, name and a badge count. The student's answer
 * entries are stored column-wise across five lists, each starting empty rather than null.
 */
package calvivo.com.teacher.tab.home.items.homework.model.record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkContentReceiverData implements Serializable {
    // 数据
    public String studentId = null;
    public String studentName = null;
    public int badge = 0;

    // 数组存储
    public List<String> idArr = new ArrayList<>();              //答卷ID
    public List<Integer> typeArr = new ArrayList<>();            //答卷Type  0批改消息, 1导入的图片, 2拍照的图片
    public List<String> dateArr = new ArrayList<>();            //答卷时间
    public List<String> imagesArr = new ArrayList<>();          //答卷图片
    public List<String> contentArr = new ArrayList<>();         //答卷内容
}
