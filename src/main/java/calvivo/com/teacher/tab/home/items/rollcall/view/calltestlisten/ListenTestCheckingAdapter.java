/*
 * List adapter for trial-lesson students not yet marked: each row shows only the name, on an
 * alternating background.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.calltestlisten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.calltestlisten.RollCallListenTestCell;

/**
 * Lists trial-lesson students still to be marked. Rows are ticked through the ListView's
 * multiple-choice mode; the tick icon follows the row's activated state.
 */
public class ListenTestCheckingAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    /**
     * Public, so the owner can read or change the list. Positions in it match ListView positions.
     */
    public List<RollCallListenTestCell> mData = null;

    public ListenTestCheckingAdapter(Context context, List<RollCallListenTestCell> data) {

        mInflater = LayoutInflater.from(context);
        mData = data;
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
        // Item ids are positions, so an id reported by the ListView indexes mData directly.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when one is given. Only the name and the background change per
        // row.
        if(convertView == null){
            view = mInflater.inflate(R.layout.listview_rollcall_listentest_checking, parent, false);
        }
        else{
            view = convertView;
        }
        RollCallListenTestCell cell = mData.get(position);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        TextView textView_name = (TextView)view.findViewById(R.id.textView_name);

        textView_name.setText(cell.consultName);

        // Even positions are white and odd ones light grey. The color is reset on every bind, so
        // recycled rows keep the pattern.
        if(position%2 == 0){
            layout.setBackgroundColor(0xffffffff);
        }else{
            layout.setBackgroundColor(0xffefefef);
        }

        return view;
    }
}
