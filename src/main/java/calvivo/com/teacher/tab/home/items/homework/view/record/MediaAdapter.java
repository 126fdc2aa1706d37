/*
 * Fills the cells of a media grid, one cell per MediaData item, showing either the item's
 * thumbnail or a text label for its load state. getView resets the parts a recycled cell might
 * still show, then switches on mStatus to decide whether the label or the image is visible.
 * HomeworkContentAdapter creates one of these for each image row over the record's media list.
 */
package calvivo.com.teacher.tab.home.items.homework.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.model.record.MediaData;

public class MediaAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	public Context mContext = null;
	public List mData = null;
	
	public MediaAdapter(Context context,List data) {
    	super();
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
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
	    return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_media_item, parent, false);			
		}		
		
		MediaData mediaData = (MediaData)mData.get(position);
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
		TextView textView_AddIcon = (TextView)convertView.findViewById(R.id.textView_addicon);
		TextView textView_Loading = (TextView)convertView.findViewById(R.id.textView_loading);
		ImageView image_DeleteKey = (ImageView)convertView.findViewById(R.id.image_delete_key);
		
		// Clearing the bitmap and hiding the add icon and delete key first keeps a recycled cell
		// from showing the previous item's picture or controls. This grid never shows those two
		// controls.
		imageView.setImageBitmap(null);
		textView_AddIcon.setVisibility(View.INVISIBLE);
		image_DeleteKey.setVisibility(View.INVISIBLE);
		
		// status: 0 ready, 1 loading, 2 finished, 4 failed
		if (mediaData.mStatus == MediaData.kSTATUS_NULL) {
			textView_Loading.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			textView_Loading.setText("准备加载");			
		} else if (mediaData.mStatus == MediaData.kSTATUS_LOADING) {
			textView_Loading.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			textView_Loading.setText("正在加载");
		} else if (mediaData.mStatus == MediaData.kSTATUS_OK) {
			textView_Loading.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// Only the finished state reads mThumbnailUri, so the URI needs to be set only once
			// loading succeeds.
			imageView.setImageURI(mediaData.mThumbnailUri);
		} else if (mediaData.mStatus == MediaData.kSTATUS_FAIL) {
			textView_Loading.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			textView_Loading.setText("加载失败");
		}		
		
		return convertView;
	}	
}
