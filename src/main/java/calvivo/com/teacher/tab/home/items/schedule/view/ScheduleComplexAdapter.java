/*
 * Binds a list of Map entries to grid cells that show a class's time, label and background colour,
 * plus status overlays. Each entry holds a ClassData under "classData" and a Map under "display"
 * with "timeText", "fontText" and "backgroundColor". getView reads both, then sets each overlay
 * from fields on ClassData and the two adapter flags. Because cells are recycled, getView resets
 * each overlay before deciding whether to show it, and belongTeacher compares the class's teacher
 * ids with GlobalCode.teacherID to decide whether the assistant marker appears.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;

public class ScheduleComplexAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * Raw list; every element must be a Map shaped as getView expects, or the casts there throw
     * ClassCastException.
     */
    public List mData = null;
    /**
     * When true, cells whose move status is kMOVE_STATUS_SHOW show the move icon; when false, that
     * icon stays hidden for every cell.
     */
    public boolean mIsMoveIcon = false;
    /**
     * Picks which swap icon a kCHANGE_STATUS_SHOW cell shows: 1 shows image_swap_key1, 2 shows
     * image_swap_key2, and 0 or any other value shows neither.
     */
    public int mShowChangleIcon = 0;

    public ScheduleComplexAdapter(Context context, List data, boolean is_move_icon, int show_change_icon) {
        mData = data;
        mIsMoveIcon = is_move_icon;
        mShowChangleIcon = show_change_icon;

        mInflater = LayoutInflater.from(context);
        mContext = context;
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
        // Reuses the recycled cell when one is given, so every view below is reset on each call
        // and no state from the previous position carries over.
        View v = convertView;

        if (v == null) {
            // 加载Item的布局
            v = mInflater.inflate(R.layout.gridview_complex_item, parent, false);
        }

        Map data = (Map)getItem(position);
        ClassData classData = (ClassData)data.get("classData");
        Map display = (Map)data.get("display");
        String timeText = (String)display.get("timeText");
        String fontText = (String)display.get("fontText");
        // Unboxes an Integer, so a missing "backgroundColor" entry throws NullPointerException
        // here.
        int backgroundColor = (int)display.get("backgroundColor");

        RelativeLayout relativeLayout = (RelativeLayout)v.findViewById(R.id.relativeLayout);

        TextView textView_time = (TextView)v.findViewById(R.id.textView_time);
        TextView textView_name = (TextView)v.findViewById(R.id.textView_name);

        ImageView image_move = (ImageView)v.findViewById(R.id.image_move);
        ImageView image_swap_key1 = (ImageView)v.findViewById(R.id.image_swap_key1);
        ImageView image_swap_key2 = (ImageView)v.findViewById(R.id.image_swap_key2);

        ImageView view_up = (ImageView)v.findViewById(R.id.image_up);
        ImageView view_left = (ImageView)v.findViewById(R.id.image_left);
        ImageView view_right = (ImageView)v.findViewById(R.id.image_right);
        ImageView view_down = (ImageView)v.findViewById(R.id.image_down);

        ImageView image_delete_key = (ImageView)v.findViewById(R.id.image_delete_key);

        RelativeLayout badgelayout = (RelativeLayout)v.findViewById(R.id.layout_badge);
        TextView textView_badge = (TextView)v.findViewById(R.id.badge);

        RelativeLayout assistantLayout = (RelativeLayout)v.findViewById(R.id.layout_assistant);
        ImageView image_new = (ImageView)v.findViewById(R.id.image_new);

        // mutate() gives this cell its own drawable state, so the colour and stroke set here do
        // not change other cells that share the same background resource.
        GradientDrawable bgShape = (GradientDrawable)relativeLayout.getBackground().mutate();
        bgShape.setColor(backgroundColor);

        ScheduleComplexOffworkView offworkView = (ScheduleComplexOffworkView)v.findViewById(R.id.view_offwork);
        // The off-work bar is drawn only when classType is 0 and offWorkPercent is above zero;
        // postInvalidate asks the view to redraw with the new data.
        if (classData.mData.classType == 0 && classData.mData.offWorkPercent > 0) {
            offworkView.setVisibility(View.VISIBLE);
            offworkView.setClassData(classData);
            offworkView.postInvalidate();
        } else {
            offworkView.setVisibility(View.GONE);
        }

        // The stroke returns to black on each bind; the change-touch branch below overrides it
        // with the same pink that the off-work bar uses.
        int strokeColor = Color.BLACK;
        bgShape.setStroke(2, strokeColor);
        textView_time.setText(timeText);
        textView_name.setText(fontText);

        // The move icon and all four arrows start hidden; the move status then shows either the
        // single move icon or all four arrows, never both.
        image_move.setVisibility(View.INVISIBLE);
        view_up.setVisibility(View.INVISIBLE);
        view_left.setVisibility(View.INVISIBLE);
        view_right.setVisibility(View.INVISIBLE);
        view_down.setVisibility(View.INVISIBLE);

        if (classData.mMoveStatus == ClassData.kMOVE_STATUS_SHOW && mIsMoveIcon == true) {
            image_move.setVisibility(View.VISIBLE);
        } else if(classData.mMoveStatus == ClassData.kMOVE_STATUS_TOUCH) {
            view_up.setVisibility(View.VISIBLE);
            view_left.setVisibility(View.VISIBLE);
            view_right.setVisibility(View.VISIBLE);
            view_down.setVisibility(View.VISIBLE);
        }

        image_swap_key1.setVisibility(View.INVISIBLE);
        image_swap_key2.setVisibility(View.INVISIBLE);
        if (classData.mChangeStatus == ClassData.kCHANGE_STATUS_SHOW && mShowChangleIcon != 0) {
            if (mShowChangleIcon == 1) {
                image_swap_key1.setVisibility(View.VISIBLE);
            } else if(mShowChangleIcon == 2){
                image_swap_key2.setVisibility(View.VISIBLE);
            }
        } else if(classData.mChangeStatus == ClassData.kCHANGE_STATUS_TOUCH) {
            strokeColor = Color.rgb(255, 58, 100);
            bgShape.setStroke(2, strokeColor);
            image_swap_key1.setVisibility(View.VISIBLE);
        }

        image_delete_key.setVisibility(View.INVISIBLE);
        if(classData.mIsDelete == true) {
            image_delete_key.setVisibility(View.VISIBLE);
        }

        if (classData.mData.badge > 0) {
            badgelayout.setVisibility(View.VISIBLE);
            // The badge count is shown as decimal text; a count of zero or less hides the whole
            // badge layout.
            textView_badge.setText(""+classData.mData.badge);
        } else {
            badgelayout.setVisibility(View.GONE);
        }

        image_new.setVisibility(View.INVISIBLE);
        if (classData.mIsNew == true) {
            image_new.setVisibility(View.VISIBLE);
        }

        assistantLayout.setVisibility(View.INVISIBLE);
        // GlobalCode.teacherID is parsed on each bind, and a non-numeric value throws
        // NumberFormatException. Only result 2 shows the assistant layout; results 1 and 0 leave
        // it hidden.
        int type = belongTeacher(Integer.parseInt(GlobalCode.teacherID), classData);
        if (type == 2) {
            assistantLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }
    /**
     * Returns 1 when teacher_id equals the class's teacherId, 2 when it equals one of
     * assistantTeacherIds, and 0 otherwise. The teacherId check runs first, so an id found in both
     * places yields 1. Each assistant id string goes through Integer.parseInt, so a non-numeric
     * entry throws.
     */
    private int belongTeacher(int teacher_id, ClassData classData) {
        if (classData.mData.teacherId == teacher_id) {
            return 1;
        }

        if (classData.mData.assistantTeacherIds != null) {
            for (String assistantTeacherId: classData.mData.assistantTeacherIds) {
                if (teacher_id == Integer.parseInt(assistantTeacherId)) {
                    return 2;
                }
            }
        }

        return 0;
    }

}
