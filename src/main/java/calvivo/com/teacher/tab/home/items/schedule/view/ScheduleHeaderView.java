/*
 * Draws a one-row header of eight equal columns: a blank first column, then weekday labels with an
 * optional date under each, with grey separator lines and tinted overlays on holiday columns.
 * mDateList and mHolidayList are public and are read again on every onDraw, so changes to them
 * appear on the next draw.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHeaderView extends View {
    /**
     * The height is in dp and the font size is in sp; the constructor converts both to pixels once
     * through GlobalCode.
     */
    static final float kWEEK_HEIGHT = 51;
    static final float kWEEK_FONT_SIZE = 13.5f;
    public List<String> mWeekList = new ArrayList<String>();
    public List<String> mDateList = new ArrayList<String>();
    /**
     * Indexed from Monday: an entry equal to 1 at index i shades column i+1, so index 0 tints the
     * Monday column and not the blank first column.
     */
    public List<Integer> mHolidayList = new ArrayList<Integer>();

    private boolean mIsHeight = false;
    private int mWeekFontSize = 0;
    private int mWeekHeight = 0;

    public ScheduleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The empty first label keeps index 0 for the label column, which lines the weekday names
        // up with columns 1 to 7.
        mWeekList.add("");
        mWeekList.add("周一");
        mWeekList.add("周二");
        mWeekList.add("周三");
        mWeekList.add("周四");
        mWeekList.add("周五");
        mWeekList.add("周六");
        mWeekList.add("周日");

        mIsHeight = true;
        mWeekFontSize = GlobalCode.spToPx(context, kWEEK_FONT_SIZE);
        mWeekHeight = GlobalCode.dpToPx(context, kWEEK_HEIGHT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //设置表格的视图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsHeight == true) {
            canvas.save();
            // The column count of 8 matches the eight entries in mWeekList.
            addCell(canvas, 8, 0, canvas.getWidth(), mWeekHeight, Color.rgb(238, 245, 221), mWeekFontSize, Color.rgb(51, 51, 51), mWeekList,mDateList);
            canvas.restore();
        }
    }

    private void addCell(Canvas canvas, int col, int y, int width, int cellHeight, int cellColor, float textSize, int textColor, List<String> list, List<String> dateList) {
        Paint cellPaint = new Paint();
        cellPaint.setColor(cellColor);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Integer division: a width of 1000 gives cells 125 wide, and at width 1004 the 4 leftover
        // pixels at the right edge stay unpainted.
        int cellWidth = width/col;
        for(int i=0; i<col; i++) {
            Rect rect = new Rect(i*cellWidth, y, i*cellWidth+cellWidth, y+cellHeight);
            canvas.drawRect(rect, cellPaint);

            // When a list is shorter than col, the cells past its end get no text.
            if (list.size() > i) {
                textPaint.setColor(textColor);
                String text = list.get(i);
                Rect textRect = new Rect();
                textPaint.getTextBounds(text.toString(), 0, text.toString().length(), textRect);
                canvas.save();
                canvas.clipRect(rect);
                // The baseline sits a third of the text height above the cell's middle, which
                // leaves room for the date below; clipping keeps long text inside its cell.
                canvas.drawText(text, i*cellWidth+cellWidth/2, y+cellHeight/2-(textRect.height()/3),textPaint);
                canvas.restore();
            }

            if (dateList.size() > i) {
                textPaint.setColor(Color.rgb(161,161,161));
                String text = dateList.get(i);
                Rect textRect = new Rect();
                textPaint.getTextBounds(text.toString(), 0, text.toString().length(), textRect);
                canvas.save();
                canvas.clipRect(rect);
                // The date baseline sits 1.5 text heights below the middle, which places it under
                // the weekday label.
                canvas.drawText(text, i*cellWidth+cellWidth/2, y+cellHeight/2+(int)(textRect.height()*1.5),textPaint);
                canvas.restore();
            }
        }

        Paint linePaint = new Paint();
        int color = Color.argb(255, 187, 186, 186);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(2);

        for(int i=0; i<col; i++) {
            int x = i * cellWidth;

            // Column 0 gets no left line; every other column gets a vertical separator at its left
            // edge.
            if (i > 0) {
                float x1 = x;
                float y1 = y;
                float x2 = x1;
                float y2 = y1 + cellHeight;
                canvas.drawLine(x1, y1, x2, y2, linePaint);
            }

            // The top border is drawn only when the row starts at y 0, and it sits one pixel down
            // so the 2-pixel stroke is not half cut off at the edge.
            if ( y == 0) {
                float x1 = x;
                float y1 = y+1;
                float x2 = x1 + cellWidth;
                float y2 = y1;
                canvas.drawLine(x1, y1, x2, y2, linePaint);
            }
        }

        Paint holidayPaint = new Paint();
        // A low alpha of 19 out of 255 lets the cell colour and text show through the red tint.
        holidayPaint.setColor(Color.argb(19, 255,65,65));
        for(int i=0; i<col; i++) {
            if (mHolidayList.size() > i && mHolidayList.get(i) == 1) {
                Rect rect = new Rect((i+1)*cellWidth, y, (i+1)*cellWidth+cellWidth, y+cellHeight);
                canvas.drawRect(rect, holidayPaint);
            }
        }
    }
}
