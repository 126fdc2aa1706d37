/*
 * Holds one row of a leave detail list. Each constructor fixes cellType, so the row kind follows
 * from the arguments: one string gives a creation time, two give subject and level, and four give
 * class date, week, time and status.
 */
package calvivo.com.teacher.tab.home.items.mystudents.model.content;

public class LeaveContentCell {
	public static final int typeCreateTime = 0;			//创建时间
	public static final int typeCourse = 1;			//课程
	public static final int typeTime = 2;			//课程时间
	
	public String createTime;	//创建时间
	public String subjectName;
	public String subjectLevelName;
	
	public String classDate;	//课程日期
	public String classTime;	//课程时间
	public String classWeek;	//课程星期
    public int classStatus;

	public int cellType;
	
	public LeaveContentCell(String time) {
		cellType = typeCreateTime;
		createTime = time;
	}
	
	public LeaveContentCell(String subject, String level) {
		cellType = typeCourse;
		subjectName = subject;
		subjectLevelName = level;
	}
	
	public LeaveContentCell(String data, String week, String time, int classStatus) {
		cellType = typeTime;
		// The parameter named data holds the class date.
		classDate = data;
        classWeek = week;
		classTime = time;
        this.classStatus = classStatus;
	}
}
