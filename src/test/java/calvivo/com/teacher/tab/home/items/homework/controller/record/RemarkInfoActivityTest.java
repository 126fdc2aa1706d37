/*
 * Opens the first sent remark from the remark tab and checks its detail screen: course title,
 * text, receiver, stars and a loaded photo.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;

public class RemarkInfoActivityTest extends HomeworkDriver {

    @Test
    public void oneRemarkShowsItsTextReceiversStarsAndPhoto() {
        clickItem(tabList(remarkTab(openHomework()), R.id.tab2), 0);
        RemarkInfoActivity info = next(RemarkInfoActivity.class);

        assertEquals("钢琴(初级)", text(info, R.id.textView_title));
        assertEquals("进步很大，节奏感更好了。", text(info, R.id.textView_text));
        assertEquals("陈小明", text(info, R.id.textView_receiver));
        // The RatingBar holds a float, and five stars read back as 5.0.
        assertEquals(5, (int) ((RatingBar) info.findViewById(R.id.ratingBar)).getRating());
        GridView photos = info.findViewById(R.id.gridView);
        // Cell 0 must carry a drawable, so the photo was loaded and not only laid out.
        ImageView photo = shown(photos, 0).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
    }
}
