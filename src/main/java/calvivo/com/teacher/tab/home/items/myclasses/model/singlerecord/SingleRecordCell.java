/*
 * Serializable row for a single-record list. It is either a date head with a count, or an entry
 * that adds course to time, name, check, assistant marker and lesson count; type tells the two
 * apart.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.singlerecord;

import java.io.Serializable;

public class SingleRecordCell implements Serializable {
    public int      type;
    public String   date;
    public int      count;
    public String   time;
    public String   name;
    public String   course;
    public String   check;
    public String   isAssistant;
    public int      clockUseLessonCount;

    public static final int kTYPE_HEAD = 0;
    public static final int kTYPE_ITEM1 = 1;
    public static final int kTYPE_ITEM2 = 2;

    /**
     * Head rows leave every item field at null or 0.
     */
    public SingleRecordCell(String date, int count) {
        this.type = kTYPE_HEAD;
        this.date = date;
        this.count = count;
    }

    /**
     * isSingle picks the item kind: true gives kTYPE_ITEM2 and false gives kTYPE_ITEM1; the
     * head-only fields date and count stay null and 0.
     */
    public SingleRecordCell(String time, String name, String course, String check, String isAssistant, int clockUseLessonCount, boolean isSingle) {
        if (!isSingle)
            this.type = kTYPE_ITEM1;
        else
            this.type = kTYPE_ITEM2;
        this.time = time;
        this.name = name;
        this.course = course;
        this.check = check;
        this.isAssistant = isAssistant;
        this.clockUseLessonCount = clockUseLessonCount;
    }
}
