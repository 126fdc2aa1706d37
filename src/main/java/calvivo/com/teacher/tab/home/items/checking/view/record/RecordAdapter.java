/*
 * Lists daily attendance rows, each a Map with the keys "day", "realWorkStartTime" and
 * "realWorkEndTime", showing the date and the actual start and end times. Each time is coloured by
 * comparing it with the scheduled time for that date's weekday. The schedule comes from the
 * workTime string, which findWorkTime parses. That string is a "|"-separated list of entries
 * "from,to start end": from and to are an inclusive weekday range, and start and end are HH:mm:ss
 * times.
 */
package calvivo.com.teacher.tab.home.items.checking.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

public class RecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Public so callers can change the rows; getCount and getItem read it on every call.
     */
    public List mData = null;
    private String mWorkTime = null;

    public RecordAdapter(Context context,List data,String workTime) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mWorkTime = workTime;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            // A single layout serves every row, so recycling needs no view types.
            convertView = mInflater.inflate(R.layout.listview_checking_record_row, parent,false);
        }
        Map map = (Map) mData.get(position);
        TextView textView1 = convertView.findViewById(R.id.textView_date);//日期
        TextView textView2 = convertView.findViewById(R.id.textView_startWork);//上班时间
        TextView textView3 = convertView.findViewById(R.id.textView_endWork);//下班时间
        String day = (String) map.get("day");
        textView1.setText(day);
        String realWorkStartTime = (String) map.get("realWorkStartTime");//实际上班时间
        String realWorkEndTime = (String) map.get("realWorkEndTime");//实际下班时间
        // The time columns are formatted when at least one actual time is present. A missing time
        // shows "--" in grey.
        if(realWorkStartTime!=null || realWorkEndTime!=null)
        {
                if (realWorkStartTime != null)
                {
                    textView2.setText(GlobalCode.formatDate(realWorkStartTime, "HH:mm:ss", "HH:mm"));
                    // A start time before the scheduled start stays grey. A start equal to or
                    // after it turns red, as does a day with no matching schedule entry, because
                    // isEarly then returns false. For example, 08:00:00 against a scheduled
                    // 08:00:00 is red.
                    if (isEarly(day,realWorkStartTime,mWorkTime))
                        textView2.setTextColor(0xFF333333);
                    else
                        textView2.setTextColor(0xFFFF4366);
                } else
                {
                    textView2.setText("--");
                    textView2.setTextColor(0xFF333333);
                }
                if (realWorkEndTime != null)
                {
                    textView3.setText(GlobalCode.formatDate(realWorkEndTime, "HH:mm:ss", "HH:mm"));
                    // A check-out at or after the scheduled end stays grey; an earlier one, or a
                    // day with no schedule entry, turns red.
                    if (isLate(day,realWorkEndTime,mWorkTime))
                        textView3.setTextColor(0xFF333333);
                    else
                        textView3.setTextColor(0xFFFF4366);
                } else
                {
                    textView3.setText("--");
                    textView3.setTextColor(0xFF333333);
                }
        } else
        {
                textView2.setText("--");
                textView2.setTextColor(0xFF333333);
                textView3.setText("--");
                textView3.setTextColor(0xFF333333);
        }
        return convertView;
    }
    /**
     * 判断实际上班时间是否早于规定上班时间
     */
    private boolean isEarly(String day,String realStartTime,String workTime)
    {
        int weekDay = GlobalCode.getWeekDay(day,"yyyy-MM-dd");
        // A weekday of 0 from GlobalCode.getWeekDay is treated as 7, so it falls inside ranges
        // whose upper end is 7.
        if(weekDay == 0)
            weekDay = 7;
        String[] dayTime = findWorkTime(weekDay,workTime);//从当天在工作时间设置里面找到对应的上班时间
        if(dayTime != null)
        {
            // dayTime[0] is the scheduled start taken from the matching schedule entry.
            return GlobalCode.dateIsBefore(realStartTime,dayTime[0],"HH:mm:ss");
        }
        return false;
    }

    /**
     * 判断实际下班时间是否不早于规定下班时间
     */
    private boolean isLate(String day,String realEndTime,String workTime)
    {
        int weekDay = GlobalCode.getWeekDay(day,"yyyy-MM-dd");
        if(weekDay == 0)
            weekDay = 7;
        String[] dayTime = findWorkTime(weekDay,workTime);//从当天在工作时间设置里面找到对应的下班时间
        if(dayTime != null)
        {
            // dayTime[1] is the scheduled end; "not before" makes an exactly equal time count as
            // on time.
            return !GlobalCode.dateIsBefore(realEndTime,dayTime[1],"HH:mm:ss");
        }
        return false;
    }

    /**
     * 查找星期对应的上下班时间
     */
    public String[] findWorkTime(int weekDay,String workTime)
    {
        // Each entry is split on spaces and its first token on a comma. For example, "1,5 08:00:00
        // 17:00:00|6,7 09:00:00 12:00:00" with weekDay 6 returns {"09:00:00","12:00:00"}. The
        // first matching entry wins, and null means no range covers the day. An entry without a
        // comma, without three tokens or with a non-numeric day throws at runtime.
        String[] timeArr = workTime.split("\\|");
        if(timeArr.length > 0)
        {
            for (int j = 0; j < timeArr.length ; j++)
            {
                String time = timeArr[j];
                String[] str = time.split(" ");
                String[] dayStr = str[0].split(",");
                if(Integer.parseInt(dayStr[0])<=weekDay && weekDay<=Integer.parseInt(dayStr[1]))
                {
                    return new String[]{str[1],str[2]};
                }
            }
        }
        return null;
    }
}
