package calvivo.com.teacher.tab.home.items.rollcall.model.list;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallGroupCell;

/**
 * One class entry in the roll-call list. rowArr is a raw List, so its element types are not
 * checked.
 */
public class RollCallCell implements Serializable {

    public static final int kTYPE_GROUP = 0;
    public static final int kTYPE_SINGLE = 1;
    public static final int kTYPE_LISTENT_TEST = 2;

    public int classId;

    public String className;

    public int classTimeScheduleId;

    public String subjectName;

    public String classStartTime;

    public String classEndTime;

    public int courseType;  // 0: 小组课 1：单次课 2：试听课

    public int listentTestId;

    public int substituteTeacher;

    public int clockUseLessonCount;

    /**
     * Both counts start at 0, so a class with no clock-ins reads as 0 of 0.
     */
    public int clockInCount = 0;

    public int clockInAll = 0;

    public List<Map<String, String>> consultList;

    public List rowArr;

    public ReRollCallGroupCell reRollCallGroupCell;

}
