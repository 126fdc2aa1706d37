/*
 * Schedule-table helpers that read a ScheduleTableView's class list and its visible hour range.
 * The public getVacancyArea walks all seven days, sorts each day's classes by start time, and
 * turns the free gaps between them into DashedBox objects with touch rectangles in table pixels.
 * The other methods compare and look up ClassData through isEqualToData, filter classes by the
 * current teacher, and build dates for a week or for today. Every class lookup here considers only
 * entries whose mComplexType is 0 or 2.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import android.graphics.Rect;

import code.common.other.GlobalCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.model.DashedBox;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleTableView;

public class ScheduleControls {
    /* 获取所有的备选框 */
    public List getVacancyArea(ScheduleTableView tableView, Date currentDate, Boolean ignoreClasses) {
        List areaArr = new ArrayList();
        // Days 1 through 7 are handled in order, so the result lists the boxes day by day.
        for (int i = 1; i <= 7; i ++) {
            List tempArr = getVacancyArea(tableView, currentDate, i, ignoreClasses);
            areaArr.addAll(tempArr);
        }
        return areaArr;
    }

    /* 获取指定天的备选框 */
    private List getVacancyArea(ScheduleTableView tableView, Date currentDate, int day, Boolean ignoreClasses) {
        List areaArr = new ArrayList();

        int startHour = tableView.getStartHour(tableView.startTime);
        // The range spans cellRow hours from startHour, capped at 23; for example, startHour 8 and
        // cellRow 10 give 8:00:00 to 18:00:00, and a cap at 23 ends the range at 23:59:59.
        int endHour = tableView.cellRow + startHour;
        if (endHour > 23) {
            endHour = 23;
        }
        String startTime = startHour + ":00:00";
        String endTime  = endHour + ":00:00";
        if (endHour == 23) {
            endTime  = endHour + ":59:59";
        }

        // With ignoreClasses true, classes are ignored and the whole range becomes a single box.
        if (!ignoreClasses) {
            List dataArr = findWeedClassData(tableView, day);
            Iterator it = dataArr.iterator();
            while (it.hasNext()) {
                ClassData data = (ClassData)it.next();
                // A class in the touch move state is skipped, so the time it occupies counts as
                // free.
                if (data.mMoveStatus == ClassData.kMOVE_STATUS_TOUCH)  continue;

                int minute = tableView.intervalMinute(startTime, data.mData.classStartTime);
                // Gaps of 5 minutes or less get no box; for example, with startTime 8:00:00 and a
                // class from 9:00 to 10:00, an 8:00 to 9:00 box is added and startTime moves to
                // 10:00:00.
                if (minute > 5) { /* 这个值可以自定义 */
                    DashedBox box = new DashedBox(startTime, data.mData.classStartTime, day);
                    areaArr.add(box);
                }
                // startTime moves only forward, so a class that ends inside an earlier, longer
                // class cannot pull the cursor back.
                if (compareTime(data.mData.classEndTime, startTime)) {
                    startTime = data.mData.classEndTime;
                }
            }
        }
        // This tail box covers the time from the last class end to the range end, or the whole
        // range when classes are ignored or the day is empty.
        int minute = tableView.intervalMinute(startTime, endTime);
        if (minute > 5) {
            DashedBox box = new DashedBox(startTime, endTime, day);
            areaArr.add(box);
        }

        Iterator it = areaArr.iterator();
        while (it.hasNext()) {
            DashedBox box = (DashedBox)it.next();
            double hcell = (double)tableView.mCellHeight;
            double minutesPerHour = 60;
            // hsplit is pixels per minute; for example, with mCellHeight 120 it is 2.
            float hsplit = (float) (hcell / minutesPerHour);

            /* 获取上边和下边距 */
            int top = tableView.intervalMinute(startHour + ":00:00", box.startTime);
            top = (int) (top * hsplit);
            int height = tableView.intervalMinute(box.startTime, box.endTime);
            height =  (int) (height * hsplit);

            // Each box is inset 4 pixels on every side of its column and offset by half a cell
            // vertically; for example, with cellWidth 100, week 1, top 0 and height 120, the rect
            // runs from (104, 64) to (196, 176).
            int x = box.mWeek * tableView.mCellWidth + 4;
            int y = top + tableView.mCellHeight/2 + 4;

            box.mToucheRect = new Rect(x, y, x + tableView.mCellWidth - 8, y + height - 8);

        }

        return areaArr;
    }

    /**
     * Returns that day's type 0 or 2 classes sorted ascending by start time; each outer pass swaps
     * the earliest remaining class into position i.
     */
    private List findWeedClassData(ScheduleTableView tableView, int week) {
        List tempDataArr = new ArrayList();
        Iterator it = tableView.mClassList.iterator();
        while (it.hasNext()) {
            ClassData data = (ClassData)it.next();
            if (data.mComplexType == 0 || data.mComplexType == 2) {
                if (data.mData.weekDay == week) {
                    tempDataArr.add(data);
                }
            }
        }

        /* 按开始时间排序 */
        for(int i=0;i<tempDataArr.size();i++){
            for(int j=i;j<tempDataArr.size();j++){
                ClassData  data = (ClassData)tempDataArr.get(i);
                ClassData  data2 = (ClassData)tempDataArr.get(j);

                Date startI = StringToDate(data.mData.classStartTime);
                Date startJ = StringToDate(data2.mData.classStartTime);

                boolean later = startI.after(startJ);
                if(later){
                    Collections.swap(tempDataArr, i,j);
                }
            }
        }

        return tempDataArr;
    }

    /* 此周的日期 */
    public Date weekTowhatDay(Date select, int add) {
        // Hour, minute and second are zeroed before the day offset is added; for example, add 3
        // from a Monday 15:20 gives Thursday 00:00:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(select);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, add);
        return cal.getTime();
    }

    /* 今日日期 */
    public Date getToday() {
        return getToday("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Formatting and then parsing with the same pattern drops every field the pattern lacks;
     * "yyyy-MM-dd" gives today at midnight. The result is null if parsing fails.
     */
    public Date getToday(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getDefault());
        Date curDate = new Date();
        String dateStr = formatter.format(curDate);

        DateFormat df = new SimpleDateFormat(pattern);//设置日期格式
        Date temp = null;
        try {
            temp = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /* 时间比较, 前面的值大，返回true */
    private boolean compareTime(String string1,String string2) {
        Date date1 = null;
        Date date2 = null;
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        try {
            date1 = df.parse(string1);
            date2 = df.parse(string2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date1.after(date2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the time of day is parsed, so results can be compared only with other values built the
     * same way.
     */
    private Date StringToDate(String dateString) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date stringDate = null;
        try {
            stringDate = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringDate;
    }

    /**
     * Returns the type 0 or 2 classes in myType that have no isEqualToData match among the type 0
     * or 2 classes of otherType; entries of other types are ignored on both sides.
     */
    public List getUnequalArr(List otherType, List myType) {
	    List resultArr = new ArrayList();
	    Iterator itMy = myType.iterator();
	    while (itMy.hasNext()) {
            ClassData f = (ClassData)itMy.next();
            if (f.mComplexType != 0 && f.mComplexType != 2) continue;

            boolean exist = false;
            Iterator itOther = otherType.iterator();
            while (itOther.hasNext()) {
                ClassData s = (ClassData)itOther.next();
                if (s.mComplexType != 0 && s.mComplexType != 2) continue;

                if (f.mData.isEqualToData(s.mData)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                resultArr.add(f);
            }
        }
        return resultArr;
    }

    /**
     * Collects type 0 or 2 classes that are not listen tests and whose teacherId equals
     * GlobalCode.teacherID. That id must be a numeric string, or parseInt throws.
     */
    public List getAllChange(ScheduleTableView tableView) {
	    List arr = new ArrayList();
        Iterator it = tableView.mClassList.iterator();
        while (it.hasNext()) {
            ClassData data = (ClassData)it.next();
            if (data.mComplexType != 0 && data.mComplexType != 2) continue;

            if (data.mData.isListenTest)continue;


            if(Integer.parseInt(GlobalCode.teacherID) == data.mData.teacherId){
                arr.add(data);
            }
        }
        return arr;
    }

    /**
     * Returns the first type 0 or 2 class equal to cur by isEqualToData, or null when there is
     * none.
     */
    public ClassData getEqualData(ScheduleTableView tableView, ClassData cur) {
        Iterator it = tableView.mClassList.iterator();
        while (it.hasNext()) {
            ClassData temp = (ClassData)it.next();
            if (temp.mComplexType != 0 && temp.mComplexType != 2) continue;

            if (temp.mData.isEqualToData(cur.mData)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Performs the same search as getEqualData and returns the first match or null.
     */
    public ClassData getChangeEqualData(ScheduleTableView tableView, ClassData cur) {
        Iterator it = tableView.mClassList.iterator();
        while (it.hasNext()) {
            ClassData temp = (ClassData)it.next();
            if (temp.mComplexType != 0 && temp.mComplexType != 2) continue;

            if (temp.mData.isEqualToData(cur.mData)) {
                return temp;
            }
        }
        return null;
    }
}
