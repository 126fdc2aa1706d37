/*
 * Holds one home grid entry: a key name and a badge count that HomeItemAdapter shows.
 */
package calvivo.com.teacher.tab.home.model;

public class HomeItemCell {

    public String name = null;
    public int  badge = 0;

    public HomeItemCell(String name, int badge) {
        this.name = name;
        this.badge = badge;
    }

}
