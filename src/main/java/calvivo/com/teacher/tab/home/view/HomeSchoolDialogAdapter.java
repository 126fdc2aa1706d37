/*
 * Fills school rows from a list of maps, showing each entry's company and school names. A badge
 * image appears only when the entry's "isShowBadge" value is the string "1".
 */
package calvivo.com.teacher.tab.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

public class HomeSchoolDialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    public List mData = null;

    public HomeSchoolDialogAdapter(Context context, List data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null){
            row = mInflater.inflate(R.layout.listview_home_school_row, parent, false);
        }
        // Each item must be a Map whose "companyName" and "schoolName" values are CharSequence or
        // null; any other type makes the casts throw ClassCastException.
        Map param = (Map) this.getItem(position);
        TextView companyTextView = (TextView) row.findViewById(R.id.textView_company);
        TextView schoolTextView = (TextView) row.findViewById(R.id.textView_school);
        ImageView badgeImageView = (ImageView) row.findViewById(R.id.imageView_badge);
        companyTextView.setText((CharSequence) param.get("companyName"));
        schoolTextView.setText((CharSequence)param.get("schoolName"));
        String isShowBadge = (String)param.get("isShowBadge");
        // A missing flag, "0" or any text other than "1" hides the badge. Visibility is set in
        // both branches because the row may be recycled from one that showed it.
        if (isShowBadge != null && isShowBadge.equals("1")){
            badgeImageView.setVisibility(View.VISIBLE);
        }
        else{
            badgeImageView.setVisibility(View.GONE);
        }
        return row;
    }
}
