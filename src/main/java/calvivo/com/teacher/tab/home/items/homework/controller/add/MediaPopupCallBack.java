/*
 * Callback through which MediaPopupDialog reports which of its buttons was pressed.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

public interface MediaPopupCallBack
{
    void onMediaPopupClickItem(MediaPopupDialog dialog, int type);
}
