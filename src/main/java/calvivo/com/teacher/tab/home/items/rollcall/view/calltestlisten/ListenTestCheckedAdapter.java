/*
 * List adapter for trial-lesson students already marked. Each row shows the name, the status as
 * 已签到 or 旷课 and a Cancel button, on alternating white and grey backgrounds. One adapter instance
 * is the click listener of every Cancel button. Each row's studentListenTestId travels in its
 * button's tag, and onClick hands it to the activity's cancel.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.calltestlisten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.calltestlisten.CallTestListenActiviety;
import calvivo.com.teacher.tab.home.items.rollcall.model.calltestlisten.RollCallListenTestCell;

/**
 * Lists trial-lesson students already marked. Each Cancel button passes its studentListenTestId
 * to CallTestListenActiviety, which sets the status back to 0.
 */
public class ListenTestCheckedAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater = null;

    /**
     * Kept only for the cast in onClick.
     */
    private Context mContext = null;

    public List<RollCallListenTestCell> mData = null;

    /**
     * context must be a CallTestListenActiviety because onClick casts it.
     */
    public ListenTestCheckedAdapter(Context context, List<RollCallListenTestCell> data) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position){
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if(convertView == null){
            view = mInflater.inflate(R.layout.listview_rollcall_listentest_checked, parent, false);
        }
        else{
            view = convertView;
        }
        RollCallListenTestCell cell = mData.get(position);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        TextView textView_name = (TextView)view.findViewById(R.id.textView_name);
        TextView textView_status = (TextView)view.findViewById(R.id.textView_status);
        Button button_Cancel = (Button)view.findViewById(R.id.button_Cancel);

        textView_name.setText(cell.consultName);

        // The background is set on every bind, because a recycled row keeps its old color: even
        // positions are white, odd ones light grey.
        if(position%2 == 0){
            layout.setBackgroundColor(0xffffffff);
        }else{
            layout.setBackgroundColor(0xffefefef);
        }

        // 1 已签到，2 旷课
        if (cell.status == 1){
            textView_status.setText("已签到");
            textView_status.setTextColor(0xff575757);
        }else {
            textView_status.setText("旷课");
            textView_status.setTextColor(0xffff3a64);
        }

        // The tag is rewritten on each bind, so a recycled button always carries the id of the row
        // it now shows.
        button_Cancel.setTag(cell.studentListenTestId);
        button_Cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Reads back the id stored in getView.
        Integer id = (Integer)v.getTag();
        ((CallTestListenActiviety)mContext).cancel(id);
    }
}
