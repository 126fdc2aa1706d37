/*
 * Holds one day's scheduled and actual start and end times, plus how and by whom each check-in was
 * recorded. The constructor derives the late and early-leaving minutes once, from the hour and
 * minute of those times. Changing the time fields afterwards does not update the derived minutes.
 */
package calvivo.com.teacher.tab.home.items.checking.model.record;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransferData implements Serializable{

    public String mDay ="0";//日期
    public String mWorkStartTime = null;//星期早上上班时间
    public String mWorkEndTime = null;//星期下午下班时间
    public String mRealWorkStartTime = null;//实际早上上班时间
    public String mRealWorkEndTime = null;//实际下午下班时间
    public int mLateTime = 0;//迟到分钟
    public int mLeaveTime = 0;//早退分钟
    public int mStartOperatorType =0;//上班签到方式（0网页、1手机）
    public String mStartOperatorName = null;//上班签到操作人
    public int mEndOperatorType = 0;//下班签到方式（0网页、1手机）
    public String mEndOperatorName = null;//下班签到操作人

    public TransferData(String day ,
                        String workStartTime ,
                        String workEndTime ,
                        String realWorkStartTime ,
                        String realWorkEndTime ,
                        int startOperatorType ,
                        String startOperatorName ,
                        int endOperatorType ,
                        String endOperatorName ) {
         mDay = day;
         mWorkStartTime = workStartTime;
         mWorkEndTime = workEndTime;
         mRealWorkStartTime = realWorkStartTime;
         mRealWorkEndTime = realWorkEndTime;
         mStartOperatorType = startOperatorType;
         mStartOperatorName = startOperatorName;
         mEndOperatorType = endOperatorType;
         mEndOperatorName = endOperatorName;
        // Lateness is actual start minus scheduled start, so arriving early gives a negative
        // value; for example 08:00 scheduled and 08:25 actual gives 25. It stays 0 when either
        // time is null.
        if(workStartTime!=null && realWorkStartTime!=null)
            mLateTime = intervalMinute(mWorkStartTime,mRealWorkStartTime);
        // Early leaving is scheduled end minus actual end: 17:00 scheduled and 16:40 actual gives
        // 20, and staying later gives a negative value.
        if(mWorkEndTime!=null && mRealWorkEndTime!=null)
            mLeaveTime = intervalMinute(mRealWorkEndTime,mWorkEndTime);
    }

    /**
     * 计算时间相隔的分钟数
     * @param startTime HH：mm
     * @param endTime HH：mm
     */
    private int intervalMinute(String startTime,String endTime)
    {
        int minute = 0;
        // DateFormat.parse reads only as much of the string as the pattern needs, so an "HH:mm:ss"
        // value such as "08:25:30" parses as 08:25 and its seconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try
        {
            Date st = format.parse(startTime);
            Date et = format.parse(endTime);
            // Both times fall on the same base day, so their millisecond difference divided by
            // 60000 is whole minutes, truncated toward zero; a ParseException leaves the result at
            // 0.
            minute = (int) ((et.getTime()-st.getTime())/1000/60);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return minute;
    }
}
