/*
 * Holds one row of a content list, where cellType selects the row kind and so decides which fields
 * carry data.
 */
package calvivo.com.teacher.tab.home.items.mystudents.model.content;

public class ContentCell {
	public static final int typeName = 0;			//姓名
	public static final int typeTitle = 1;			//标题
	public static final int typeCourse1 = 2;		//科目1
	public static final int typeCourse2 = 3;		//科目2
	public static final int typePhone = 4;			//电话
	public static final int typeButton = 5;			//按钮
	
	public String name;
	
	public String title;
	public String content;
	
	public String phone;
	
	//0 name
	//1 title + content
	//2 课程
	//3 课程2
	//4 电话
	//5 按钮
	public int cellType;
	
	public ContentCell (int type) {
		cellType = type;
	}
	
	/**
	 * With typePhone the info goes into phone; with any other type it goes into name, leaving
	 * title and content null.
	 */
	public ContentCell (String info, int type) {
		cellType = type;
		if (type == typePhone) {
			phone = info;
		} else {
			name = info;
		}
	}
	
	/**
	 * title and content are set whatever type is passed.
	 */
	public ContentCell (String t, String c, int type) {
		cellType = type;
        title = t;
        content = c;
	}
}
