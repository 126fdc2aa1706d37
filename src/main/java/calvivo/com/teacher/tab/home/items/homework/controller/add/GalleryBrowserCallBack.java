/*
 * Receives the selected paths when the gallery browser dialog closes.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import java.util.List;

public interface GalleryBrowserCallBack {

    void onGalleryBrowserOK(GalleryBrowserDialog galleryBrowserDialog, List selectList);
}
