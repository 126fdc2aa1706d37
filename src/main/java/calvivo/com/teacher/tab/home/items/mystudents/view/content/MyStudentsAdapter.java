/*
 * Turns a list of ContentCell rows into the rows of a student detail list, choosing one of six row
 * layouts for each item from its cellType. getItemViewType drives both the list's recycling of row
 * views and the switch in getView, so a recycled convertView already has the layout of the row
 * being bound. Every row is reported as disabled, so the list reacts to no row taps. The only
 * interaction comes from the button row, which hands its two image buttons to the hosting activity
 * and makes that activity their click listener.
 */
package calvivo.com.teacher.tab.home.items.mystudents.view.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.controller.content.MyStudentsContentActivity;
import calvivo.com.teacher.tab.home.items.mystudents.model.content.ContentCell;

public class MyStudentsAdapter extends BaseAdapter {

    /**
     * Kept as the hosting context; the button row casts it to MyStudentsContentActivity and to
     * View.OnClickListener, so any other context throws ClassCastException there.
     */
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Raw list shared with the caller; every element must be a ContentCell, since getItemViewType
     * and getView cast each one.
     */
    public List mData = null;

    public MyStudentsAdapter(Context context, List data){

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

        // The position doubles as the id, so an id no longer matches its item once mData is
        // reordered or changed.
        return pos;
    }

    @Override
    public int getViewTypeCount() {

        // BaseAdapter requires every value returned by getItemViewType to fall in 0 to 5, so each
        // ContentCell type constant must stay in that range.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {

        ContentCell cell = (ContentCell)mData.get(position);

        return cell.cellType;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // No row is clickable or selectable; taps are handled only by the buttons inside the
        // button row.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        //索引位置对应的应用数据
        ContentCell data = (ContentCell)getItem(position);

        int cellType = getItemViewType(position);
        switch (cellType) {

            case ContentCell.typeName:

                // Inflate only when nothing is recycled; a non-null convertView comes from a row
                // of the same view type, so it already holds textView_Name.
                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_name, parent, false);
                }

                TextView textViewName = (TextView)convertView.findViewById(R.id.textView_Name);
                textViewName.setText(data.name);

                break;

            case ContentCell.typeTitle:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_title, parent, false);
                }

                // The title row only shows its inflated layout; no cell data is bound to it.
                break;

            case ContentCell.typeCourse1:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_course1, parent, false);
                }

                // Both course layouts use the same textView_title and textView_content ids, so the
                // two cases bind identically and differ only in layout.
                TextView textViewTitle1 = (TextView)convertView.findViewById(R.id.textView_title);
                TextView textViewContent1 = (TextView)convertView.findViewById(R.id.textView_content);

                textViewTitle1.setText(data.title);
                textViewContent1.setText(data.content);

                break;

            case ContentCell.typeCourse2:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_course2, parent, false);
                }

                TextView textViewTitle2 = (TextView)convertView.findViewById(R.id.textView_title);
                TextView textViewContent2 = (TextView)convertView.findViewById(R.id.textView_content);

                textViewTitle2.setText(data.title);
                textViewContent2.setText(data.content);

                break;

            case ContentCell.typePhone:

                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_phone, parent, false);
                }

                TextView textViewContent3 = (TextView)convertView.findViewById(R.id.textView_phone);
                textViewContent3.setText(data.phone);

                break;

            case ContentCell.typeButton:

                // Each time this row is bound, the activity's mBtnMessage and mBtnCall are
                // replaced with this row's buttons and the activity becomes their listener, so the
                // activity must implement View.OnClickListener and tell the two buttons apart in
                // its own onClick.
                if (null == convertView) {

                    convertView = mInflater.inflate(R.layout.listview_mystudents_row_button, parent, false);
                }

                ((MyStudentsContentActivity)mContext).mBtnMessage = (ImageButton)convertView.findViewById(R.id.imageButton_message);
                ((MyStudentsContentActivity)mContext).mBtnCall = (ImageButton)convertView.findViewById(R.id.imageButton_call);

                ((MyStudentsContentActivity)mContext).mBtnMessage.setOnClickListener((View.OnClickListener)mContext);
                ((MyStudentsContentActivity)mContext).mBtnCall.setOnClickListener((View.OnClickListener)mContext);

                break;

            default:
                break;
        }

        // For a cell type matched by no case, convertView is returned as given, so it is null when
        // nothing was recycled.
        return convertView;
	}
}
