/*
 * One row of a class record list. It is either a date head with a count, or an entry with time,
 * name, check, assistant marker and lesson count; type tells the two apart.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.record;

public class ClassRecordCell {
    public int      type;
    public String   date;
    public int      count;
    public String   time;
    public String   name;
    public String   check;
    public String   isAssistant;
    public int      clockUseLessonCount;

    public static final int kTYPE_HEAD = 0;
    public static final int kTYPE_ITEM1 = 1;
    public static final int kTYPE_ITEM2 = 2;

    public ClassRecordCell(String date, int count) {
        this.type = kTYPE_HEAD;
        this.date = date;
        this.count = count;
    }

    /**
     * isSingle true gives kTYPE_ITEM2 and false gives kTYPE_ITEM1; date and count stay null and 0.
     */
    public ClassRecordCell(String time, String name, String check, String isAssistant, int clockUseLessonCount, boolean isSingle) {
        if (!isSingle)
            this.type = kTYPE_ITEM1;
        else
            this.type = kTYPE_ITEM2;
        this.time = time;
        this.name = name;
        this.check = check;
        this.isAssistant = isAssistant;
        this.clockUseLessonCount = clockUseLessonCount;
    }
}
