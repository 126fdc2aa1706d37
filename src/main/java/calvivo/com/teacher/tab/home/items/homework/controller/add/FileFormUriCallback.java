/*
 * Receives the outcome of a FileFormUri task on the main thread.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import java.io.File;

public interface FileFormUriCallback {

    void onFileFormUriFinishLoading(FileFormUri get, File file);

    void onFileFormUriFailWithError(FileFormUri get);
}
