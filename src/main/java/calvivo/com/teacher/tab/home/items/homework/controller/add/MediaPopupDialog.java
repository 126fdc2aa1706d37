/*
 * Bottom dialog offering album, camera and cancel buttons. Each click is passed to the registered
 * MediaPopupCallBack together with a type constant and the dialog itself. The dialog does not
 * dismiss itself on a click, so the callback decides what happens to it. Touching outside cancels
 * the dialog without any callback.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

public class MediaPopupDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * The type codes are distinct powers of two and are passed to onMediaPopupClickItem to name
     * the pressed button.
     */
    public static int TYPE_ALBUM = 1;           // 相册
    public static int TYPE_CAMERA = 2;          // 相机
    public static int TYPE_SAVE_PHOTO = 4;      // 保存图片
    public static int TYPE_CANCEL = 8;          // 取消

    private Button mButton_album = null;
    private Button mButton_camera = null;
    private Button mButton_cancel = null;

    private MediaPopupCallBack mCallBack = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // 设置dialog
        Dialog dialog = new Dialog(getActivity(), R.style.HomeSchoolDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.homework_media_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchored to the bottom at full width, with the height left to the layout.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // init widget
        mButton_album = (Button) dialog.findViewById(R.id.button_album);
        mButton_camera = (Button) dialog.findViewById(R.id.button_camera);
        mButton_cancel = (Button) dialog.findViewById(R.id.button_cancel);

        mButton_album.setOnClickListener(this);
        mButton_camera.setOnClickListener(this);
        mButton_cancel.setOnClickListener(this);

        return dialog;
    }

    /**
     * Must be set for clicks to have any effect; with no callback, every button press is ignored.
     */
    public void setCallBack(MediaPopupCallBack callBack)
    {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View view)
    {
        // Buttons are compared with the views found in onCreateDialog, so those fields are set
        // before any click can arrive.
        if (view.equals(mButton_album))
        {
            if (mCallBack != null)
            {
                mCallBack.onMediaPopupClickItem(this, TYPE_ALBUM);
            }
        }
        else if (view.equals(mButton_camera))
        {
            if (mCallBack != null)
            {
                mCallBack.onMediaPopupClickItem(this, TYPE_CAMERA);
            }
        }
        else if (view.equals(mButton_cancel))
        {
            if (mCallBack != null)
            {
                mCallBack.onMediaPopupClickItem(this, TYPE_CANCEL);
            }
        }
    }
}
