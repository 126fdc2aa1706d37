/*
 * A full-screen dialog that pages through GalleryData images, loaded from their file paths, and
 * lets the user mark each one by tapping. setList and setCallBack must be called before the dialog
 * is shown, because onCreateDialog and the close handlers use what they store. A tap flips the
 * current item's mIsSelected flag and adds or removes its path in the caller's selection list, and
 * a pair of icons mirrors the flag. The back key or the return button dismisses the dialog and
 * hands that same list to the callback.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.model.add.GalleryData;

public class GalleryBrowserDialog extends DialogFragment implements DialogInterface.OnKeyListener,View.OnClickListener {

    private ImageView mImageViewN = null;
    private ImageView mImageViewS = null;
    private ImageView mImageViewReturn = null;
    private FrameLayout mFrameLayout = null;
    private ViewPager mViewPager = null;
    private MyPagerAdapter mMyPagerAdapter =  null;

    /**
     * The page shown first; it also chooses the initial icon state, so it must be a valid index
     * when the list is not empty.
     */
    private int mPosition = 0;
    /**
     * The caller's own list object, so every add or remove here is visible to the caller at once,
     * and the callback receives this same reference.
     */
    private List mSelectList = null;

    private GalleryBrowserCallBack mCallBack = null;

    /**
     * One that the system rebuilds (after a rotation or a restore) has neither list nor callback:
     * it closes, and the gallery opens it again on a tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMyPagerAdapter == null) {
            // With showsDialog off, no dialog is built, so onCreateDialog is not reached without
            // an adapter.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * 创建对话框
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(),R.style.HomeworkBrowserDialog); //创建一个dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置为无title模式
        dialog.setContentView(R.layout.homework_gallery_browser_dialog);//加载布局文件
        dialog.setCanceledOnTouchOutside(true); //点击外部是否消失
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM; //设置弹出对话框位置
        params.width = WindowManager.LayoutParams.MATCH_PARENT;//对话框大小
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        mImageViewReturn = (ImageView) dialog.findViewById(R.id.imageViewReturn);//返回按钮
        mImageViewReturn.setOnClickListener(this);
        mFrameLayout = (FrameLayout) dialog.findViewById(R.id.frameLayout);
        mFrameLayout.setOnClickListener(this);
        mImageViewN = (ImageView) dialog.findViewById(R.id.imageView_n);//未选择
        mImageViewS = (ImageView) dialog.findViewById(R.id.imageView_s);//选择
        mViewPager = (ViewPager) dialog.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mMyPagerAdapter);
        // The page index is set after the adapter so the index refers to existing pages.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the icons in step with each page's flag as the user swipes.
                GalleryData data = (GalleryData)mMyPagerAdapter.mList.get(position);
                if(data.mIsSelected)
                {
                    mImageViewN.setVisibility(View.INVISIBLE);
                    mImageViewS.setVisibility(View.VISIBLE);
                }
                else
                {
                    mImageViewN.setVisibility(View.VISIBLE);
                    mImageViewS.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener was added after setCurrentItem, so it never fires for the starting page and
        // the icons are set here. An empty list is skipped because get(mPosition) would throw.
        if(mMyPagerAdapter.mList.size()>0)
        {
            GalleryData data = (GalleryData) mMyPagerAdapter.mList.get(mPosition);
            if(data.mIsSelected)
            {
                mImageViewN.setVisibility(View.INVISIBLE);
                mImageViewS.setVisibility(View.VISIBLE);
            }
            else
            {
                mImageViewN.setVisibility(View.VISIBLE);
                mImageViewS.setVisibility(View.INVISIBLE);
            }
        }

        dialog.setOnKeyListener(this);
        return dialog; //返回这个对话框
    }

    /**
     * 键盘监听
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        //监听手机返回键
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Dismissing first means the dialog is gone when the caller reacts. Returning true
            // consumes the back key so the default cancel does not run as well.
            dismiss();
            synchronized (mSelectList) {
                mCallBack.onGalleryBrowserOK(this, mSelectList);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        // A tap on the image area toggles the current page. Deselecting removes only the first
        // equal path, and selecting appends, so the list matches the flags only if it matched them
        // when setList was called.
        if(view.equals(mFrameLayout))
        {
            synchronized (mMyPagerAdapter.mList) {
                int position = mViewPager.getCurrentItem();
                GalleryData data = (GalleryData) mMyPagerAdapter.mList.get(position);
                data.mIsSelected = !data.mIsSelected;
                if (data.mIsSelected) {
                    mImageViewN.setVisibility(View.INVISIBLE);
                    mImageViewS.setVisibility(View.VISIBLE);
                } else {
                    mImageViewN.setVisibility(View.VISIBLE);
                    mImageViewS.setVisibility(View.INVISIBLE);
                }
                //查找数据删除或添加到选择器
                if(!data.mIsSelected)
                {
                    for (int i = 0; i < mSelectList.size(); i++) {
                        if(((String)mSelectList.get(i)).equals(data.mPath))
                        {
                            mSelectList.remove(i);
                            break;
                        }
                    }
                }
                else
                {
                    mSelectList.add(data.mPath);
                }
            }
        }
        else if(view.equals(mImageViewReturn))
        {
            // Closes the dialog and reports the selection, the same way the back key does.
            dismiss();
            synchronized (mSelectList) {
                mCallBack.onGalleryBrowserOK(this, mSelectList);
            }
        }
    }

    /**
     * Must run before the dialog is shown; the context is kept for building each page's ImageView.
     */
    public void setList(Context context,List list ,List selectList,int position)
    {
        mPosition = position;
        mSelectList = selectList;
        mMyPagerAdapter = new MyPagerAdapter(context,list);
    }

    public void setCallBack(GalleryBrowserCallBack callBack)
    {
        mCallBack = callBack;
    }

    /**
     * Builds one ImageView per page on demand from the item's file path, and removes it when
     * ViewPager calls destroyItem for pages outside its kept range. The page object is the view
     * itself, so isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter
    {

        private Context mContext = null;
        private List mList = null;
        public MyPagerAdapter(Context context,List list)
        {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            super.setPrimaryItem(container, position, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            GalleryData data = (GalleryData) mList.get(position);
            File mFile = new File(data.mPath);
            ImageView view = new ImageView(mContext);
            // The image is loaded from the file each time the page is built, including when a page
            // scrolls back into range.
            view.setImageURI(Uri.fromFile(mFile));
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
