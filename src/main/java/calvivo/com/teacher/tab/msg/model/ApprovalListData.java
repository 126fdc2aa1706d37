/*
 * Builds a leave-request summary from a map of string values. Scalar fields go through getInt and
 * getString with defaults. studentOffworkSublist arrives as a JSON array string and is expanded
 * into one string map per lesson, and each lesson's status is counted as it is read. agree keeps
 * the count of agreed lessons. status condenses all counts into one code from 0 to 4 through an
 * ordered chain of conditions in which the first match wins.
 */
package calvivo.com.teacher.tab.msg.model;

import code.common.other.GlobalCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 审批列表数据
public class ApprovalListData implements Serializable {
    public int studentId;
    public String reason;
    public int studentOffworkId;  // 请假id
    public String createTime;
    public int webCreatorId;
    public String webCreatorName;
    public String studentName;
    /**
     * Raw list of maps, one per sub-item, whose values are all stored as strings.
     */
    public ArrayList studentOffworkSublist;
    public int agree;
    public int status;  // 汇总状态，由各子项状态统计得出

    public ApprovalListData(Map<String, String> record) {
        // A non-numeric string under any int key throws NumberFormatException out of the
        // constructor.
        this.studentId = getInt(record, "studentId", 0);
        this.reason = getString(record, "reason", null);
        this.studentOffworkId = getInt(record, "studentOffworkId", 0);
        this.createTime = getString(record, "createTime", null);
        this.webCreatorId = getInt(record, "webCreatorId", 0);
        this.webCreatorName = getString(record, "webCreatorName", null);
        this.studentName = getString(record, "studentName", null);
        this.studentOffworkSublist = new ArrayList();
        String studentOffworkSublistString = getString(record, "studentOffworkSublist", null);
        int totalCount = 0;  // 总数
        int unapprovedCount = 0;  // 未审批数量
        int agreeCount = 0;  // 同意数量
        int rejectCount = 0;  // 拒绝数量
        int attendanceCount = 0;  // 已签到
        int unattendanceCount = 0;  // 旷课
        // A missing sublist leaves the list empty and every count zero, which the chain below maps
        // to status 3.
        if(studentOffworkSublistString != null) {
            try {
                // Malformed JSON is caught; items read before the failure stay in the list and in
                // the counts, so a partly parsed sublist still feeds the summary.
                JSONArray jsonArray = new JSONArray(studentOffworkSublistString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map map = new HashMap();
                    for(Iterator it = jsonObject.keys(); it.hasNext();) {
                        String key = (String) it.next();
                        // Every value is stored as a String so getInt can parse "status" from the
                        // same map.
                        String value = GlobalCode.jsonGetString(jsonObject, key, null);
                        map.put(key, value);
                    }

                    // 子项状态
                    int status = getInt(map, "status", 0);
                    switch (status) {
                        case 0:  // 未审批
                            unapprovedCount++;
                            break;
                        case 1:  // 同意
                            agreeCount++;
                            break;
                        case 2:  // 拒绝
                            rejectCount++;
                            break;
                        case 3:  // 已签到
                            attendanceCount++;
                            break;
                        case 4:  // 旷课
                            unattendanceCount++;
                            break;
                        // Unknown codes still raise totalCount, so the processed sums fall short
                        // of it; a lone status 5 matches no branch and leaves status at 0.
                        default:
                            break;
                    }
                    totalCount++;
                    this.studentOffworkSublist.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.agree = agreeCount;  // 同意

        // 统计状态
        this.status = 0;
        // 全部已处理且有同意或拒绝
        if(unapprovedCount == 0 && (agreeCount + rejectCount + attendanceCount + unattendanceCount) == totalCount && (agreeCount + rejectCount) > 0) {
            // Example: statuses [1,3] give total 2, agree 1, attendance 1 and unapproved 0; the
            // sum 2 equals total and agree plus reject is 1, so status 2.
            this.status = 2;
        }
        // 全部已处理且无同意、拒绝、旷课
        else if(unapprovedCount == 0 && (agreeCount + rejectCount + attendanceCount + unattendanceCount) == totalCount && (agreeCount + rejectCount + unattendanceCount) == 0){
            // Reached when every lesson is signed in, or when there are no lessons at all (all
            // counts 0).
            this.status = 3;
        }
        // 全部已处理且无同意、拒绝、已签到
        else if(unapprovedCount == 0 && (agreeCount + rejectCount + attendanceCount + unattendanceCount) == totalCount && (agreeCount + rejectCount + attendanceCount) == 0){
           // Reached when every lesson is absent, for example [4,4].
           this.status = 4;
        }
        // 部分未审批
        else if(unapprovedCount > 0 && (agreeCount + rejectCount + attendanceCount + unattendanceCount) > 0){
            // Example: [0,1] has unapproved 1 and one processed item, so status 1.
            this.status = 1;
        }
        // 全部未审批
        else if(unapprovedCount == totalCount && (agreeCount + rejectCount + attendanceCount + unattendanceCount) == 0){
            // Matches when nothing is processed, such as [0,0]; the result equals the initial 0.
            this.status = 0;
        }
        // 全部已处理，签到与旷课都有
        else if(unapprovedCount == 0 && (agreeCount + rejectCount + attendanceCount + unattendanceCount) == totalCount){
            // Catches processed mixes of signed-in and absent with no agree or reject: [3,4] fails
            // the three branches above and lands here as 2.
            this.status = 2;
        }
    }

    /**
     * A present value is parsed with Integer.parseInt, which throws on non-numeric text; an absent
     * key or null value gives defaultValue. Values must be Strings or the cast fails.
     */
    private int getInt(Map map, String key, int defaultValue)
    {
        int result = 0;
        String numStr = (String) map.get(key);
        if(map.get(key) != null) {
            result = Integer.parseInt(numStr);
        }else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Same lookup as getInt without parsing: present value returned as is, otherwise defaultValue.
     */
    private String getString(Map map, String key, String defaultValue)
    {
        String result = "";
        String value = (String) map.get(key);
        if(map.get(key) != null) {
            result = value;
        }else {
            result = defaultValue;
        }
        return result;
    }

}
