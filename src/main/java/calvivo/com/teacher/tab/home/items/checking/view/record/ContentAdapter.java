/*
 * Shows one TransferData as a fixed two-row list. Row 0 is the start of the day: date, scheduled
 * and actual start, how and by whom it was recorded, and lateness. Row 1 is the end of the day,
 * with early leaving in the last column. Each row has its own layout, and the two declared view
 * types keep the list from recycling a row-0 view into row 1. Times arrive as HH:mm:ss and are
 * shown as HH:mm through GlobalCode.formatDate.
 */
package calvivo.com.teacher.tab.home.items.checking.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.checking.model.record.TransferData;

public class ContentAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private TransferData mData = null;

    public ContentAdapter(Context context, TransferData data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        // The row count is always two, whatever the data holds. getItem and getItemId return null
        // and 0, so row data can only be read from mData.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The two view types match the two layouts, so a convertView handed back for a position
        // was inflated from that position's layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; a recycled one already carries the right
        // layout because of the view types.
        if(convertView == null)
        {
            if (position == 0)
                convertView = mInflater.inflate(R.layout.listview_checking_content_row1, parent,false);
            else
                convertView = mInflater.inflate(R.layout.listview_checking_content_row2, parent,false);
        }
        // Every text and colour is set on each bind, because a recycled view still holds whatever
        // the previous bind left in it.
        if (position == 0)
        {
            TextView textView = convertView.findViewById(R.id.textView_date);//日期
            textView.setText(mData.mDay);
            textView = convertView.findViewById(R.id.textView_workTime);//上班时间
            if(mData.mWorkStartTime!=null)
                textView.setText(GlobalCode.formatDate(mData.mWorkStartTime, "HH:mm:ss", "HH:mm"));
            else
                textView.setText("--");
            textView = convertView.findViewById(R.id.textView_checkTime);//签到时间
            textView.setText(GlobalCode.formatDate(mData.mRealWorkStartTime, "HH:mm:ss", "HH:mm"));
            textView = convertView.findViewById(R.id.textView_checkType);//签到类型
            // Only types 0 and 1 set a label; any other value leaves the view's current text.
            switch (mData.mStartOperatorType)
            {
                case 0:
                    textView.setText("网页");
                    break;
                case 1:
                    textView.setText("手机");
                    break;
            }
            textView = convertView.findViewById(R.id.textView_person);//操作人
            textView.setText(mData.mStartOperatorName);
            textView = convertView.findViewById(R.id.textView_lateTime);//迟到时间
                // Positive lateness turns both the check-in time and the lateness red. At 60
                // minutes or more it reads as hours and minutes, so 135 becomes "2小时15分"; below
                // that, 45 becomes "45分钟". Zero or negative lateness resets both to dark grey and
                // shows "--".
                if(mData.mLateTime >0)//表示迟到
                {
                    ((TextView) convertView.findViewById(R.id.textView_checkTime)).setTextColor(0xFFFF4366);
                    textView.setTextColor(0xFFFF4366);
                    if(mData.mLateTime >=60)
                        textView.setText(mData.mLateTime /60 +"小时"+mData.mLateTime %60+"分");
                    else
                        textView.setText(mData.mLateTime  +"分钟");
                }
                else
                {
                    ((TextView) convertView.findViewById(R.id.textView_checkTime)).setTextColor(0xFF333333);
                    textView.setTextColor(0xFF333333);
                    textView.setText("--");
                }
        } else
        {

            TextView textView = convertView.findViewById(R.id.textView_workTime);//下班时间
            if(mData.mWorkEndTime!=null)
                textView.setText(GlobalCode.formatDate(mData.mWorkEndTime, "HH:mm:ss", "HH:mm"));
            else
                textView.setText("--");
                
                // Check-out details appear only when an actual end time exists. Otherwise all four
                // fields are set to "--" in grey, so values from an earlier bind cannot remain.
                if (mData.mRealWorkEndTime != null)
                {
                    textView = convertView.findViewById(R.id.textView_checkTime);//签到时间
                    textView.setText(GlobalCode.formatDate(mData.mRealWorkEndTime, "HH:mm:ss", "HH:mm"));
                    textView = convertView.findViewById(R.id.textView_checkType);//签到类型
                    switch (mData.mEndOperatorType)
                    {
                        case 0:
                            textView.setText("网页");
                            break;
                        case 1:
                            textView.setText("手机");
                            break;
                    }
                    textView = convertView.findViewById(R.id.textView_person);//操作人
                    textView.setText(mData.mEndOperatorName);
                    textView = convertView.findViewById(R.id.textView_lateTime);//早退时间
                    // Early leaving uses the same red colour and hour/minute format as lateness,
                    // but counts minutes left early.
                    if(mData.mLeaveTime >0)//表示早退
                    {
                        ((TextView) convertView.findViewById(R.id.textView_checkTime)).setTextColor(0xFFFF4366);
                        textView.setTextColor(0xFFFF4366);
                        if(mData.mLeaveTime >=60)
                            textView.setText(mData.mLeaveTime /60 +"小时"+mData.mLeaveTime %60+"分");
                        else
                            textView.setText(mData.mLeaveTime  +"分钟");
                    }
                    else
                    {
                        ((TextView) convertView.findViewById(R.id.textView_checkTime)).setTextColor(0xFF333333);
                        textView.setTextColor(0xFF333333);
                        textView.setText("--");
                    }
                }
                else
                {
                    textView = convertView.findViewById(R.id.textView_checkTime);//签到
                    textView.setText("--");
                    textView = convertView.findViewById(R.id.textView_checkType);//签到类型
                    textView.setText("--");
                    textView = convertView.findViewById(R.id.textView_person);//操作人
                    textView.setText("--");
                    textView = convertView.findViewById(R.id.textView_lateTime);//早退时间
                    textView.setText("--");
                    ((TextView) convertView.findViewById(R.id.textView_checkTime)).setTextColor(0xFF333333);
                    textView.setTextColor(0xFF333333);
                }
        }
        return convertView;
    }

}
