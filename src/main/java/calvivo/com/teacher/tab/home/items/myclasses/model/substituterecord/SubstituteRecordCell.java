/*
 * Serializable row for a substitute-record list. It is either a date head with a count, or an
 * entry holding time, name, course, check, assistant marker, an int course type and a lesson
 * count; type tells the two apart.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.substituterecord;

import java.io.Serializable;

public class SubstituteRecordCell implements Serializable {
    public int      type;
    public String   date;
    public int      count;
    public String   time;
    public String   name;
    public String   course;
    public String   check;
    public int      courseType;
    public String   isAssistant;
    public int      clockUseLessonCount;

    public static final int kTYPE_HEAD = 0;
    public static final int kTYPE_ITEM1 = 1;
    public static final int kTYPE_ITEM2 = 2;

    /**
     * Head rows leave every item field at null or 0, courseType included.
     */
    public SubstituteRecordCell(String date, int count) {
        this.type = kTYPE_HEAD;
        this.date = date;
        this.count = count;
    }

    /**
     * The parameter order differs from the field order: isAssistant comes before courseType, so
     * callers must pass them that way. isSingle true gives kTYPE_ITEM2 and false gives
     * kTYPE_ITEM1.
     */
    public SubstituteRecordCell(String time, String name, String course, String check, String isAssistant, int courseType, int clockUseLessonCount, boolean isSingle) {
        if (!isSingle)
            this.type = kTYPE_ITEM1;
        else
            this.type = kTYPE_ITEM2;
        this.time = time;
        this.name = name;
        this.course = course;
        this.check = check;
        this.courseType = courseType;
        this.isAssistant = isAssistant;
        this.clockUseLessonCount = clockUseLessonCount;
    }
}
