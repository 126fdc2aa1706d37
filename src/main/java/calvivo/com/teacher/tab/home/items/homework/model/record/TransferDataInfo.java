/*
 * Serializable bundle of a homework receipt's details passed between screens. One constructor
 * carries an ID with a zero score; the other carries a score.
 */
package calvivo.com.teacher.tab.home.items.homework.model.record;

import java.io.Serializable;

public class TransferDataInfo implements Serializable {
    // 数据
    public int mReceiveId;
    public String mReceiveCourse;
    public String  mReceiveText;
    public String mReceiveImages;
    public int mReceiveType;
    public String mReceiveNames;
    public int mReceiveScore;


    // 构造函数
    public TransferDataInfo(int id, String course, String text, String images, int type, String names) {
        // Score is fixed to 0 in this variant; only the other constructor supplies one.
        mReceiveId = id;
        mReceiveCourse = course;
        mReceiveText = text;
        mReceiveImages = images;
        mReceiveType = type;
        mReceiveNames = names;
        mReceiveScore = 0;
    }

    // 构造函数   评分传递
    public TransferDataInfo(String course, String text, String images, int type, String names, int score) {
        // mReceiveId is not assigned here and keeps Java's default of 0.
        mReceiveCourse = course;
        mReceiveText = text;
        mReceiveImages = images;
        mReceiveType = type;
        mReceiveNames = names;
        mReceiveScore = score;
    }
}
