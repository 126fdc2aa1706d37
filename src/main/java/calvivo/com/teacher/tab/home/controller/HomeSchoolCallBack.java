/*
 * Receives the school dialog and the tapped row position when a list item is tapped.
 */
package calvivo.com.teacher.tab.home.controller;

public interface HomeSchoolCallBack {
	void onHomeSchoolClickItem(HomeSchoolDialog dialog, int position);
}
