/*
 * Describes one row of a homework content list. The row kind decides which of the title, text,
 * receiver or media fields the row uses, and the bar type decides how much of a side bar is drawn.
 */
package calvivo.com.teacher.tab.home.items.homework.model.record;

import java.util.List;

/*
 Type
    0      //标题
    1      //内容
    2      //图片

 mBarType
    0       //无
    1       //上半
    2       //下半
    3       //完整(图片单独处理)
 */
public class HomeworkContentAdapterData {
    public static final int kTYPE_TITLE = 0;
    public static final int kTYPE_TEXT = 1;
    public static final int kTYPE_IMAGES = 2;
    public static final int kTYPE_RECEIVER_TITLE = 3;
    public static final int kTYPE_RECEIVER_STUDENT = 4;

    public int mType = kTYPE_TITLE;
    public int mBarType  = 0;
    public String mTitle = null;
    public String mContent = null;
    public HomeworkContentReceiverData mReceiver = null;
    public List<MediaData> mMediaList = null;
}
