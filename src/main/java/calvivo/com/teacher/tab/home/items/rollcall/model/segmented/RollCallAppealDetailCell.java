/*
 * Display item for an appeal detail with a title and content, optionally an icon resource id;
 * mType records which constructor built it.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.segmented;

public class RollCallAppealDetailCell {

    public String mTitle;
    public String mContent;
    public int    mIcon;
    public int  mType;

    public static final int kTYPE1 = 0;
    public static final int kTYPE2 = 1;

    /**
     * Text-only item; mIcon stays 0.
     */
    public RollCallAppealDetailCell(String title,String content){

        mTitle = title ;
        mContent = content;
        mType = kTYPE1;
    }
    public RollCallAppealDetailCell(int icon,String title,String content){

        mIcon = icon;
        mTitle = title ;
        mContent = content;
        mType = kTYPE2;
    }
}
