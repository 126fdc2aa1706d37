/*
 * Draws a pink bar with rounded corners whose width is the class's offWorkPercent share of the
 * view's width. Nothing is drawn until setClassData has been given a non-null value.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;

public class ScheduleComplexOffworkView extends View {
    private ClassData mClassData;

    public ScheduleComplexOffworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClassData(ClassData classData) {
        mClassData = classData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mClassData != null) {
            // The product is truncated to int and then divided by 100, so a view 300 wide at 40
            // percent gives a bar 120 pixels wide.
            int width = (int)(getWidth() * mClassData.mData.offWorkPercent) / 100;
            float r = 20;
            // Eight radii, an x and a y for each corner, all 20, round every corner equally.
            float[] rect = {r, r, r, r, r, r, r, r};
            Path path = new Path();

            RectF rectF = new RectF(0, 0, width, this.getHeight());
            path.addRoundRect(rectF, rect, Path.Direction.CW);
            canvas.clipPath(path);

            Paint pp = new Paint();
            pp.setColor(Color.rgb(255, 58, 100));
            canvas.drawRect(rectF, pp);
        }
    }
}
