/*
 * Carries a subject id and name, a subject level id and name, start and end date strings and a raw
 * row list as one Serializable filter; ids start at 0 and the rest at null.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.filter;

import java.io.Serializable;
import java.util.List;

public class TransferDataFilter implements Serializable {
    public int      mSubjectId = 0;
    public String   mSubjectName = null;

    public int      mSubjectLevelId = 0;
    public String   mSubjectLevelName = null;

    public String   mStartDate = null;
    public String   mEndDate = null;

    public List     mRowArr = null;
}
