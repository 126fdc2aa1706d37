/*
 * Callback for ScheduleComplexDialog: one method receives the ClassData of a tapped grid item, and
 * the other is called when the dialog stops.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;

public interface ScheduleComplexDialogCallBack {
    void onScheduleComplexDialogItemClick(ScheduleComplexDialog complexDialog, ClassData classData);
    void onScheduleComplexDialogClose(ScheduleComplexDialog complexDialog);
}
