package calvivo.com.teacher.tab.home.items.homework.view.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkListReplyActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkListReplyData;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaGridView;

/**
 * Rows of one student's reply thread, each with its date, text and image grid. The activity passes
 * a record's type 0 (批改消息, the teacher's reply) as mType 0 and the student's answers (1, 2) as 1,
 * so mType 0 takes the teacher's row on the right (row2) and the others the student's row on the
 * left (row1). A tapped image goes to the activity's onImageClick.
 */
public class ListReplyContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	public HomeworkListReplyActivity mActivity = null;
	public List<HomeworkListReplyData> mData = null;

	public ListReplyContentAdapter(HomeworkListReplyActivity activity, List<HomeworkListReplyData> data) {
		super();
		mInflater = LayoutInflater.from(activity);
		this.mActivity = activity;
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
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).mType == 0 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeworkListReplyData replyData = mData.get(position);
		if (convertView == null) {
			if (getItemViewType(position) == 1) {
				convertView = mInflater.inflate(R.layout.listview_homework_reply_row2, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.listview_homework_reply_row1, parent, false);
			}
		}

		TextView textView_Date = (TextView)convertView.findViewById(R.id.textView_date);
		TextView textView_Text = (TextView)convertView.findViewById(R.id.textView_text);
		MediaGridView gridView = (MediaGridView)convertView.findViewById(R.id.gridView);

		textView_Date.setText(replyData.mDate);
		textView_Text.setText(replyData.mContentText);
		// Rebuilt on every bind, so a recycled row never shows another reply's images.
		if (replyData.mImageList != null && replyData.mImageList.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new MediaAdapter(mActivity, replyData.mImageList));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					mActivity.onImageClick(replyData, index);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
			gridView.setAdapter(null);
			gridView.setOnItemClickListener(null);
		}

		return convertView;
	}
}
