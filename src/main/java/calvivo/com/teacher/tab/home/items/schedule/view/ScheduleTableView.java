/*
 * Draws a weekly timetable as a custom Android view: a header band, hourly rows across eight
 * columns with the hour labels in column 0, and class cards laid over them. resetTable must run
 * first, and the constructor defers it with post until the view has a size. It sizes the rows from
 * startTime and endTime, paints the static grid into bufferBitmap and then notifies the callback.
 * addClassView turns raw class maps into ClassData with pixel rectangles, and merges overlapping
 * classes into a gray frame that holds narrow child cards. onDraw layers the buffer, dashed boxes,
 * holiday tint, cards, badges and arrows from the shared lists, and the touch methods hit-test
 * those same rectangles.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import code.common.other.GlobalCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.model.DashedBox;

public class ScheduleTableView extends View {
    /**
     * Eight columns: index 0 holds the hour labels and ruler ticks, and the other seven hold class
     * cards, each getWidth()/8 pixels wide.
     */
    static final int kMAX_COL = 8;
    static final float kASSISTANT_FONT_SIZE = 6f;
    static final float kBADGE_FONT_SIZE = 9f;
    static final float kCELL_FONT_SIZE = 11.5f, kCLASS_FONT_SIZE = 12f;
    /**
     * Base row height. The constructor converts it, and each resetTable converts it again before
     * it may stretch mCellHeight to fill a taller view.
     */
    static final float kCELL_HEIGHT = 34f; // dp
    static final float kRULER_WIDTH_TOP = 8f, kRULER_WIDTH_CENTER = 3f;
    /**
     * Card fills chosen in addClassView from class state; kCOLOR3 has the same value as the
     * off-work progress strip drawn in drawClass and drawClassComplexSub.
     */
    static final int kCOLOR1 = 0xff7053ED;
    static final int kCOLOR2 = 0xff52AF00;
    static final int kCOLOR3 = 0xffFF3A64;
    static final int kCOLOR4 = 0xffFF8A0C;
    static final int kCOLOR5 = 0xff00C4D0;

    public String mName = "ScheduleTableView";
    private int mCellFontSize;// 文字
    private ScheduleTableViewCallBack mCallBack;// 回调

    /**
     * resetTable sets this with integer division by kMAX_COL, so up to seven pixels at the right
     * edge belong to no column; addClassView reads it, so it must be called after resetTable.
     */
    public int mCellWidth;// 宽
    /**
     * Pixels per hour row; addClassView maps each minute to mCellHeight/60 pixels, so a later
     * resetTable that changes this leaves earlier card rectangles out of step until addClassView
     * runs again.
     */
    public int mCellHeight;// 高
    /**
     * Taken from getHeight only while mIsHeight is false, i.e. on the first resetTable, so later
     * calls compare against the first laid-out height, not the height this view forced on itself.
     */
    private int mSelfHeight = 0;// 控件原来的高度
    /**
     * resetTable overwrites this with the rounded-up hour span between startTime and endTime
     * before onDraw draws anything, since onDraw waits for mIsHeight.
     */
    public int cellRow = 14;// 行数 就是小时数 可以根据startTime endTime算出来
    private int mRulerWidthTop;// 粗标尺宽
    private int mRulerWidthCenter;// 细标尺宽
    private int mClassFontSize;// 文字
    private int mBadgeFontSize;// 文字
    private int mAssistantFontSize;// 文字

    private int kCOLOR_LINE = 0xffBBBABA;// 线的颜色
    /**
     * Parsed with the pattern HH:mm:ss. Only the hour of startTime affects placement, because rows
     * and card offsets count from startHour:00:00; callers change these and then call resetTable.
     */
    public String startTime, endTime;// 开始 和 结束 时间
    /**
     * Off-screen copy of the hour rows, rebuilt by resetTable and drawn in onDraw, so the row
     * painting runs once per reset and not on every frame.
     */
    private Bitmap bufferBitmap = null;
    /**
     * Icons decoded in the constructor and released by free; the drawing methods use them without
     * null checks.
     */
    private Bitmap mBitmapNew = null,
            mBitmapMove = null,
            mBitmapTop = null,
            mBitmapLeft = null,
            mBitmapRight = null,
            mBitmapBottom = null,
            mBitmapDelete = null,
            mBitmapChange1 = null,
            mBitmapChange2 = null;
    /**
     * When true, drawClass centres the move icon on cards whose mMoveStatus is 1.
     */
    public boolean isMoveClass = false;
    /**
     * 0 hides the swap icon on cards with mChangeStatus 1; 1 and 2 choose mBitmapChange1 or
     * mBitmapChange2.
     */
    public int showChangleIcon = 0;

    /**
     * Sets a one-hour default span, scales the font, row and ruler sizes, decodes the nine icons
     * and schedules the first resetTable.
     */
    public ScheduleTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.startTime = "8:00:00";
        this.endTime = "9:00:00";

        // Font and ruler sizes are scaled only here; of these sizes only mCellHeight is recomputed
        // later, in resetTable.
        mCellFontSize = GlobalCode.spToPx(context, kCELL_FONT_SIZE);
        mCellHeight = GlobalCode.dpToPx(context, kCELL_HEIGHT);
        mRulerWidthTop = GlobalCode.dpToPx(context, kRULER_WIDTH_TOP);
        mRulerWidthCenter = GlobalCode.dpToPx(context, kRULER_WIDTH_CENTER);
        mClassFontSize = GlobalCode.spToPx(context, kCLASS_FONT_SIZE);
        mBadgeFontSize = GlobalCode.spToPx(context, kBADGE_FONT_SIZE);
        mAssistantFontSize = GlobalCode.spToPx(context, kASSISTANT_FONT_SIZE);

        this.mBitmapNew = BitmapFactory.decodeResource(getResources(), R.mipmap.new_add);
        this.mBitmapMove = BitmapFactory.decodeResource(getResources(), R.mipmap.move_key);
        this.mBitmapTop = BitmapFactory.decodeResource(getResources(), R.mipmap.up);
        this.mBitmapBottom = BitmapFactory.decodeResource(getResources(), R.mipmap.down);
        this.mBitmapLeft = BitmapFactory.decodeResource(getResources(), R.mipmap.left);
        this.mBitmapRight = BitmapFactory.decodeResource(getResources(), R.mipmap.right);
        this.mBitmapDelete = BitmapFactory.decodeResource(getResources(), R.mipmap.delete_key);
        this.mBitmapChange1 = BitmapFactory.decodeResource(getResources(), R.mipmap.swap_key1);
        this.mBitmapChange2 = BitmapFactory.decodeResource(getResources(), R.mipmap.swap_key2);

        // Posting runs resetTable later on the UI thread rather than now, when getWidth and
        // getHeight are still 0 and Bitmap.createBitmap would reject a zero width.
        this.post(new Runnable() {
            @Override
            public void run() {
                resetTable();
            }
        });
    }

    /**
     * The callback gets onScheduleTableViewAfterInit at the end of every resetTable, which is when
     * cell sizes are current and addClassView can place cards.
     */
    public void setCallBack(ScheduleTableViewCallBack callBack) {
        mCallBack = callBack;
    }


    /**
     * Rebuilds the grid for the current span. Example with 68-pixel rows: 8:00:00 to 17:30:00
     * gives 10 rows labelled 8:00 to 17:00 and a needed height of 68 × 10.5 = 714. A 1000-pixel
     * view keeps its height and rows stretch to 1000 / 10.5 = 95 pixels, while a 600-pixel view is
     * forced up to 714.
     */
    public void resetTable() {
        cellRow = intervalHour(startTime, endTime);// 计算高
        int hour = getStartHour(startTime);// 计算时间
        // Labels are rebuilt from scratch so a shorter span leaves no stale hours behind.
        mTimeList.clear();
        for (int i = 0; i < cellRow; i++) {
            mTimeList.add((hour + i) + ":00");
        }

        if (!mIsHeight) {
            mSelfHeight = getHeight();
        }

        // Reset to the base size before comparing, so a row stretched by an earlier call does not
        // inflate the required height.
        mCellHeight = GlobalCode.dpToPx(getContext(), kCELL_HEIGHT);
        // The extra half row is the header band that addSpace paints above the first hour line.
        int mHeight = (int) (mCellHeight * (cellRow + 0.5));

        // 根据控件固有属性重置高
        if (mSelfHeight < mHeight) {
            // The cast requires the parent to be a LinearLayout; any other LayoutParams type
            // throws ClassCastException here.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams(); //取控件当前的布局参数
            linearParams.height = mHeight;// 控件的高强制设成mHeight
            setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
        } else if (mSelfHeight > mHeight) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams(); //取控件当前的布局参数
            linearParams.height = mSelfHeight;// 控件的高强制设成mSelfHeight
            setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
            // Integer division truncates, so the rows can end a few pixels short of mSelfHeight.
            mCellHeight = (int) (mSelfHeight / (cellRow + 0.5));
        }

        // 宽自适应
        mCellWidth = getWidth() / kMAX_COL;

        // Set before painting; onDraw checks this flag and starts drawing the buffer on the next
        // frame.
        mIsHeight = true;
        Canvas canvas = new Canvas();
        if (bufferBitmap != null)// 使用多缓冲 如果有的话就先free掉
        {
            // The previous buffer is recycled before one of the current size replaces it.
            bufferBitmap.recycle();
        }
        // Height comes from the computed mCellHeight rather than getHeight, because the
        // setLayoutParams call above only takes effect on a later layout pass.
        bufferBitmap = Bitmap.createBitmap(getWidth(), (int) (mCellHeight * (cellRow + 0.5)), Bitmap.Config.ARGB_8888);// 生成一个当前控件大小的位图
        canvas.setBitmap(bufferBitmap);
        // 开始画图
        for (int row = 0; row < mTimeList.size(); row++) {
            // Rows alternate starting with 0xffF2F2F2 at row 0; column 0 stays white either way
            // because addCell paints it with its own paint.
            int color = (row % 2 == 0) ? 0xffF2F2F2 : 0xffFFFFFF;// 灰色还是白色
            // Each row's top sits half a cell down, below the header band: row 2 with 68-pixel
            // rows starts at 68 × 2 + 34 = 170.
            addCell(canvas, kMAX_COL, mCellHeight * row + mCellHeight / 2, getWidth(), mCellHeight, mCellFontSize, color, mTimeList.get(row));
        }

        if (mCallBack != null) {
            mCallBack.onScheduleTableViewAfterInit(this);
        }
    }

    /**
     * Recycles the icons and the grid buffer. onDraw, drawClass and drawArrow use these bitmaps
     * without checks, so free belongs after the last frame the view will draw.
     */
    public void free()// 只有Bitmap需要回收
    {
        if (mBitmapNew != null) {
            mBitmapNew.recycle();
            mBitmapNew = null;
        }
        if (mBitmapMove != null) {
            mBitmapMove.recycle();
            mBitmapMove = null;
        }
        if (mBitmapTop != null) {
            mBitmapTop.recycle();
            mBitmapTop = null;
        }
        if (mBitmapBottom != null) {
            mBitmapBottom.recycle();
            mBitmapBottom = null;
        }
        if (mBitmapLeft != null) {
            mBitmapLeft.recycle();
            mBitmapLeft = null;
        }
        if (mBitmapRight != null) {
            mBitmapRight.recycle();
            mBitmapRight = null;
        }
        if (mBitmapDelete != null) {
            mBitmapDelete.recycle();
            mBitmapDelete = null;
        }
        if (mBitmapChange1 != null) {
            mBitmapChange1.recycle();
            mBitmapChange1 = null;
        }
        if (mBitmapChange2 != null) {
            mBitmapChange2.recycle();
            mBitmapChange2 = null;
        }
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
        }
    }

    /**
     * This view paints nothing until resetTable has run once. The order sets the layering: header
     * band, cached grid, dashed boxes, holiday tint, cards in list order (so group children land
     * on top of their gray frame), then group badges and arrows above all cards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsHeight) {
            // The header is drawn before the buffer; the buffer's rows begin half a cell down, so
            // the band painted here stays visible.
            addSpace(canvas, kMAX_COL, 0, canvas.getWidth(), mCellHeight / 2, mCellFontSize);
            // 使用多缓冲 先把缓冲画上去
            canvas.drawBitmap(bufferBitmap, 0, 0, null);
            // Holds this view's monitor while it reads the shared lists.
            synchronized (this) {
                // 画出虚线框
                if (mDashedBoxList.size() >= 0) {
                    for (DashedBox dashedBox : mDashedBoxList) {
                        drawDashedBox(canvas, dashedBox);
                    }
                }

                //画ClassHoliday节假日
                int col = canvas.getWidth() / kMAX_COL;
                Paint paint = new Paint();
                // Alpha 19 of 255 keeps the tint faint, so grid lines and cards still show
                // through.
                paint.setColor(Color.argb(19, 255, 65, 65));
                // Holiday entry i shades column i + 1, skipping the time column; mTodayList entry
                // i, by contrast, marks column i directly in addSpace.
                for (int i = 0; i < kMAX_COL; i++) {
                    if (mHolidayList.size() > i && mHolidayList.get(i) == 1) {
                        // The tint runs from y = 0 to the buffer height, so it covers the header
                        // band and every row of that column.
                        canvas.drawRect(new Rect((i + 1) * col, 0, (i + 1) * col + col, bufferBitmap.getHeight()), paint);
                    }
                }

                // 循环绘制ClassView
                for (int idx = 0; idx < mClassList.size(); idx++) {
                    ClassData classData = mClassList.get(idx);

                    // mComplexType is set in addClassView: 0 is a lone card, 1 the gray frame of
                    // an overlap group, 2 a narrow card inside such a frame.
                    if (classData.mComplexType == 0) {
                        drawClass(canvas, mClassFontSize, classData);
                    } else if (classData.mComplexType == 1) {
                        drawClassComplex(canvas, classData);
                    } else if (classData.mComplexType == 2) {
                        drawClassComplexSub(canvas, mCellFontSize, classData);
                    }
                }

                // 画Badge
                for (int idx = 0; idx < mClassList.size(); idx++) {
                    ClassData classData = mClassList.get(idx);
                    // Child cards draw no badge or new icon (drawClassComplexSub has neither), so
                    // the frame shows the summed badge of children whose mMoveStatus is 0, plus a
                    // new icon if any child is new. Example: children with badges 2, 0 and 3 give
                    // a badge of 5.
                    if (classData.mComplexType == 1) {
                        int badgeSum = 0;
                        // 判断是否有new标记
                        boolean hasNew = false;
                        for (Map<String, Object> info : classData.mComplexData) {
                            ClassData classDataSub = (ClassData) info.get("classData");
                            if (classDataSub.mData.badge > 0 && classDataSub.mMoveStatus == 0) {
                                badgeSum += classDataSub.mData.badge;
                            }
                            if (classDataSub.mIsNew) {
                                hasNew = true;
                            }
                        }

                        // 画Badge
                        if (badgeSum > 0) {
                            // 尺寸
                            int size = GlobalCode.dpToPx(getContext(), 7);
                            // size is the circle radius; drawBadge centres the circle at (right −
                            // size/2, top + size/2), so it straddles the frame's top-right corner.
                            drawBadge(canvas, classData.mTouchRect.right - size / 2, classData.mTouchRect.top - size / 2, size, badgeSum);
                        }

                        // 画New标志
                        if (hasNew == true) {
                            canvas.save();
                            Rect rc1 = new Rect(0, 0, mBitmapNew.getWidth(), mBitmapNew.getHeight());
                            Rect rc2 = new Rect(classData.mTouchRect.left + classData.mTouchRect.width() - mBitmapNew.getWidth(), classData.mTouchRect.top,
                                    classData.mTouchRect.left + classData.mTouchRect.width(), classData.mTouchRect.top + mBitmapNew.getHeight());
                            // Clipping to the destination keeps the icon inside its right-aligned
                            // slot at the frame's top edge.
                            canvas.clipRect(rc2);
                            canvas.drawBitmap(mBitmapNew, rc1, rc2, null);
                            canvas.restore();
                        }
                    }
                }

                // 画箭头
                for (int idx = 0; idx < mClassList.size(); idx++) {
                    ClassData classData = mClassList.get(idx);


                    if (classData.mComplexType == 0) {
                        // drawClass shifts a touched lone card by (−2dp, −3dp) so it looks lifted,
                        // and its arrows get the same offset so they surround the shifted card.
                        if (classData.mMoveStatus == ClassData.kMOVE_STATUS_TOUCH) {
                            int offsetX = GlobalCode.dpToPx(getContext(), -2);
                            int offsetY = GlobalCode.dpToPx(getContext(), -3);
                            drawArrow(canvas, classData.mTouchRect.left + offsetX, classData.mTouchRect.top + offsetY,
                                    classData.mTouchRect.width(), classData.mTouchRect.height());
                        }
                    } else if (classData.mComplexType == 1) {
                        // A group frame gets arrows, with no offset, when any of its children is
                        // in the touched move state.
                        boolean isClear = false;
                        for (Map<String, Object> info : classData.mComplexData) {
                            ClassData classDataSub = (ClassData) info.get("classData");
                            if (classDataSub.mMoveStatus == ClassData.kMOVE_STATUS_TOUCH) {
                                isClear = true;
                            }
                        }

                        if (isClear) {
                            drawArrow(canvas, classData.mTouchRect.left,
                                    classData.mTouchRect.top, classData.mTouchRect.width(), classData.mTouchRect.height());
                        }
                    }
                }
            }
        }
    }

    // 画上空白部分 标出今天
    private void addSpace(Canvas canvas, int col, int x, int width, int height, float fontSize)
    {
        // Paints the header band from y = x to x + height. Each column first gets a white fill,
        // and columns flagged 1 in mTodayList then get an inset rounded block with the centred
        // word 今天. Vertical dividers between columns come last.
        Paint paintUpper = new Paint();
        paintUpper.setColor(Color.WHITE);// 最左上
        Paint paint = new Paint();
        paint.setColor(kCOLOR_LINE);// 分割线
        paint.setStrokeWidth(2);
        Paint fillBkg = new Paint();
        fillBkg.setColor(0xff72CCA6);// 画色块
        Paint fillText = new Paint();
        fillText.setColor(Color.WHITE);// 画文字
        // Header text is 80% of the given font size.
        fillText.setTextSize((int) (fontSize * 0.8));
        fillText.setTextAlign(Paint.Align.CENTER);
        fillText.setAntiAlias(true);// 抗锯齿

        String strColWeek = "今天";
        int cellWidth = width / col;
        int cellHeight = height;
        for (int i = 0; i < col; i++) {
            int left = i * cellWidth;// 左边是从n*kCellWidth

            Rect rectUpper = new Rect(left, x, left + cellWidth, x + cellHeight);// 画整行
            canvas.drawRect(rectUpper, paintUpper);

            // 装饰当天 今天
            if (mTodayList.size() > i && mTodayList.get(i) == 1) {
                // 画方框
                canvas.drawRoundRect(new RectF(left + 4, x + 4, left + cellWidth - 4, x + cellHeight - 4), 10, 10, fillBkg);

                // 画方框里的文字
                Rect rectText = new Rect();
                fillText.getTextBounds(strColWeek, 0, strColWeek.length(), rectText);
                // The clip keeps the text inside the band. The baseline at top + (band height +
                // text height)/2 − 2 puts the glyphs about mid-band: a 34-pixel band with 14-pixel
                // text gives a baseline 24 − 2 = 22 pixels below the top.
                canvas.save();
                canvas.clipRect(rectUpper);// 先裁剪
                // 画文字 X轴居中
                canvas.drawText(strColWeek, left + cellWidth / 2, x + (cellHeight + rectText.height()) / 2 - 2, fillText);
                canvas.restore();
            }
        }

        // ----------------------------------------------- Y轴 分割线
        for (int i = 0; i < col; i++) {
            int left = i * cellWidth;
            // 画分割线
            if (i > 0) {
                // Dividers start at column 1, so none is drawn at the view's left edge.
                canvas.drawLine(left, x, left, x + cellHeight, paint);// 两条线
            }
        }
    }

    //  画表格
    private void addCell(Canvas canvas, int col, int x, int width, int height, float fontSize, int cellColor, String strColWeek) {
        // Paints one hour row whose top is at y = x and which is height pixels tall. Column 0 is
        // white, with a long tick at the row top and a short tick at mid-height on its right edge,
        // plus the hour label. The other columns get cellColor, then vertical dividers separate
        // all columns.
        Paint paintBkg = new Paint();
        paintBkg.setColor(cellColor);// 同行颜色

        Paint paintUpper = new Paint();
        paintUpper.setColor(Color.WHITE);// 最左上

        Paint paint = new Paint();
        paint.setColor(kCOLOR_LINE);// 分割线
        paint.setStrokeWidth(2);

        Paint paintTime = new Paint();
        paintTime.setColor(0xff1FA88C);
        paintTime.setStrokeWidth(2);

        Paint fillText = new Paint();// 画时间文字
        fillText.setColor(0xFF333333);
        fillText.setTextSize(fontSize);
        fillText.setTextAlign(Paint.Align.CENTER);
        fillText.setAntiAlias(true);// 抗锯齿

        // Same integer division as mCellWidth, so these dividers line up with the card columns
        // placed in addClassView.
        int cellWidth = width / col;
        int cellHeight = height;
        for (int i = 0; i < col; i++) {
            int left = i * cellWidth;// 左边是从n*kCellWidth

            Rect rectUpper = new Rect(left, x, left + cellWidth, x + cellHeight);// 画整行
            if (i == 0) {
                canvas.drawRect(rectUpper, paintUpper);// 最左上
            } else {
                canvas.drawRect(rectUpper, paintBkg);
            }

            // 画标尺
            if (i == 0) {
                float lineStartX;
                float lineStartY;
                float lineEndX;
                float lineEndY;

                // The top tick runs mRulerWidthTop pixels left from the column's right edge along
                // the hour line; the tick at half height marks the half hour with the shorter
                // mRulerWidthCenter.
                lineStartX = rectUpper.right - mRulerWidthTop;
                lineStartY = rectUpper.top;
                lineEndX = rectUpper.right;
                lineEndY = lineStartY;

                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);// 画上边标尺

                lineStartX = rectUpper.right - mRulerWidthCenter;
                lineStartY += rectUpper.height() * 0.5f;
                lineEndX = rectUpper.right;
                lineEndY = lineStartY;

                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);// 画中间标尺
            }

            // 画时间
            if (i == 0) {
                Rect rectText = new Rect();
                fillText.getTextBounds(strColWeek.toString(), 0, strColWeek.toString().length(), rectText);
                canvas.save();
                // 画文字 X轴居中
                canvas.drawText(strColWeek, left + (cellWidth - mRulerWidthTop) / 2, rectText.height() / 2 + x, fillText);
                canvas.restore();
            }
        }


        // ----------------------------------------------- Y轴 分割线
        for (int i = 0; i < col; i++) {
            int left = i * cellWidth;
            // 画分割线
            if (i > 0) {
                canvas.drawLine(left, x, left, x + cellHeight, paint);// 两条线
            }
        }
    }

    // 画虚线框
    private void drawDashedBox(Canvas canvas, DashedBox dashedBox) {
        // Outlines mToucheRect with a 4-pixel stroke in 20-pixel dashes and 5-pixel gaps, all
        // corners rounded by 10 pixels; there is no fill, so grid and cards stay visible inside.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#7ecef4"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4F);//设置画笔的宽度
        float[] values = new float[]{10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f};//圆角半径
        DashPathEffect pathEffect = new DashPathEffect(new float[]{20, 5}, 0);//float数组:经常使用的就是2个数的参数。第一个参数代表"虚线"的长度，第二个参数代表"虚线"的间隔。
        paint.setPathEffect(pathEffect);
        Path path = new Path();
        path.addRoundRect(new RectF(dashedBox.mToucheRect), values, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);
    }

    // 画Class
    private void drawClass(Canvas canvas, int fontSize, ClassData info) {
        // Draws one lone card. When touched for moving or swapping, a gray shadow stays on the
        // card's own rectangle while the border, fill, strip, text and state-2 swap icon shift by
        // (−2dp, −3dp). The move, state-1 swap and delete icons and the corner marks stay
        // unshifted. Layers run border, fill, progress strip, two text lines, state icons,
        // assistant mark, badge and new icon.
        int offsetX = 0;
        int offsetY = 0;
        if (info.mMoveStatus == ClassData.kMOVE_STATUS_TOUCH || info.mChangeStatus == ClassData.kCHANGE_STATUS_TOUCH) {
            // 画shadow
            drawShadow(canvas, info.mTouchRect);

            offsetX = GlobalCode.dpToPx(getContext(), -2);
            offsetY = GlobalCode.dpToPx(getContext(), -3);
        }

        // 第一个画一个矩形 阴影部分
        canvas.save();
        // Radius pairs go top-left, top-right, bottom-right, bottom-left, so only the right-hand
        // corners are rounded by 10 pixels and the left edge stays square.
        float[] outRadius1 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath1 = new Path();
        // The black rectangle is 2 pixels larger on every side; once the fill is drawn over it,
        // only a 2-pixel rim remains as the border.
        RectF rectF1 = new RectF(info.mTouchRect.left - 2 + offsetX, info.mTouchRect.top - 2 + offsetY, info.mTouchRect.right + 2 + offsetX, info.mTouchRect.bottom + 2 + offsetY);
        boundPath1.addRoundRect(rectF1, outRadius1, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath1);
        Paint bolderPainter = new Paint();
        bolderPainter.setColor(Color.BLACK);
        canvas.drawRect(rectF1, bolderPainter);
        canvas.restore();

        // 第二个画一个矩形 具体内容是这个
        canvas.save();
        float[] outRadius = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath = new Path();
        RectF rectF = new RectF(info.mTouchRect.left + offsetX, info.mTouchRect.top + offsetY, info.mTouchRect.right + offsetX, info.mTouchRect.bottom + offsetY);
        boundPath.addRoundRect(rectF, outRadius, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath);
        Paint mPainter = new Paint();
        mPainter.setColor(info.mBackgroundColor);
        canvas.drawRect(rectF, mPainter);
        canvas.restore();

        if (info.mData.classType == 0) {
            // 画老师上班进度块 drawOfWorkPercent
            if (info.mData.offWorkPercent > 0) {
                // Strip width is the card width times offWorkPercent / 100, truncated: a 100-pixel
                // card at 35 gets a 35-pixel strip from its left edge, drawn over the fill.
                double w = (info.mTouchRect.right - info.mTouchRect.left) * info.mData.offWorkPercent;
                w = (int) (w / 100);
                canvas.save();
                float[] outRadius99 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
                Path boundPath99 = new Path();
                RectF rectF99 = new RectF(info.mTouchRect.left + offsetX, info.mTouchRect.top + offsetY, info.mTouchRect.left + (int) w + offsetX, info.mTouchRect.bottom + offsetY);
                boundPath99.addRoundRect(rectF99, outRadius99, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
                canvas.clipPath(boundPath99);
                Paint mPainter99 = new Paint();
                mPainter99.setColor(0xffFF3A64);
                canvas.drawRect(rectF99, mPainter99);
                canvas.restore();
            }
        }


        // 画文字
        double ratio = info.mTouchRect.height() * 1.0 / mCellHeight;
        // Cards shorter than one hour row get a proportionally smaller font: a 34-pixel card with
        // 68-pixel rows gets half the size, and taller cards keep the given size.
        if (ratio < 1) {
            fontSize = (int) (fontSize * ratio);// 高度太小，所以字体也小一点
        }
        TextPaint timePainter = new TextPaint();
        timePainter.setTextSize(fontSize);
        timePainter.setColor(Color.WHITE);
        timePainter.setTextAlign(Paint.Align.CENTER);
        timePainter.setAntiAlias(true);// 抗锯齿
        // Two lines: the start time as HH:mm and the class, student or subject name that
        // addClassView chose.
        String text = info.mTimeText + "\n" + info.mFontText;
        canvas.save();
        RectF rectF11 = new RectF(info.mTouchRect.left + offsetX, info.mTouchRect.top + offsetY, info.mTouchRect.right + offsetX, info.mTouchRect.bottom + offsetY);
        canvas.clipRect(rectF11);// 先裁剪
        if (text.length() > 0) {// TEXT 画
            // StaticLayout wraps each line to the card width.
            StaticLayout myStaticLayout = new StaticLayout(text, timePainter,
                    (int) rectF11.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            // CENTER paint alignment plus a translation to the card's horizontal middle centres
            // each line; anything past the card is cut by the clip above.
            canvas.translate(rectF11.left + rectF11.width() / 2, rectF11.top);// 定位
            myStaticLayout.draw(canvas);
        }
        canvas.restore();

        // Bitmap mBitmapMove
        if (info.mMoveStatus == 1 && isMoveClass) {
            // The move icon is centred on the card's unshifted rectangle and only appears while
            // isMoveClass is set.
            canvas.save();
            Rect rc1 = new Rect(0, 0, mBitmapMove.getWidth(), mBitmapMove.getHeight());
            Rect rc2 = new Rect(info.mTouchRect.left + (info.mTouchRect.width() - mBitmapMove.getWidth()) / 2,
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapMove.getHeight()) / 2,
                    info.mTouchRect.left + (info.mTouchRect.width() - mBitmapMove.getWidth()) / 2 + mBitmapMove.getWidth(),
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapMove.getHeight()) / 2 + mBitmapMove.getHeight());
            canvas.clipRect(rc2);
            canvas.drawBitmap(mBitmapMove, rc1, rc2, null);
            canvas.restore();
        }

        // Bitmap mBitmapChange1 mBitmapChange2
        if (info.mChangeStatus == 1 && showChangleIcon != 0) {
            // State 1 shows the icon chosen by showChangleIcon; state 2 below always uses
            // mBitmapChange1 and follows the lift offset.
            canvas.save();
            if (showChangleIcon == 1) {
                Rect rc1 = new Rect(0, 0, mBitmapChange1.getWidth(), mBitmapChange1.getHeight());
                Rect rc2 = new Rect(info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange1.getWidth()) / 2,
                        info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange1.getHeight()) / 2,
                        info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange1.getWidth()) / 2 + mBitmapChange1.getWidth(),
                        info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange1.getHeight()) / 2 + mBitmapChange1.getHeight());
                canvas.clipRect(rc2);
                canvas.drawBitmap(mBitmapChange1, rc1, rc2, null);
            } else if (showChangleIcon == 2) {
                Rect rc1 = new Rect(0, 0, mBitmapChange2.getWidth(), mBitmapChange2.getHeight());
                Rect rc2 = new Rect(info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange2.getWidth()) / 2,
                        info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange2.getHeight()) / 2,
                        info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange2.getWidth()) / 2 + mBitmapChange2.getWidth(),
                        info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange2.getHeight()) / 2 + mBitmapChange2.getHeight());
                canvas.clipRect(rc2);
                canvas.drawBitmap(mBitmapChange2, rc1, rc2, null);
            }
            canvas.restore();
        }
        if (info.mChangeStatus == 2) {
            canvas.save();
            Rect rc1 = new Rect(0, 0, mBitmapChange1.getWidth(), mBitmapChange1.getHeight());
            Rect rc2 = new Rect(info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange1.getWidth()) / 2 + offsetX,
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange1.getHeight()) / 2 + offsetY,
                    info.mTouchRect.left + (info.mTouchRect.width() - mBitmapChange1.getWidth()) / 2 + mBitmapChange1.getWidth() + offsetX,
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapChange1.getHeight()) / 2 + mBitmapChange1.getHeight() + offsetY);
            canvas.clipRect(rc2);
            canvas.drawBitmap(mBitmapChange1, rc1, rc2, null);
            canvas.restore();
        }

        // Bitmap mBitmapDelete
        if (info.mIsDelete) {
            canvas.save();
            Rect rc1 = new Rect(0, 0, mBitmapDelete.getWidth(), mBitmapDelete.getHeight());
            Rect rc2 = new Rect(info.mTouchRect.left + (info.mTouchRect.width() - mBitmapDelete.getWidth()) / 2,
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapDelete.getHeight()) / 2,
                    info.mTouchRect.left + (info.mTouchRect.width() - mBitmapDelete.getWidth()) / 2 + mBitmapDelete.getWidth(),
                    info.mTouchRect.top + (info.mTouchRect.height() - mBitmapDelete.getHeight()) / 2 + mBitmapDelete.getHeight());
            canvas.clipRect(rc2);
            canvas.drawBitmap(mBitmapDelete, rc1, rc2, null);
            canvas.restore();
        }

        // 画Assistant标志
        if (info.mMoveStatus == 0 && belongTeacher(Integer.parseInt(GlobalCode.teacherID), info) == 2) {
            // The assistant mark appears only on cards with mMoveStatus 0 whose
            // assistantTeacherIds include GlobalCode.teacherID, which must parse as an int or
            // parseInt throws NumberFormatException.
            int size = GlobalCode.dpToPx(getContext(), 5);
            drawAssistant(canvas, info.mTouchRect.left + size, info.mTouchRect.top + 1, size, info);
        }

        // Badge
        if (info.mData.badge > 0 && info.mMoveStatus == 0) {
            // 尺寸
            int size = GlobalCode.dpToPx(getContext(), 7);
            // The badge is hidden whenever mMoveStatus is not 0.
            drawBadge(canvas, info.mTouchRect.right - size / 2, info.mTouchRect.top - size / 2, size, info.mData.badge);
        }

        // New标志
        if (info.mIsNew) {
            canvas.save();
            Rect rc1 = new Rect(0, 0, mBitmapNew.getWidth(), mBitmapNew.getHeight());
            // The new icon is drawn at natural size, right-aligned along the card's top edge.
            Rect rc2 = new Rect(info.mTouchRect.left + info.mTouchRect.width() - mBitmapNew.getWidth(), info.mTouchRect.top,
                    info.mTouchRect.left + info.mTouchRect.width(), info.mTouchRect.top + mBitmapNew.getHeight());
            canvas.clipRect(rc2);
            canvas.drawBitmap(mBitmapNew, rc1, rc2, null);
            canvas.restore();
        }
    }

    // 画ClassComplex 主要复杂逻辑在addClassView中
    private void drawClassComplex(Canvas canvas, ClassData info) {
        // Draws the frame of an overlap group: a 2-pixel black rim and a fill of mBackgroundColor,
        // which addClassView sets to 0xffE2E2E2, with the same right-rounded corners as lone
        // cards. No text is drawn here; onDraw adds the group's badge, new icon and arrows.
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.BLACK);
        // 第一个画一个矩形 阴影部分
        canvas.save();
        float[] outRadius1 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath1 = new Path();
        RectF rectF1 = new RectF(info.mTouchRect.left - 2, info.mTouchRect.top - 2, info.mTouchRect.right + 2, info.mTouchRect.bottom + 2);
        boundPath1.addRoundRect(rectF1, outRadius1, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath1);
        canvas.drawRect(rectF1, paintBorder);
        canvas.restore();


        // 第二个画一个矩形 具体内容是这个
        Paint paintContent = new Paint();
        paintContent.setColor(info.mBackgroundColor);
        canvas.save();
        float[] outRadius2 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath2 = new Path();
        RectF rectF2 = new RectF(info.mTouchRect);
        boundPath2.addRoundRect(rectF2, outRadius2, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath2);
        canvas.drawRect(info.mTouchRect, paintContent);
        canvas.restore();
    }

    // 画ClassComplexSub 主要复杂逻辑在addClassView中
    private void drawClassComplexSub(Canvas canvas, int fontSize, ClassData info) {
        // Draws one narrow child card inside a group: border, fill, progress strip and only the
        // first character of mFontText, so mFontText must be non-empty or substring throws. It has
        // no lift offset, icons or badge of its own.
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.BLACK);
        // 第一个画一个矩形 阴影部分
        canvas.save();
        float[] outRadius1 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath1 = new Path();
        RectF rectF1 = new RectF(info.mTouchRect.left - 2, info.mTouchRect.top - 2, info.mTouchRect.right + 2, info.mTouchRect.bottom + 2);
        boundPath1.addRoundRect(rectF1, outRadius1, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath1);
        canvas.drawRect(rectF1, paintBorder);
        canvas.restore();

        Paint paintContent = new Paint();
        paintContent.setColor(info.mBackgroundColor);
        // 第二个画一个矩形 具体内容是这个
        canvas.save();
        float[] outRadius2 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath2 = new Path();
        RectF rectF2 = new RectF(info.mTouchRect);
        boundPath2.addRoundRect(rectF2, outRadius2, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath2);
        canvas.drawRect(info.mTouchRect, paintContent);
        canvas.restore();

        // 画老师上班进度块 drawOfWorkPercent
        if (info.mData.classType == 0)
            if (info.mData.offWorkPercent > 0) {
                double w = (info.mTouchRect.right - info.mTouchRect.left) * info.mData.offWorkPercent;
                w = (int) (w / 100);

                canvas.save();
                float[] outRadius99 = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
                Path boundPath99 = new Path();
                RectF rectF99 = new RectF(info.mTouchRect.left, info.mTouchRect.top, info.mTouchRect.left + (int) w, info.mTouchRect.bottom);
                boundPath99.addRoundRect(rectF99, outRadius99, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
                canvas.clipPath(boundPath99);
                Paint mPainter99 = new Paint();
                mPainter99.setColor(0xffFF3A64);
                canvas.drawRect(rectF99, mPainter99);
                canvas.restore();
            }

        // 画文字
        double ratio = info.mTouchRect.height() * 1.0 / mCellHeight;
        if (ratio < 1) {
            fontSize = (int) (fontSize * ratio);// 高度太小，所以字体也小一点
        }
        TextPaint textPaintFont = new TextPaint();
        textPaintFont.setTextSize(fontSize);
        textPaintFont.setColor(Color.WHITE);
        textPaintFont.setTextAlign(Paint.Align.CENTER);
        textPaintFont.setAntiAlias(true);// 抗锯齿
        String text = info.mFontText.substring(0, 1);
        canvas.save();
        canvas.clipRect(info.mTouchRect);// 先裁剪
        if (text.length() > 0) {// TEXT 画
            StaticLayout myStaticLayout = new StaticLayout(text, textPaintFont,
                    info.mTouchRect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            // The single character is centred horizontally and pushed down by half the layout
            // height from the card top.
            canvas.translate(info.mTouchRect.left + info.mTouchRect.width() / 2, info.mTouchRect.top + myStaticLayout.getHeight() / 2);// 定位
            myStaticLayout.draw(canvas);
        }
        canvas.restore();
    }

    // 画shadow
    private void drawShadow(Canvas canvas, Rect rect)
    {
        // Fills the card's own rectangle with 0xffCECECE using the right-rounded corners; it stays
        // in place while drawClass shifts the card up and left.
        Paint paint = new Paint();
        paint.setColor(0xffCECECE);
        canvas.save();
        float[] outRadius = new float[]{0, 0, 10, 10, 10, 10, 0, 0};
        Path boundPath = new Path();
        RectF rectF = new RectF(rect);
        boundPath.addRoundRect(rectF, outRadius, Path.Direction.CW);//第一个参数是一个矩形，第二个是圆角半径的数组，第三个是绘制的方向
        canvas.clipPath(boundPath);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    // 画箭头
    private void drawArrow(Canvas canvas, int left, int top, int w, int h) {
        // 箭头偏移
        int arrowOffsetWidth = GlobalCode.dpToPx(getContext(), 3);
        // Places the four direction icons outside the w × h rectangle at (left, top), each 3dp
        // from its side and centred along it: up above, down below, left and right beside. The
        // icons are drawn at natural size with no clip.
        int arrowOffsetHeight = GlobalCode.dpToPx(getContext(), 3);
        int arrowOffsetLeft = GlobalCode.dpToPx(getContext(), 3);
        int arrowOffsetRight = GlobalCode.dpToPx(getContext(), 3);

        // Bitmap mBitmapTop
        canvas.save();
        Rect rc1 = new Rect(0, 0, mBitmapTop.getWidth(), mBitmapTop.getHeight());
        Rect rc2 = new Rect(left + (w - mBitmapTop.getWidth()) / 2, top - mBitmapTop.getHeight() - arrowOffsetHeight, left + (w - mBitmapTop.getWidth()) / 2 + mBitmapTop.getWidth(), top - arrowOffsetHeight);
        canvas.drawBitmap(mBitmapTop, rc1, rc2, null);
        canvas.restore();

        // Bitmap mBitmapBottom
        canvas.save();
        rc1 = new Rect(0, 0, mBitmapBottom.getWidth(), mBitmapBottom.getHeight());
        rc2 = new Rect(left + (w - mBitmapBottom.getWidth()) / 2, top + h + arrowOffsetHeight, left + (w - mBitmapBottom.getWidth()) / 2 + mBitmapBottom.getWidth(), top + h + arrowOffsetHeight + mBitmapBottom.getHeight());
        canvas.drawBitmap(mBitmapBottom, rc1, rc2, null);
        canvas.restore();

        // Bitmap mBitmapLeft
        canvas.save();
        rc1 = new Rect(0, 0, mBitmapLeft.getWidth(), mBitmapLeft.getHeight());
        rc2 = new Rect(left - mBitmapLeft.getWidth() - arrowOffsetLeft, top + (h - mBitmapLeft.getHeight()) / 2, left - mBitmapLeft.getWidth() - arrowOffsetLeft + mBitmapLeft.getWidth(), top + (h - mBitmapLeft.getHeight()) / 2 + mBitmapLeft.getHeight());
        canvas.drawBitmap(mBitmapLeft, rc1, rc2, null);
        canvas.restore();

        // Bitmap mBitmapRight
        canvas.save();
        rc1 = new Rect(0, 0, mBitmapRight.getWidth(), mBitmapRight.getHeight());
        rc2 = new Rect(left + w + arrowOffsetRight, top + (h - mBitmapRight.getHeight()) / 2, left + w + arrowOffsetRight + mBitmapRight.getWidth(), top + (h - mBitmapRight.getHeight()) / 2 + mBitmapRight.getHeight());
        canvas.drawBitmap(mBitmapRight, rc1, rc2, null);
        canvas.restore();
    }

    // 画Badge 右上角 圆圆 消息
    private void drawBadge(Canvas canvas, int pos_x, int pos_y, int size, int number) {
        // 画圆形
        Paint paint = new Paint();
        // Draws a red circle of radius size with a white count. The caller's position decides
        // which corner it sits on.
        paint.setAntiAlias(true);// 去锯齿
        paint.setColor(Color.RED);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mBadgeFontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setColor(Color.WHITE);
        // 计算文字高度
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically on the circle centre at pos_y + size: go up half the font's
        // top-to-bottom height, then subtract top (which is negative) to reach the baseline.
        int baseline = size - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;

        canvas.save();
        // Circle centred at (pos_x, pos_y + size) with radius size.
        canvas.drawCircle(pos_x, pos_y + size, size, paint);

        // The full number is drawn, so a count with several digits can be wider than the circle.
        String num = new String("" + number);
        canvas.drawText(num, pos_x, pos_y + baseline, textPaint);

        canvas.restore();
    }

    // 画Assistant 灰色 助
    private void drawAssistant(Canvas canvas, int pos_x, int pos_y, int size, ClassData info) {
        // 画圆形
        Paint paint = new Paint();
        // Same layout as drawBadge, with a gray circle and the fixed character 助; drawClass passes
        // left + size and top + 1, so the circle sits in the card's top-left corner.
        paint.setAntiAlias(true);// 去锯齿
        paint.setColor(0xff666666);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mAssistantFontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setColor(Color.WHITE);
        // 计算文字高度
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int baseline = size - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;

        canvas.save();
        canvas.drawCircle(pos_x, pos_y + size, size, paint);

        canvas.drawText("助", pos_x, pos_y + baseline, textPaint);

        canvas.restore();
    }

    /******************************【2】 添加课程点*********************************/
    public List<String> mTimeList = new ArrayList<>();// 时间栏
    /**
     * Per-column flags, index 0 being the time column; a 1 marks that column as today in the
     * header.
     */
    public List<Integer> mTodayList = new ArrayList<>();// 今天
    /**
     * Per-day flags; entry i shades column i + 1.
     */
    public List<Integer> mHolidayList = new ArrayList<>();// 节假日
    /**
     * Cards in draw and hit-test order, rebuilt by addClassView; each group frame (type 1) is
     * followed by its children (type 2).
     */
    public List<ClassData> mClassList = new ArrayList<>();// 课程
    /**
     * Dashed outlines drawn beneath the cards and hit-tested by touch_box; this class only reads
     * the list.
     */
    public List<DashedBox> mDashedBoxList = new ArrayList<>();// box

    /**
     * list节点
     * isOverlap    是否重叠
     * list         重叠列表，有一个对象就是没重叠
     * classData    ClassData
     * display      UI
     **/
    private List processingComplex(List classList) {
        // Partitions display entries into groups of classes whose full date-time ranges overlap.
        // An entry already placed is found by id. Otherwise it joins the first existing group
        // holding a class it overlaps, or it starts a new group with every later entry it
        // overlaps. Groups with several entries also get startTime and endTime from their first
        // member, and classStartTime and classEndTime covering the earliest start to the latest
        // end. Because full dates are compared, classes on different days never overlap.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List complexList = new ArrayList<>();
        for (int i = 0; i < classList.size(); i++) {
            Map<String, Object> classMap = (Map<String, Object>) classList.get(i);
            ClassData classData = (ClassData) classMap.get("classData");

            List overlapList = new ArrayList<>();
            overlapList.add(classMap);

            boolean isOverlapClass = false;

            Date from = null, to = null;
            try {
                from = format.parse(classData.mData.startTime);//定义起始日期
                to = format.parse(classData.mData.endTime);//定义结束日期
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Class ids identify entries, so two entries with the same id count as one class that
            // is already placed.
            Map<String, Object> overlapInfo = findOverlap(complexList, classData.mData.id);
            if (overlapInfo != null) {
                overlapList.clear();
                // overlapList becomes a copy of the group's list; entries added to it below do not
                // reach the stored group, and only the group's isOverlap flag is written back.
                overlapList.addAll((List) overlapInfo.get("list"));
            }

            // 与列表任何一个有重叠
            if (overlapInfo == null) {
                // Groups are searched in creation order, and the class joins only the first group
                // with an overlapping member.
                outside:
                for (Map<String, Object> complexInfo : (List<Map<String, Object>>) complexList) {
                    List<Map<String, Object>> existList = (List) complexInfo.get("list");// 已有课程

                    for (Map<String, Object> existInfo : existList) {
                        // Ranges must strictly cross: 9:00–10:00 and 9:30–10:30 overlap, while
                        // 9:00–10:00 and 10:00–11:00 only touch and stay apart.
                        ClassData existClassData = (ClassData) existInfo.get("classData");
                        Date existFrom = null, existTo = null;
                        try {
                            existFrom = format.parse(existClassData.mData.startTime);//定义起始日期
                            existTo = format.parse(existClassData.mData.endTime);//定义结束日期
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // 有重叠
                        if ((to.after(existFrom)) && (from.before(existTo)) && (!from.equals(existTo)) && (!to.equals(existFrom))) {
                            // 将课程本身添加到列表
                            existList.add((Map<String, Object>) classList.get(i));
                            // 修改complexMap的属性
                            complexInfo.put("isOverlap", existList.size() > 1);

                            isOverlapClass = true;
                            break outside;
                        }
                    }
                }
            }

            // Only a class that joined no existing group scans the later entries for a group of
            // its own.
            if (isOverlapClass == false) {
                // 第二重循环 + 过滤重复
                for (int j = i + 1; j < classList.size(); j++) {
                    // Only later indices are scanned, because each earlier entry has already been
                    // placed during its own pass.
                    Map<String, Object> compareMap = (Map<String, Object>) classList.get(j);
                    ClassData compareClassData = (ClassData) compareMap.get("classData");

                    boolean isExist = false;
                    for (Map<String, Object> overlapInfo2 : (List<Map<String, Object>>) overlapList) {
                        if (((ClassData) overlapInfo2.get("classData")).mData.id == compareClassData.mData.id) {
                            isExist = true;
                            break;
                        }
                    }

                    if (isExist == true)// 已经存在则扫描下一个
                    {
                        continue;
                    }

                    Date compareFrom = null, compareTo = null;
                    try {
                        compareFrom = format.parse(compareClassData.mData.startTime);//定义起始日期
                        compareTo = format.parse(compareClassData.mData.endTime);//定义结束日期
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // 有重叠
                    if ((to.after(compareFrom)) && (from.before(compareTo)) && (!from.equals(compareTo)) && (!to.equals(compareFrom))) {
                        // Each later class is compared with class i only, not with the other
                        // members collected so far.
                        overlapList.add(compareMap);
                    }
                }

                // A group of one entry is a lone class and keeps isOverlap false.
                boolean isOverlap = overlapList.size() > 1;
                if (overlapInfo == null) {
                    Map<String, Object> complexMap = new HashMap<String, Object>();
                    complexMap.put("isOverlap", isOverlap);
                    complexMap.put("list", overlapList);

                    complexList.add(complexMap);
                } else// 仅仅更新属性
                {
                    overlapInfo.put("isOverlap", isOverlap);
                }
            }
        }// for

        // complexList
        List result = new ArrayList<>();
        // Group bounds are reduced to clock times, so classStartTime and classEndTime drop the
        // date part.
        DateFormat f = new SimpleDateFormat("HH:mm:ss");

        for (Map<String, Object> info : (List<Map<String, Object>>) complexList) {
            boolean isOverlap = (boolean) info.get("isOverlap");
            List<Map<String, Object>> list = (List<Map<String, Object>>) info.get("list");

            if (!isOverlap) {
                result.add(info);

            } else {
                // Bounds start from the first member and widen: members 9:00–10:00 and 9:30–11:00
                // give 09:00:00 to 11:00:00.
                ClassData classData = (ClassData) list.get(0).get("classData");

                Date maxFrom = null, maxTo = null;

                try {
                    maxFrom = format.parse(classData.mData.startTime);//定义起始日期
                    maxTo = format.parse(classData.mData.endTime);//定义结束日期
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int i = 1; i < list.size(); i++) {
                    Map<String, Object> overlapMap = list.get(i);
                    ClassData overlapClassData = (ClassData) overlapMap.get("classData");

                    Date compareFrom = null, compareTo = null;
                    try {
                        compareFrom = format.parse(overlapClassData.mData.startTime);//定义起始日期
                        compareTo = format.parse(overlapClassData.mData.endTime);//定义结束日期
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (compareFrom.before(maxFrom)) {
                        maxFrom = compareFrom;
                    }

                    if (compareTo.after(maxTo)) {
                        maxTo = compareTo;
                    }
                }

                // startTime and endTime keep the first member's full values, while the drawn span
                // comes from the widened bounds.
                info.put("startTime", classData.mData.startTime);
                info.put("endTime", classData.mData.endTime);
                info.put("classStartTime", f.format(maxFrom));// 用最大的区域用作主视图
                info.put("classEndTime", f.format(maxTo));// 用最大的区域用作主视图

                result.add(info);
            }
        }

        return result;
    }

    /**
     * Returns the first group whose list holds a class with this id, or null when no group holds
     * it yet.
     */
    private Map<String, Object> findOverlap(List complexList, int id) {
        for (Map<String, Object> info : (List<Map<String, Object>>) complexList) {
            for (Map<String, Object> overlapInfo : (List<Map<String, Object>>) info.get("list")) {
                ClassData overlapClassData = (ClassData) overlapInfo.get("classData");

                if (overlapClassData.mData.id == id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Replaces mClassList from raw class maps. It drops entries for which
     * GlobalCode.dateIsBefore(startTime, endTime) is false and builds ClassData with a label, time
     * text and colour. It then groups overlaps with processingComplex and gives each card its
     * pixel rectangle. It needs the cell sizes from resetTable, so it belongs after
     * onScheduleTableViewAfterInit; it does not invalidate the view itself.
     */
    public void addClassView(List classList) {
        mClassList.clear();

        List classMapListValid = new ArrayList<>();// 开始时间早于结束时间的课程
        for (Map<String, Object> classMap : (List<Map<String, Object>>) classList) {
            String startTime = (String) classMap.get("startTime");
            String endTime = (String) classMap.get("endTime");
            boolean isValid = GlobalCode.dateIsBefore(startTime, endTime, "yyyy-MM-dd HH:mm:ss");

            if (isValid) {
                classMapListValid.add(classMap);
            }
        }

        List listForDisplay = new ArrayList<>();
        for (Map<String, Object> classMap : (List<Map<String, Object>>) classMapListValid) {
            // Boolean.parseBoolean yields true only for the string true in any letter case; a
            // missing value yields false.
            boolean isListenTest = Boolean.parseBoolean((String) classMap.get("isListenTest"));
            ClassData classData = new ClassData((Map) classMap, isListenTest);


            String timeText = GlobalCode.formatDate(classData.mData.classStartTime, "HH:mm:ss", "HH:mm");
            // Label: subjectName for listening sessions, otherwise className when classType is 0
            // and studentName for any other type.
            String fontText = (classData.mData.isListenTest == false) ? ((classData.mData.classType == 0) ? classData.mData.className : classData.mData.studentName) : classData.mData.subjectName;
            int color;

            // Colour precedence: listening sessions take kCOLOR5, then the off-work state takes
            // kCOLOR3, then validWeek −1 picks by class type (kCOLOR1 for type 1, kCOLOR2
            // otherwise), and any other validWeek gets kCOLOR4.
            if (classData.mData.isListenTest == false) {
                // Only the exact string 1 marks the off-work state; null or any other value counts
                // as normal.
                boolean isNormal = !(classData.mData.studentOffworkStatus != null && classData.mData.studentOffworkStatus.equals("1"));

                if (isNormal == false) {
                    color = kCOLOR3;// 下班状态为1时
                } else {
                    if (classData.mData.validWeek == -1)// 固定课
                    {
                        color = (classData.mData.classType == 1) ? kCOLOR1 : kCOLOR2;
                    } else {
                        color = kCOLOR4;// 临时课
                    }
                }
            } else {
                color = kCOLOR5;// 听课
            }

            // display carries the precomputed texts and colour so processingComplex can pass
            // entries through unchanged and the placement step below reads them back.
            Map<String, Object> displayMap = new HashMap<>();
            displayMap.put("timeText", timeText);
            displayMap.put("fontText", fontText);
            displayMap.put("backgroundColor", color);

            Map<String, Object> info = new HashMap<>();
            info.put("classData", classData);
            info.put("display", displayMap);

            // listForDisplay
            listForDisplay.add(info);
        }

        // 得到小时数
        int hour = getStartHour(startTime);
        // 得到1分钟有多少像素点
        float height = mCellHeight / 60f;

        // The grid origin is startHour:00:00 at mCellHeight/60 pixels per minute, so the minutes
        // of startTime are ignored: 8:30:00 still puts 8:00 on the first hour line.
        List complexList = processingComplex(listForDisplay);// complexList
        for (Map<String, Object> complexMap : (List<Map<String, Object>>) complexList) {
            boolean isOverlap = (boolean) complexMap.get("isOverlap");
            List<Map<String, Object>> list = (List<Map<String, Object>>) complexMap.get("list");

            if (isOverlap == false) {
                Map<String, Object> info = list.get(0);

                ClassData classData = (ClassData) info.get("classData");
                Map<String, Object> displayMap = (Map<String, Object>) info.get("display");

                // Example with 68-pixel rows and a grid starting at 8: a 9:30–10:15 class gives Y
                // = 90 × 68/60 = 102, H = 45 × 68/60 = 51 and top T = 34 + 102 = 136.
                int Y = (int) (intervalMinute(hour + ":00:00", classData.mData.classStartTime) * height);// 得到Y值
                int H = (int) (intervalMinute(classData.mData.classStartTime, classData.mData.classEndTime) * height);// 得到高度值=相差的分钟数*像素
                // weekDay is used directly as the column index, and column 0 holds the hour
                // labels.
                int col = classData.mData.weekDay;// col列
                int T = mCellHeight / 2 + Y;// 在区变横线的下面

                String timeText = (String) displayMap.get("timeText");
                String fontText = (String) displayMap.get("fontText");
                int color = (int) displayMap.get("backgroundColor");

                // Lone cards are inset 6 pixels from each column edge, so they are mCellWidth − 12
                // wide.
                Rect childTouchRect = new Rect(6 + col * mCellWidth, 0 + T, col * mCellWidth + 6 + mCellWidth - 12, H + T);
                classData.mTouchRect = childTouchRect;
                classData.mTimeText = timeText;
                classData.mFontText = fontText;
                classData.mBackgroundColor = color;

                mClassList.add(classData);// 不重叠 直接使用

            } else {
                // A group is placed by its widened span, not by any single member's times.
                String classStartTime = (String) complexMap.get("classStartTime");
                String classEndTime = (String) complexMap.get("classEndTime");

                int Y = (int) (intervalMinute(hour + ":00:00", classStartTime) * height);// 得到Y值
                int H = (int) (intervalMinute(classStartTime, classEndTime) * height);// 得到高度值=相差的分钟数*像素
                int col = ((ClassData) list.get(0).get("classData")).mData.weekDay;// col列
                int T = mCellHeight / 2 + Y;// 在区变横线的下面


                // Group frames are inset 4 pixels per side, 2 pixels wider on each side than a
                // lone card.
                Rect childTouchRect = new Rect(4 + col * mCellWidth, 0 + T, col * mCellWidth + 4 + mCellWidth - 8, H + T);
                // The frame is a fresh ClassData marked mComplexType 1 and keeping the member
                // entries in mComplexData, which onDraw's badge and arrow passes read.
                ClassData classData = new ClassData();
                classData.mTouchRect = childTouchRect;
                classData.mBackgroundColor = 0xffE2E2E2;
                classData.mComplexType = 1;// 主view
                classData.mComplexData = list;

                mClassList.add(classData);// 重叠课程的主view

                // The group span gets 15 extra minutes above and below inside the frame: for a
                // 90-minute group 102 pixels tall, height2 = 102 / 120 = 0.85 pixels per minute,
                // leaving about 13 pixels of padding at each end.
                float height2 = (float) (H * 1.0 / (intervalMinute(classStartTime, classEndTime) + 30));// 多出上下各15分钟
                // Children split the column width minus 16 into equal slots: a 90-pixel column
                // with two children gives 37-pixel slots, starting 9 pixels from the column's left
                // edge.
                int width2 = (mCellWidth - 8 * 2) / list.size();

                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> info = list.get(i);

                    ClassData classDataChild = (ClassData) info.get("classData");
                    Map<String, Object> displayMap = (Map<String, Object>) info.get("display");

                    String timeText = (String) displayMap.get("timeText");
                    String fontText = (String) displayMap.get("fontText");
                    int color = (int) displayMap.get("backgroundColor");

                    String startTime = classDataChild.mData.classStartTime;
                    String endTime = classDataChild.mData.classEndTime;
                    // Child offsets count from the group's earliest start: a 9:30–10:30 child in a
                    // group starting 9:00 gets Y2 = 30 × 0.85 = 25 and H2 = 60 × 0.85 = 51.
                    int Y2 = (int) (intervalMinute(classStartTime, startTime) * height2);// 得到Y值
                    int H2 = (int) (intervalMinute(startTime, endTime) * height2);// 得到高度值=相差的分钟数*像素

                    // col列
                    int left2 = 9 + col * mCellWidth + i * width2;
                    // A child's top adds the frame's Y, its own offset, the 15-minute padding and
                    // the half-row header.
                    int top2 = (int) (Y + Y2 + 15.0f * height2 + mCellHeight / 2);
                    Rect rect2 = new Rect(left2, top2, left2 + width2, H2 + top2);
                    classDataChild.mTouchRect = rect2;
                    classDataChild.mTimeText = timeText;
                    classDataChild.mFontText = fontText;
                    classDataChild.mBackgroundColor = color;
                    classDataChild.mComplexType = 2;// 二级view

                    mClassList.add(classDataChild);
                }
            }
        }
    }

    // 计算相差小时数 向上取整 失败返回0
    private int intervalHour(String startTime, String endTime) {
        // Example: 8:00:00 to 17:30:00 is 9.5 hours, rounded up to 10; an end at or before the
        // start gives zero or a negative count, and resetTable then builds no rows.
        int result = 0;
        Date from = null, to = null;
        DateFormat format = new SimpleDateFormat("HH:mm:ss");

        try {
            from = format.parse(startTime);//定义起始日期
            to = format.parse(endTime);//定义结束日期

            double hour = (double) (to.getTime() - from.getTime());// 得到两者的毫秒数
            hour = hour * 1.0 / (60 * 60 * 1000);// 得到小时数
            hour = (int) (Math.ceil(hour));// 向上取整 向大取结果

            result = (int) hour;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 计算分钟数
    public int intervalMinute(String startTime, String endTime) {
        // Whole minutes from start to end, truncated toward zero, or 0 when either string fails to
        // parse: 9:30:00 to 10:15:40 gives 45, and an end before the start gives a negative count.
        int result = 0;
        Date from = null, to = null;
        DateFormat format = new SimpleDateFormat("HH:mm:ss");

        try {
            from = format.parse(startTime);//定义起始日期
            to = format.parse(endTime);//定义结束日期

            double minute = (double) (to.getTime() - from.getTime());// 相差毫秒数
            minute = (int) (minute / (60 * 1000));// 得到分钟数

            result = (int) minute;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 得到具体小时数
    public int getStartHour(String startTime) {
        // Hour of day of an HH:mm:ss string: 8:00:00 and 8:45:00 both give 8; 0 when parsing
        // fails.
        int result = 0;

        Date dateStart = null;
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            dateStart = format.parse(startTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateStart);
            result = cal.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 按pattern格式化时间
    private String getFormatDate(String dateStr, String pattern)
    {
        // Reparses an HH:mm:ss string and formats it with pattern; for example 09:05:00 with HH:mm
        // gives 09:05.
        Date date = null;
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat formatAfter = new SimpleDateFormat(pattern);
        return formatAfter.format(date);
    }


    /******************************【4】 触屏响应*********************************/
    private boolean mIsHeight = false;// 是否已重置过高度

    // 判断班课老师类型 1主讲 2助教 0无关
    private int belongTeacher(int teacherID, ClassData classData) {
        // The main teacher is checked first, so a teacher listed in both places gets 1; assistant
        // ids are parsed one at a time with parseInt and must be numeric.
        if (classData.mData.teacherId == teacherID) {
            return 1;
        } else {
            if (classData.mData.assistantTeacherIds != null) {
                for (String ID : classData.mData.assistantTeacherIds) {
                    if (teacherID == Integer.parseInt(ID)) {
                        return 2;
                    }
                }
            }
            return 0;
        }
    }


    // 正常
    public ClassData touchNormal(int x, int y) {
        // Returns the first card in mClassList whose rectangle contains the point, whatever its
        // state. Group frames come before their children, so wherever a frame covers a child, the
        // frame is returned.
        if (mClassList == null) return null;
        synchronized (mClassList) {
            for (int i = 0; i < mClassList.size(); i++) {
                ClassData classData = mClassList.get(i);

                if (classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                    return classData;
                }
            }
        }
        return null;
    }

    // 移动
    public ClassData touchMove(int x, int y) {
        // Hit-tests lone cards with mMoveStatus 1 and all group frames; child cards are never
        // returned, so a touch inside a group yields its frame.
        if (mClassList == null) return null;
        synchronized (mClassList) {
            for (int i = 0; i < mClassList.size(); i++) {
                ClassData classData = mClassList.get(i);
                if (classData.mComplexType == 0) {
                    if (classData.mMoveStatus == 1 && classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                } else if (classData.mComplexType == 1) {
                    if (classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                }
            }
        }
        return null;
    }

    // 替换
    public ClassData touchChange(int x, int y) {
        // Lone cards match in any non-zero swap state; group frames match whatever their state.
        if (mClassList == null) return null;
        synchronized (mClassList) {
            for (int i = 0; i < mClassList.size(); i++) {
                ClassData classData = mClassList.get(i);

                if (classData.mComplexType == 0) {
                    if (classData.mChangeStatus != 0 && classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                } else if (classData.mComplexType == 1) {
                    if (classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                }

            }
        }
        return null;
    }

    // 删除
    public ClassData touchDelete(int x, int y) {
        // Lone cards match only when mIsDelete is set; group frames match whatever their state.
        if (mClassList == null) return null;
        synchronized (mClassList) {
            for (int i = 0; i < mClassList.size(); i++) {
                ClassData classData = mClassList.get(i);

                if (classData.mComplexType == 0) {
                    if (classData.mIsDelete && classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                } else if (classData.mComplexType == 1) {
                    if (classData.mTouchRect != null && classData.mTouchRect.contains(x, y)) {
                        return classData;
                    }
                }

            }
        }
        return null;
    }


    // 虚线框
    public DashedBox touch_box(int x, int y) {
        //loop dashRectBox list
        for (int i = 0; i < mDashedBoxList.size(); i++) {
            // Returns the first dashed box containing the point, or null; unlike the card tests it
            // takes no lock.
            DashedBox dashedBox = mDashedBoxList.get(i);

            if (dashedBox.mToucheRect.contains(x, y)) {
                return dashedBox;
            }
        }

        return null;
    }

}
