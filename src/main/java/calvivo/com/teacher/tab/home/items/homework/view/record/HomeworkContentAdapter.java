/*
 * Renders one homework record as a ListView of mixed rows: title, text, image grid, receiver
 * header and receiver students. Each HomeworkContentAdapterData item carries an mType, which
 * getItemViewType returns, so the ListView keeps a separate recycle pool per type and getView can
 * reuse convertView for that type's layout. The image row builds a MediaAdapter over the item's
 * media list and forwards grid taps to the hosting HomeworkContentActivity.
 */
package calvivo.com.teacher.tab.home.items.homework.view.record;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkContentActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkContentAdapterData;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkContentReceiverData;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaGridView;

public class HomeworkContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Also cast to HomeworkContentActivity when an image cell is tapped, so it must be that
	 * activity whenever an item has media.
	 */
	public Context mContext = null;
	public List<HomeworkContentAdapterData> mData = null;
	
	public HomeworkContentAdapter(Context context,List data) {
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
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to lie in 0 to 4 for this
		// count, so each mType must stay in that range.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		HomeworkContentAdapterData contentData = mData.get(position);
		return contentData.mType;
	}
	
	// only receiver rows (type 4) are clickable
	@Override
	public boolean isEnabled(int position) {
		HomeworkContentAdapterData contentData = mData.get(position);
		return contentData.mType==HomeworkContentAdapterData.kTYPE_RECEIVER_STUDENT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HomeworkContentAdapterData contentData = mData.get(position);
		// Branching on the type alone is enough because ListView only hands back a convertView
		// that was created for the same view type.
		int type = getItemViewType(position);
		if (type == HomeworkContentAdapterData.kTYPE_TITLE) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_homework_content_title_row, parent, false);
			}
			ImageView imageView_Bar1 = (ImageView)convertView.findViewById(R.id.image_bar1);
			ImageView imageView_Bar2 = (ImageView)convertView.findViewById(R.id.image_bar2);	
			TextView textView_Title = (TextView)convertView.findViewById(R.id.textView_title);
			
			// An mBarType of 1 shows the second bar, and any other value shows the first. Both
			// bars are set every time because the row may be recycled.
			if (contentData.mBarType == 1) {
				imageView_Bar1.setVisibility(View.INVISIBLE);
				imageView_Bar2.setVisibility(View.VISIBLE);
			} else {
				imageView_Bar1.setVisibility(View.VISIBLE);
				imageView_Bar2.setVisibility(View.INVISIBLE);
			}
			
			GlobalCode.adjustFontSize(textView_Title, contentData.mTitle);
		} else if (type == HomeworkContentAdapterData.kTYPE_TEXT) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_homework_content_text_row, parent, false);			
			}
			
			TextView textView_Text = (TextView)convertView.findViewById(R.id.textView_text);
			textView_Text.setText(contentData.mContent);
		} else if (type == HomeworkContentAdapterData.kTYPE_IMAGES) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_homework_content_images_row, parent, false);		
			}
			MediaGridView gridView = (MediaGridView)convertView.findViewById(R.id.gridView);
			// mMediaList must be non-null here. An empty list sets no new adapter or listener on
			// the grid.
			if (contentData.mMediaList.size() > 0) {
				MediaAdapter adapter = new MediaAdapter(mContext,contentData.mMediaList);
				gridView.setAdapter(adapter);
				// The inner position is the tapped grid cell and shadows the row position. It is
				// passed along with the row's data so the activity can tell which media item was
				// chosen.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						((HomeworkContentActivity)mContext).onImageClick(contentData, position);
					}					
				});
			}
		} else if (type == HomeworkContentAdapterData.kTYPE_RECEIVER_TITLE) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_homework_content_receiver_row1, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.textView);
			// The header text colour follows the same mBarType rule as the title bars and chooses
			// between two fixed opaque colours.
			if (contentData.mBarType == 1) {
				textView.setTextColor(Color.argb(0xff,0x8f,0x7a,0xea));
			} else {
				textView.setTextColor(Color.argb(0xff,0x83,0xb8,0x55));
			}
		} else if (type == HomeworkContentAdapterData.kTYPE_RECEIVER_STUDENT) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_homework_content_receiver_row2, parent, false);				
			}
			TextView textView_Name = (TextView)convertView.findViewById(R.id.textView_name);
			RelativeLayout layout_Badge = (RelativeLayout)convertView.findViewById(R.id.layout_badge);
			TextView textView_Badge = (TextView)convertView.findViewById(R.id.textView_badge);
			// contentData.mReceiver must be set for student rows. Its name is shown, and its badge
			// count decides whether the badge appears.
			HomeworkContentReceiverData receiver = contentData.mReceiver;
			textView_Name.setText(receiver.studentName);
			// A badge of zero or less collapses the badge with GONE so it takes no space. A
			// positive count is shown as its decimal text.
			if (receiver.badge > 0) {
				layout_Badge.setVisibility(View.VISIBLE);
				textView_Badge.setText(receiver.badge+"");
			} else {
				layout_Badge.setVisibility(View.GONE);
			}
		}
		return convertView;
	}	
	
}
