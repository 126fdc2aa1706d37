/*
 * Drives a two-level ListView of class header rows with student rows beneath them, used for
 * picking students. Each AddTransferCell's mCellType selects both the layout to inflate and the
 * branch that binds it. ListView recycles rows per view type, so a convertView handed to getView
 * already has the matching layout. Class rows show one of four icons chosen from course type and
 * the expand flag. Student rows show a plain or selected icon and the student name, and disabled
 * students are recolored and also made unclickable through isEnabled.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.AddTransferCell;

public class AddTransferAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    public List<AddTransferCell> mData = null;
    /**
     * The caller's list is kept by reference; later changes to it are seen by getCount and
     * getView. Every element must be an AddTransferCell.
     */
    public AddTransferAdapter(Context context, List data){
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, so every mCellType must be 0 or 1; ListView requires item view
        // types in the range 0 to getViewTypeCount() minus one.
        return 2;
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
    public int getItemViewType(int position) {
        return mData.get(position).mCellType;
    }

    @Override
    public boolean isEnabled(int position) {
        AddTransferCell cell = mData.get(position);
        // Class rows are always clickable, and a student row is clickable only when it is not
        // disabled. For example, a class cell with mDisabled true still returns true, because the
        // first test already passes.
        return (cell.mCellType != AddTransferCell.kTYPE_STUDENT || !cell.mDisabled);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // 0: class header row, 1: student row
        int type = this.getItemViewType(position);
        AddTransferCell item = (AddTransferCell) this.getItem(position);
        // A row is inflated only when no recycled view is given. A recycled convertView comes from
        // the same view type, so it already has this type's layout.
        if (convertView == null) {
            switch (type) {
                case AddTransferCell.kTYPE_CLASS: {
                    rowView = mInflater.inflate(R.layout.listview_schedule_transfer_class, parent, false);
                }
                    break;
                case AddTransferCell.kTYPE_STUDENT: {
                    rowView = mInflater.inflate(R.layout.listview_schedule_transfer_student, parent, false);
                }
                    break;
            }

        }

        switch (type) {
            case AddTransferCell.kTYPE_CLASS: {
                ImageView normalPersonalIcon = (ImageView) rowView.findViewById(R.id.icon_personal_normal);
                ImageView selectedPersonalIcon = (ImageView) rowView.findViewById(R.id.icon_personal_selected);
                ImageView normalCollectionIcon = (ImageView) rowView.findViewById(R.id.icon_collective_normal);
                ImageView selectedCollectionIcon = (ImageView) rowView.findViewById(R.id.icon_collective_selected);
                // mCourseType 0 uses the collective icon pair and any other value uses the
                // personal pair; mExpand then picks the selected icon of that pair. For example,
                // course type 2 with mExpand true leaves only icon_personal_selected visible. All
                // four icons are set in every case because rows are recycled.
                if (item.mCourseType == 0){
                    if (item.mExpand){
                        normalPersonalIcon.setVisibility(View.INVISIBLE);
                        selectedPersonalIcon.setVisibility(View.INVISIBLE);
                        normalCollectionIcon.setVisibility(View.INVISIBLE);
                        selectedCollectionIcon.setVisibility(View.VISIBLE);
                    }else{
                        normalPersonalIcon.setVisibility(View.INVISIBLE);
                        selectedPersonalIcon.setVisibility(View.INVISIBLE);
                        normalCollectionIcon.setVisibility(View.VISIBLE);
                        selectedCollectionIcon.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if (item.mExpand){
                        normalPersonalIcon.setVisibility(View.INVISIBLE);
                        selectedPersonalIcon.setVisibility(View.VISIBLE);
                        normalCollectionIcon.setVisibility(View.INVISIBLE);
                        selectedCollectionIcon.setVisibility(View.INVISIBLE);
                    }else{
                        normalPersonalIcon.setVisibility(View.VISIBLE);
                        selectedPersonalIcon.setVisibility(View.INVISIBLE);
                        normalCollectionIcon.setVisibility(View.INVISIBLE);
                        selectedCollectionIcon.setVisibility(View.INVISIBLE);
                    }
                }
                TextView groupCourseTitleText = (TextView) rowView.findViewById(R.id.textView);
                groupCourseTitleText.setText(item.mTitle);
            }
            break;
            case AddTransferCell.kTYPE_STUDENT: {
                ImageView normalIcon = (ImageView) rowView.findViewById(R.id.icon_normal);
                ImageView selectedIcon = (ImageView) rowView.findViewById(R.id.icon_selected);
                TextView nameText = (TextView) rowView.findViewById(R.id.textView);
                // The icon pair is set from mSelected first. The disabled check below runs
                // afterwards and hides both icons, so a disabled student shows no icon whatever
                // mSelected holds.
                if (item.mSelected){
                    normalIcon.setVisibility(View.INVISIBLE);
                    selectedIcon.setVisibility(View.VISIBLE);
                }else{
                    normalIcon.setVisibility(View.VISIBLE);
                    selectedIcon.setVisibility(View.INVISIBLE);
                }
                nameText.setText(item.mStudnetName);
                if (item.mDisabled){
                    nameText.setTextColor(0xFFD8D8D8);
                    normalIcon.setVisibility(View.INVISIBLE);
                    selectedIcon.setVisibility(View.INVISIBLE);
                }else {
                    nameText.setTextColor(0xFF333333);
                }
            }
            break;
        }
        return rowView;
    }
}
