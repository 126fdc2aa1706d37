/*
 * Grid adapter for attachment cells, shared by three sending or replying screens. Each MediaData
 * is drawn as an add tile, a loading or failure label, or a thumbnail with a delete key. A tap on
 * the delete key goes to onDelete, which casts the context to the screen chosen by mType and asks
 * that screen to confirm removal. The context and type given to the constructor therefore have to
 * match.
 */
package calvivo.com.teacher.tab.home.items.homework.view.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.add.HomeworkSendActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.add.RemarkSendActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.reply.HomeworkReplyActivity;
import calvivo.com.teacher.tab.home.items.homework.model.add.MediaData;

public class MediaAdapter extends BaseAdapter {
    /**
     * These values decide which activity class the context is cast to when a delete is requested.
     */
    public static final int kTYPE_HOMEWORK_SEND = 0;
    public static final int kTYPE_HOMEWORK_REPLY = 1;
    public static final int kTYPE_REMARK_SEND = 2;

    /**
     * Set once by the constructor, it must name the same activity class as mContext.
     */
    public int mType = kTYPE_HOMEWORK_SEND;
    public Context mContext = null;
    public List mData = null;

    private LayoutInflater mInflater = null;

    public MediaAdapter(Context context, List data, int type) {
        mInflater = LayoutInflater.from(context);
        mType = type;
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int index) {
        return mData.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 设置视图
        if(convertView == null) {
            // 将xml实例化为一个View
            convertView = mInflater.inflate(R.layout.gridview_media_item, parent, false);

        }

        // 数据
        final MediaData info = (MediaData) mData.get(position);

        // 控件
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // Every element of mData must be an add-package MediaData, as the cast above requires.
        TextView textViewAdd = (TextView) convertView.findViewById(R.id.textView_addicon);
        TextView textViewLoading = (TextView) convertView.findViewById(R.id.textView_loading);
        ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.image_delete_key);

        // 还原状态（因为滑出可视区域再回来会保留原有内容）
        imageView.setImageBitmap(null);

        // 添加控件（参考类注释参数）
        if(info.mType == MediaData.kTYPE_ADD) {
            // The add tile shows only its label, with no delete key, and is given no delete
            // listener.
            textViewAdd.setVisibility(View.VISIBLE);
            textViewLoading.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            imageViewDelete.setVisibility(View.INVISIBLE);
        } else {
            // For images and videos, status picks the view. Reading shows "正在压缩" with delete
            // allowed. OK shows the thumbnail from mThumbnailUri with delete allowed. Fail shows
            // "加载失败" and hides delete.
            if(info.mStatus == MediaData.kSTATUS_READING) {
                textViewAdd.setVisibility(View.INVISIBLE);
                textViewLoading.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                imageViewDelete.setVisibility(View.VISIBLE);
                textViewLoading.setText("正在压缩");
            } else if(info.mStatus == MediaData.kSTATUS_OK) {
                textViewAdd.setVisibility(View.INVISIBLE);
                textViewLoading.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageViewDelete.setVisibility(View.VISIBLE);
                imageView.setImageURI(info.mThumbnailUri);
            } else if(info.mStatus == MediaData.kSTATUS_FAIL) {
                textViewAdd.setVisibility(View.INVISIBLE);
                textViewLoading.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                imageViewDelete.setVisibility(View.INVISIBLE);
                textViewLoading.setText("加载失败");
            }

            // 添加点击事件
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                // The listener captures this bind's item, so deleting from a recycled cell removes
                // the item now shown, not one from the view's earlier use.
                @Override
                public void onClick(View v) {
                    // 调用Activity的方法
                    onDelete(info);
                }
            });
        }

        return convertView ;
    }

    // 删除
    private void onDelete(MediaData info) {
        // An mType outside the three constants does nothing. A context of a different activity
        // class than the one mType names throws ClassCastException.
        if(mType == kTYPE_HOMEWORK_SEND) {
            HomeworkSendActivity activity = (HomeworkSendActivity) mContext;
            activity.onRemoveMediaAlertDialog(info);

        } else if(mType == kTYPE_HOMEWORK_REPLY) {
            HomeworkReplyActivity activity = (HomeworkReplyActivity) mContext;
            activity.onRemoveMediaAlertDialog(info);

        } else if(mType == kTYPE_REMARK_SEND) {
            RemarkSendActivity activity = (RemarkSendActivity) mContext;
            activity.onRemoveMediaAlertDialog(info);

        }

    }
}
