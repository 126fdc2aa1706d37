/*
 * Grid adapter showing GalleryData items as thumbnails, each with a selected or unselected marker,
 * inside a picker dialog. Each cell's frame forwards taps to the owning dialog's onSelect with the
 * cell's position. Selection state therefore lives in the data list and is drawn again on the next
 * refresh. The child views are made non-clickable and non-focusable so that the frame receives the
 * tap.
 */
package calvivo.com.teacher.tab.home.items.homework.view.add;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.add.GalleryDialog;
import calvivo.com.teacher.tab.home.items.homework.model.add.GalleryData;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * May be null, in which case cells get no tap handler. When set, it must be a GalleryDialog,
     * because the tap handler casts it.
     */
    public DialogFragment mDialogFragment = null;
    public Context mContext = null;
    public List mData = null;

    private LayoutInflater mInflater = null;

    public GalleryAdapter(DialogFragment dialogFragment,  Context context, List data) {
        mInflater = LayoutInflater.from(context);//加载服务
        mDialogFragment = dialogFragment;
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
    public void onClick(View view) {
        GlobalCode.print("onClick");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 设置视图
        GalleryData info = (GalleryData) mData.get(position);
        // The item is read before inflating, so an index outside mData throws before any view work
        // is done.
        if(convertView == null) {
            // 将xml实例化为一个View
            convertView = mInflater.inflate(R.layout.gridview_homework_gallery_item, parent, false);

        }

        // 控件
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.frameLayout);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        ImageView imageViewN = (ImageView) convertView.findViewById(R.id.imageView_n);
        ImageView imageViewS = (ImageView) convertView.findViewById(R.id.imageView_s);

        // 设置按钮
        imageView.setClickable(false);
        // With clicks and focus cleared on the children, touches fall through to the frame's
        // listener.
        imageViewN.setClickable(false);
        imageViewS.setClickable(false);
        frameLayout.setFocusable(false);
        imageView.setFocusable(false);
        imageViewN.setFocusable(false);
        imageViewS.setFocusable(false);

        // 设置缩略图
        if(info.mThumbnailsPath != null) {
            // The thumbnail path takes priority over the bitmap. When neither exists, the image is
            // cleared so a recycled cell does not keep the previous item's picture.
            imageView.setImageURI(Uri.parse(info.mThumbnailsPath));
        } else if(info.mBitmap != null) {
            imageView.setImageBitmap(info.mBitmap);
        } else {
            imageView.setImageURI(null);
        }

        // 是否处于选择状态
        if(info.mIsSelected == true) {
            // Exactly one of the two markers is visible: the selected marker when mIsSelected is
            // true, the unselected one otherwise.
            imageViewN.setVisibility(View.INVISIBLE);
            imageViewS.setVisibility(View.VISIBLE);
        } else {
            imageViewN.setVisibility(View.VISIBLE);
            imageViewS.setVisibility(View.INVISIBLE);
        }

        // 添加点击事件
        if(mDialogFragment != null) {
            // A fresh listener is set on every bind because the position captured here changes as
            // cells are recycled.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryDialog dialog = (GalleryDialog) mDialogFragment;
                    dialog.onSelect(position);
                }
            });
        }

        return convertView ;
    }
}
