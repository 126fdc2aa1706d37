/*
 * Receives the result of a GalleryDialog: the dialog itself and its list of selected image paths,
 * sent when the submit button is pressed.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// GalleryDialogCallback
//
///////////////////////////////////////////////////////////////////////////////////////////////////
public interface GalleryDialogCallback {

  public void onGalleryDialogOK(GalleryDialog galleryDialog, List list);
}
