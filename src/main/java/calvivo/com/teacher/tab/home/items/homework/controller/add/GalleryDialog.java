/*
 * Shows a full-screen dialog, anchored at the bottom, that lists every image in the device's
 * external media store as a selectable grid and hands the chosen file paths to a
 * GalleryDialogCallback. Building the grid is deferred: onCreateView posts a delayed empty message
 * to a Handler whose callback is this dialog, and handleMessage then runs begin, which queries
 * images and thumbnails and fills the adapter. The selection is a list of paths in mSelectList. It
 * changes through onSelect toggles and is replaced whole when the GalleryBrowserDialog reports
 * back. Item flags in the adapter are kept in step with that list, and the buttons do nothing
 * until begin has finished.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.model.add.GalleryData;
import calvivo.com.teacher.tab.home.items.homework.view.add.GalleryAdapter;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// GalleryDialog
//
///////////////////////////////////////////////////////////////////////////////////////////////////
public class GalleryDialog extends DialogFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        GalleryBrowserCallBack,
        Handler.Callback {

  /**
   * Set only at the end of begin; while it is false, onClick ignores both buttons, so the grid
   * cannot be submitted or closed by button during loading.
   */
  private Boolean mInitialized = false;
  private GalleryDialogCallback mCallBack;

  private ImageButton mImagebuttonReturn;
  private ImageButton mImagebuttonSubmit;
  private GridView mGridView;
  private GalleryAdapter mAdapter;
  private TextView mTextViewLoading;

  private GalleryBrowserDialog mBrowserDialog;
  /**
   * Paths (Strings) of the chosen images in the order they were selected; this is the list passed
   * to onGalleryDialogOK.
   */
  private List mSelectList;
  /**
   * Created with this dialog as its Handler.Callback, so any message sent to it lands in
   * handleMessage and starts loading.
   */
  private Handler mHandler = null;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = new Dialog(getActivity(), R.style.HomeSchoolDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.homework_gallery_dialog);
    dialog.setCanceledOnTouchOutside(true);

    // Window
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Bottom gravity together with match-parent width and height makes the window cover the
    // screen, anchored at its bottom edge.
    layoutParams.gravity = Gravity.BOTTOM;
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);

    // Variable
    mImagebuttonReturn = (ImageButton)dialog.findViewById(R.id.imagebutton_return);
    mImagebuttonSubmit = (ImageButton)dialog.findViewById(R.id.imagebutton_submit);
    mImagebuttonReturn.setOnClickListener(this);
    mImagebuttonSubmit.setOnClickListener(this);

    mGridView = (GridView)dialog.findViewById(R.id.gridView);
    // The adapter starts with an empty list; begin later clears and refills that same mData, so
    // the list bound to the GridView stays the same instance.
    mAdapter = new GalleryAdapter(this, getContext(), new ArrayList<>());
    mGridView.setAdapter(mAdapter);
    mGridView.setOnItemClickListener(this);

    mTextViewLoading = (TextView)dialog.findViewById(R.id.textView_loading);

    // mBrowserDialog
    mBrowserDialog = new GalleryBrowserDialog();
    // The browser reports its final selection back through onGalleryBrowserOK on this dialog.
    mBrowserDialog.setCallBack(this);

    mSelectList = new ArrayList<>();

    // Reset here so that a recreated dialog blocks its buttons again until begin completes.
    mInitialized = false;
    mHandler = new Handler(this);

    return dialog;
  }

  // Loads the gallery shortly after the view is created
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The 100 ms delay lets the dialog show its loading text first; the message then reaches
    // handleMessage through mHandler on the looper of the thread that created it.
    new Handler().postDelayed(new Runnable() {
      public void run() {

        Message message = new Message();
        mHandler.sendMessage(message);
      }
    }, 100);

    return super.onCreateView(inflater, container, savedInstanceState);

  }

  /**
   * Closes the dialog, then recycles each thumbnail bitmap that begin decoded. It also closes the
   * browser if one is currently added under the "BrowserDialog" tag.
   */
  public void dismiss() {

    super.dismiss();
    if (mAdapter != null) {

      for (int i = 0; i < mAdapter.mData.size(); i++) {

        GalleryData galleryData = (GalleryData)mAdapter.mData.get(i);
        if (galleryData.mBitmap != null) {

          // Items that have a stored thumbnail path keep a null mBitmap, so only bitmaps decoded
          // in begin are recycled; after this they can no longer be drawn.
          galleryData.mBitmap.recycle();
        }
      }
    }

    // The tag lookup keeps dismiss from closing a browser that is not currently added.
    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("BrowserDialog");
    if (fragment != null) {

      mBrowserDialog.dismiss();
    }
  }

  public void setCallBack(GalleryDialogCallback callBack) {

    mCallBack = callBack;
  }

  /**
   * Builds one GalleryData per image row, with the id and path taken from the media query. The
   * thumbnail path comes from a linear scan of the thumbnail rows, where the first matching image
   * id wins. An image with no stored thumbnail gets a small bitmap decoded on the spot instead.
   * The adapter's list is then replaced, the loading text hidden and the buttons enabled. All
   * queries and decoding run on the calling thread.
   */
  public void begin(Context context) {

    List listTmp = new ArrayList<>();
    ContentResolver contentResolver = context.getContentResolver();
    List listMedia = getMedia(contentResolver);
    List listThumbnails = getThumbnails(contentResolver);

    for (int i = 0; i < listMedia.size(); i++) {

      Map map = (Map)listMedia.get(i);
      String mediaId = (String)map.get("id");
      String mediaPath = (String)map.get("path");

      GalleryData galleryData = new GalleryData();
      galleryData.mId = mediaId;
      galleryData.mPath = mediaPath;
      galleryData.mThumbnailsPath = null;

      // Find the stored thumbnail of this image
      for (int j = 0; j < listThumbnails.size(); j++) {

        Map map2 = (Map)listThumbnails.get(j);
        String thumbnailsId = (String)map2.get("id");
        String thumbnailsPath = (String)map2.get("path");

        // Thumbnail ids come from IMAGE_ID rather than the thumbnail's own _ID, so an image with
        // id "42" pairs with the thumbnail row whose IMAGE_ID is "42".
        if (mediaId.equals(thumbnailsId)) {

          galleryData.mThumbnailsPath = thumbnailsPath;
          break;
        }
      }

      galleryData.mBitmap = null;
      // The media id is the row id held as a string, so Long.parseLong turns "42" into 42 for the
      // lookup; MINI_KIND asks for the smaller thumbnail size.
      if (galleryData.mThumbnailsPath == null) { galleryData.mBitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, Long.parseLong(mediaId), MediaStore.Images.Thumbnails.MINI_KIND, null); }
      listTmp.add(galleryData);
    }

    // Swapping the contents instead of the list itself keeps the reference that the adapter holds
    // and later hands to the browser.
    mAdapter.mData.clear();
    mAdapter.mData.addAll(listTmp);
    mAdapter.notifyDataSetChanged();
    mTextViewLoading.setVisibility(View.GONE);

    mInitialized = true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Private
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////

  // Images in external storage
  private List getMedia(ContentResolver contentResolver) {

    // Returns one map per image with the keys "id" and "path", in the provider's default order; an
    // empty store gives an empty list.
    List list = new ArrayList<>();
    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
    }, null, null, null);

    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    if (cursor.moveToFirst()) {

      do {

        String id = cursor.getString(idColumn);
        String path = cursor.getString(pathColumn);

        Map map = new HashMap();
        map.put("id", id);
        map.put("path", path);
        list.add(map);
      }
      while (cursor.moveToNext());
    }
    cursor.close();

    return list;
  }

  // Thumbnails in external storage, keyed by image id
  private List getThumbnails(ContentResolver contentResolver) {

    List list = new ArrayList<>();
    Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA,
    }, null, null, null);

    // The "id" key holds IMAGE_ID, the id of the image this thumbnail belongs to, so begin can
    // compare it directly with image ids.
    int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
    if (cursor.moveToFirst()) {

      do {

        String id = cursor.getString(imageIdColumn);
        String path = cursor.getString(pathColumn);

        Map map = new HashMap();
        map.put("id", id);
        map.put("path", path);
        list.add(map);
      }
      while (cursor.moveToNext());
    }
    cursor.close();

    return list;
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // View.OnClickListener
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void onClick(View v) {

    // Clicks are dropped until begin has filled the grid.
    if (mInitialized) {

      if (v.equals(mImagebuttonReturn)) {

        dismiss();
      }
      else if (v.equals(mImagebuttonSubmit)) {

        if (mCallBack != null) {

          // The dialog is not dismissed here; the callback receives this dialog and the live
          // selection list.
          mCallBack.onGalleryDialogOK(this, mSelectList);
        }
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Public
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void onSelect(int index) {

    // Flips the item's flag and mirrors it in mSelectList: deselecting removes the first entry
    // equal to the item's path, and selecting appends the path. For example, selecting a.jpg and
    // then b.jpg gives [a.jpg, b.jpg]; toggling a.jpg again leaves [b.jpg].
    GalleryData galleryData = (GalleryData)mAdapter.mData.get(index);
    galleryData.mIsSelected = !galleryData.mIsSelected;

    if (!galleryData.mIsSelected) {

      for (int i = 0; i < mSelectList.size(); i++) {

        String pathTmp = (String)mSelectList.get(i);
        if (pathTmp.equals(galleryData.mPath)) {

          mSelectList.remove(i);
          break;
        }
      }
    }
    else {

      mSelectList.add(galleryData.mPath);
    }

    mAdapter.notifyDataSetChanged();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // AdapterView.OnItemClickListener
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    // Locks the adapter's list, the same monitor onGalleryBrowserOK takes, so the list is not
    // handed to the browser while its selection flags are being rewritten.
    synchronized (mAdapter.mData) {

      // Only one browser at a time: a tap while one is already added under the tag does nothing.
      Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("BrowserDialog");
      if (fragment == null) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // The browser gets the adapter's list, the current selection and the tapped position to
        // start from.
        mBrowserDialog.setList(getActivity(), mAdapter.mData, mSelectList, position);
        mBrowserDialog.show(fragmentManager, "BrowserDialog");
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // GalleryBrowserCallBack
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void onGalleryBrowserOK(GalleryBrowserDialog galleryBrowserDialog, List list) {

    synchronized (mAdapter.mData) {

      // The browser's list replaces the selection outright, and then each item's flag is
      // recomputed by path. For example, with items a.jpg and b.jpg and a returned list [b.jpg],
      // a.jpg becomes unselected and b.jpg selected.
      mSelectList = list;
      for (GalleryData galleryData : (List<GalleryData>)mAdapter.mData) {

        galleryData.mIsSelected = false;

        for (String pathTmp : (List<String>)mSelectList) {

          if (galleryData.mPath.equals(pathTmp)) {

            galleryData.mIsSelected = true;
            break;
          }
        }
      }

      mAdapter.notifyDataSetChanged();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Handler.Callback
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean handleMessage(Message msg) {

    // A null context means the fragment is no longer attached, so loading is skipped; returning
    // false lets the plain Handler's own empty handleMessage run as well.
    Context context = getContext();
    if (context == null) {
      return false;
    }
    begin(context);
    return false;
  }
}
