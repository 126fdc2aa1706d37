/*
 * Serializable holder for a row list and start and end days. All three stay null until set.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.list;

import java.io.Serializable;
import java.util.List;

// 单次课程表，传值参数
public class TransferDataSingle implements Serializable {
    public List     rowArr = null;
    public String   startDay = null;
    public String   endDay = null;
}
