package calvivo.com.teacher.tab.home.items.homework.view.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of photo thumbnails that sits inside a scrolling screen or a list row. It does not scroll
 * itself: it is measured tall enough to show every cell.
 */
public class MediaGridView extends GridView {

    public MediaGridView(Context context) {
        super(context);
    }

    public MediaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
