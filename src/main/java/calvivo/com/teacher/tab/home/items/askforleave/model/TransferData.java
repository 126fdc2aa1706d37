/*
 * Holds one leave request's record as eight public string fields: its id, reason, the operator's
 * id, name and remark, start and end times, and status. It implements Serializable, so whole
 * instances can be written and read through Java serialization.
 */
package calvivo.com.teacher.tab.home.items.askforleave.model;

import java.io.Serializable;

public class TransferData implements Serializable {
    public String mId;
    public String mReason;
    public String mOperatorId;
    public String mOperatorName;
    public String mOperatorRemark;
    public String mStartTime;
    public String mEndTime;
    public String mStatus;

    public TransferData(String id, String reason, String operatorId, String operatorName, String operatorRemark, String startTime, String endTime, String status) {
        mId = id;
        mReason = reason;
        mOperatorId = operatorId;
        mOperatorName = operatorName;
        mOperatorRemark = operatorRemark;
        mStartTime = startTime;
        mEndTime = endTime;
        mStatus = status;
    }
}
