/*
 * Pairs a row-kind constant with a string-keyed map; ClassListAdapter casts that map's values to
 * String and shows them.
 */
package calvivo.com.teacher.tab.home.items.myclasses.model.list;

import java.util.Map;

public class ClassListCell {
    public static final int     kTYPE_SINGLE = 1;       // 单次
    public static final int     kTYPE_GROUP = 2;        // 多次

    public int                  type;
    public Map<String, String>  map;

    public ClassListCell(int type, Map map) {
        this.type = type;
        this.map = map;
    }
}
