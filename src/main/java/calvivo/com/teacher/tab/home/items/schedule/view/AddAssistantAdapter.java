/*
 * Feeds a ListView with one row per AddAssistantCell, each showing a teacher name and a selection
 * icon. getCount, getItem and getView all read the list handed to the constructor, so edits the
 * caller makes to that list show up on the next pass of the list view. isEnabled makes disabled
 * cells unclickable, and getView hides their icons and recolors their name.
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
import calvivo.com.teacher.tab.home.items.schedule.model.AddAssistantCell;

public class AddAssistantAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    public List<AddAssistantCell> mData = null;

    /**
     * The caller's list is stored itself, not a copy. The raw List must hold only AddAssistantCell
     * objects, because getView casts what getItem returns.
     */
    public AddAssistantAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        AddAssistantCell cell = mData.get(position);
        return !cell.mDisabled;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        AddAssistantCell item = (AddAssistantCell) this.getItem(position);
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.listview_schedule_assistant_row, parent, false);
        }

        // Every branch below sets all three icons, because a recycled row still carries the
        // visibility left by whatever cell it showed before.
        ImageView normalIcon = (ImageView) rowView.findViewById(R.id.icon_normal);
        ImageView personalSelectedIcon = (ImageView) rowView.findViewById(R.id.icon_personal_selected);
        ImageView collectiveSelectedIcon = (ImageView) rowView.findViewById(R.id.icon_collective_selected);
        TextView nameText = (TextView) rowView.findViewById(R.id.textView);


        // A selected row hides the plain icon and shows one of the two selected icons: courseType
        // 0 picks the collective icon, and any other value picks the personal one.
        if (item.mSelected){
            normalIcon.setVisibility(View.INVISIBLE);
            if (item.courseType == 0){
                personalSelectedIcon.setVisibility(View.INVISIBLE);
                collectiveSelectedIcon.setVisibility(View.VISIBLE);
            }else {
                personalSelectedIcon.setVisibility(View.VISIBLE);
                collectiveSelectedIcon.setVisibility(View.INVISIBLE);
            }
        }else{
            normalIcon.setVisibility(View.VISIBLE);
            personalSelectedIcon.setVisibility(View.INVISIBLE);
            collectiveSelectedIcon.setVisibility(View.INVISIBLE);
        }
        nameText.setText(item.teacherName);
        // This runs after the selection branch, so the disabled state wins. A cell that is both
        // selected and disabled ends with all three icons invisible and only the name showing.
        if (item.mDisabled){
            nameText.setTextColor(0xFFD8D8D8);
            normalIcon.setVisibility(View.INVISIBLE);
            personalSelectedIcon.setVisibility(View.INVISIBLE);
            collectiveSelectedIcon.setVisibility(View.INVISIBLE);
        }else {
            nameText.setTextColor(0xFF333333);
        }
        return rowView;
    }
}
