/*
 * Binds a list of LeaveContentCell rows, which together describe a student's leave request, to
 * three row layouts chosen by each cell's cellType: the creation time, the course name, and a
 * class slot with its status icon. Row recycling is keyed on the same cellType, so each case can
 * reuse convertView without checking its layout. All rows are disabled, so the list only displays
 * data.
 */
package calvivo.com.teacher.tab.home.items.mystudents.view.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.model.content.LeaveContentCell;

public class StudentsLeaveAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Raw list shared with the caller; each element is cast to LeaveContentCell, so an element of
     * any other type throws ClassCastException when its row is bound.
     */
    public List mData = null;

    public StudentsLeaveAdapter(Context context, List data){

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public int getCount(){

        return mData.size();
    }

    public Object getItem(int pos) {

        return mData.get(pos);
    }

    public long getItemId(int pos) {

        // The position doubles as the id, so ids shift whenever mData changes.
        return pos;
    }

    @Override
    public int getViewTypeCount() {

        // The cellType of every cell must lie in 0 to 2, the range BaseAdapter allows for three
        // view types.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        LeaveContentCell cell = (LeaveContentCell)mData.get(position);

        return cell.cellType;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // Rows ignore taps and selection.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        //索引位置对应的应用数据
        LeaveContentCell data = (LeaveContentCell)getItem(position);

        int cellType = getItemViewType(position);
        switch (cellType) {

            case LeaveContentCell.typeCreateTime:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_studentsleave_row_createtime, parent, false);
                }

                TextView textViewDate = (TextView)convertView.findViewById(R.id.textView_date);
                // createTime is parsed with seconds and shown without them, because the output
                // pattern ends at minutes.
                textViewDate.setText(GlobalCode.formatDate(data.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

                break;

            case LeaveContentCell.typeCourse:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_studentsleave_row_course, parent, false);
                }

                TextView textView = (TextView)convertView.findViewById(R.id.textView);

                // With a level, the course reads as the name followed by the level in parentheses:
                // subjectName "Piano" and subjectLevelName "Grade 2" give "Piano(Grade 2)". A null
                // level leaves just the name.
                if (data.subjectLevelName != null) {

                    textView.setText(String.format("%s(%s)",data.subjectName, data.subjectLevelName));
                }
                else {

                    textView.setText(String.format("%s", data.subjectName));
                }

                break;

            case LeaveContentCell.typeTime:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_studentsleave_row_time, parent, false);
                }

                TextView textViewTitle1 = (TextView)convertView.findViewById(R.id.textView_date);
                TextView textViewTitle2 = (TextView)convertView.findViewById(R.id.textView_week);
                TextView textViewTitle3 = (TextView)convertView.findViewById(R.id.textView_time);

                ImageView pendingImg = (ImageView)convertView.findViewById(R.id.imageView_pending);
                ImageView agreeImg = (ImageView)convertView.findViewById(R.id.imageView_agree);
                ImageView disagreeImg = (ImageView) convertView.findViewById(R.id.imageView_disagree);
                ImageView invalidImg = (ImageView) convertView.findViewById(R.id.imageView_invalid);

                textViewTitle1.setText(data.classDate);
                textViewTitle2.setText(data.classWeek);
                textViewTitle3.setText(data.classTime);

                // Each status from 0 to 3 makes exactly one of the four icons visible: 0 pending,
                // 1 agree, 2 disagree, 3 invalid. The other icons are set INVISIBLE rather than
                // GONE, so they keep their space in the row. Any other status leaves the icons as
                // the inflated or recycled view had them.
                switch (data.classStatus) {

                    case 0:

                        pendingImg.setVisibility(View.VISIBLE);
                        agreeImg.setVisibility(View.INVISIBLE);
                        disagreeImg.setVisibility(View.INVISIBLE);
                        invalidImg.setVisibility(View.INVISIBLE);

                        break;

                    case 1:

                        pendingImg.setVisibility(View.INVISIBLE);
                        agreeImg.setVisibility(View.VISIBLE);
                        disagreeImg.setVisibility(View.INVISIBLE);
                        invalidImg.setVisibility(View.INVISIBLE);

                        break;

                    case 2:

                        pendingImg.setVisibility(View.INVISIBLE);
                        agreeImg.setVisibility(View.INVISIBLE);
                        disagreeImg.setVisibility(View.VISIBLE);
                        invalidImg.setVisibility(View.INVISIBLE);

                        break;

                    case 3:

                        pendingImg.setVisibility(View.INVISIBLE);
                        agreeImg.setVisibility(View.INVISIBLE);
                        disagreeImg.setVisibility(View.INVISIBLE);
                        invalidImg.setVisibility(View.VISIBLE);

                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        // An unmatched cellType returns convertView unchanged, which is null when nothing was
        // recycled.
        return convertView;
	}
}
