/*
 * Declares one callback method that receives a ScheduleTableView.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

public interface ScheduleTableViewCallBack {
    void onScheduleTableViewAfterInit(ScheduleTableView view);
}
