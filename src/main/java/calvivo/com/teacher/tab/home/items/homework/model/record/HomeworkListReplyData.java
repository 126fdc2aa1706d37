/*
 * One message in a homework reply thread, marked as coming from a student or a teacher, with its
 * date, text and attached images.
 */
package calvivo.com.teacher.tab.home.items.homework.model.record;

import java.util.List;

public class HomeworkListReplyData {
    public static final int kTYPE_STUDENT = 0;              //学生
    public static final int kTYPE_TEACHER = 1;              //老师

    public int mType = kTYPE_STUDENT;                       //类型    0.学生    1.老师
    public String mDate = "";                               //日期
    public String mContentText = "";                        //文字
    public List<MediaData> mImageList = null;                          //图片


    /**
     * The image list is raw-typed and assigned unchecked, so its elements are only cast to the
     * record MediaData when read back.
     */
    public HomeworkListReplyData(int type, String date, String content, List imageList) {
        mDate = date;
        mType = type;
        mContentText = content;
        mImageList = imageList;
    }
}
