/*
 * Holds one course-picker row: a type flag choosing single-course or group display, plus the
 * string map whose values the row shows.
 */
package calvivo.com.teacher.tab.home.items.homework.model.add;

import java.util.Map;

public class CourseCell {
    public static final int kTYPE_SINGLE = 1;
    public static final int kTYPE_GROUP = 2;

    public int type = kTYPE_SINGLE;
    public Map<String, String> map = null;

    public CourseCell(int type, Map map) {
        this.type = type;
        this.map = map;
    }
}
