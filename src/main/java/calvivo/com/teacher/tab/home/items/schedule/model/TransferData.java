/*
 * Parses one course entry from a map of string values. The constructor flag picks one of two
 * parsers. The regular-course path reads most fields, splits the assistant id text and derives a
 * percentage. The trial-class path reads a smaller set and computes the weekday from startTime.
 * Private getters turn absent keys into defaults and parse numbers, booleans and JSON array text,
 * and isEqualToData compares entries by trial flag and id.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排课对象
 */
public class TransferData implements Serializable {
	public int id;
	public int subjectId;
	public String subjectName;
	public int subjectLevelId;
	public String subjectLevelName;
	public int classId;
	public String className;
	public int classRoomId;
	public String classRoomName;
	public int teacherId;
	public String teacherName;
	public int studentId;
	public String studentName;
	public int validWeek;
	public int weekPeriod;
	public int weekDay;
	public String startTime;
	public String endTime;
	public String classStartTime; // 开始日期+周+开始时间
	public String classEndTime; // 结束日期+周+结束时间
	public int substituteTeacher; // 是否替课 0-否，1-是
	public int classType; // 班级属性 0 1级别课程 , 1 2级别课程, 2公开课
	public int badge; // 课程专注度 值为0~3 0爱答不理 1戳一戳，才能移动 2可挑战 3大神级，不能学习
	public List classTimeScheduleTmp; // 该值用于已上课的课程，表示此课程的状态，即是不是迟到，提前下课之类的 [状态名称, 状态id]
	public List consultList; // 试听课所在时间段，已有的试听课情况
	public int studentClassId; // 学员班级id
	public String studentClassLeftCount; // 学员科目班级剩余课时
	public String classLeftLessonCount; // 班级剩余课时
	public int clockInCount; // 已打卡数
	public int clockUseLessonCount;
	public int offWorkPercent; // 下班率
	public String studentOffworkStatus; // 当前考勤状态 null 未签到 Done 已下班 Leave 请假 Kick 踢出 Working 未下班 late Late
	public List<String> assistantTeacherIds; // 助课老师
	public String missReAddClassTimeScheduleId; // 补课记录，有即说明以补课,用于老师界面日程跳过已补课的情况
	public String missReAddStartTime; // 补课的原课起止时间
	public String missReAddEndTime;
	public int classTag;
	public String clockInType;
	public int clockInLogId;
	public String clockInLogRemark;
	
	public boolean isListenTest = false; // 是否为试听课
	
	/**
	 * 构造函数。
	 * @param param 参数
	 * @param isListenTest true-试听课，false-普通课
	 */
	public TransferData(Map<String, String> param, boolean isListenTest) {
		// The argument only selects the parser. Each parser then sets the isListenTest field from
		// the map's own entry, defaulting to false, so that field need not match the argument.
		if(isListenTest == false) {
			parserCourse(param);
		} else {
			parserListenTest(param);
		}
	}
	
	/**
	 * Each key is looked up on its own, so the map's order does not matter and missing keys take
	 * the listed defaults.
	 */
	private void parserCourse(Map<String, String> param) {
		id = getInt(param, "id", 0);
		substituteTeacher = getInt(param, "substituteTeacher", 0);
		subjectId = getInt(param, "subjectId", 0);
		subjectName = getString(param, "subjectName", null);
		subjectLevelId = getInt(param, "subjectLevelId", 0);
		subjectLevelName = getString(param, "subjectLevelName", null);
		classId = getInt(param, "classId", 0);
		className = getString(param, "className", null);
		// A missing room id becomes -1 instead of 0, here and in the trial parser alike.
		classRoomId = getInt(param, "classRoomId", -1);
		classRoomName = getString(param, "classRoomName", null);
		classStartTime = getString(param, "classStartTime", null);
		classEndTime = getString(param, "classEndTime", null);
		teacherId = getInt(param, "teacherId", 0);
		teacherName = getString(param, "teacherName", null);
		studentId = getInt(param, "studentId", 0);
		studentName = getString(param, "studentName", null);
		studentPhone = getString(param, "studentPhone", null);
		validWeek = getInt(param, "validWeek", 0); // ValidWeek周期:1——单周，2——双周，3——每周，4——单次
		weekPeriod = getInt(param, "weekPeriod", 0); // 1、周一；2、周二；3、周三；4、周四；5、周五；6、周六；7、周日,部分接口没用到
		studentClassId = getInt(param, "studentClassId", 0);
		weekDay = getInt(param, "weekDay", 0);
		startTime = getString(param, "startTime", null);
		endTime = getString(param, "endTime", null);
		classType = getInt(param, "classType", 0); // 0 1级别课程 , 1 2级别课程, 2公开课
		clockInCount = getInt(param, "clockInCount", 0);
		clockUseLessonCount = getInt(param, "clockUseLessonCount", 0);
		badge = getInt(param, "badge", 0);  // 课程专注度 值为0~3 0爱答不理 1戳一戳，才能移动 2可挑战 3大神级，不能学习
		studentOffworkStatus = getString(param, "studentOffworkStatus", null); // 当前考勤状态 null 未签到 Done 已下班 Leave 请假 Kick 踢出 Working 未下班
		classLeftLessonCount = getString(param, "classLeftLessonCount", null);
		studentClassLeftCount = getString(param, "studentClassLeftCount", null);
		// Stays null when the key is absent. When the key is present, the JSON text becomes a list
		// of string maps.
		classTimeScheduleTmp = getArray(param, "classTimeScheduleTmp", null); // 该值用于已上课的课程，表示此课程的状态，即是不是迟到，提前下课之类的
		String ids = getString(param, "assistantTeacherIds", null); // 助教老师
		assistantTeacherIds = null;
		// A missing key leaves assistantTeacherIds null, while a present key always yields a list.
		// For example, "5,8" gives the entries "5" and "8", kept as strings.
		if(ids != null) {
			assistantTeacherIds = new ArrayList();
			if(!ids.equals("")) { // ""时会解析出""
				String[] idStr = ids.split(",");
				for(int i = 0; i < idStr.length; i++) {
					assistantTeacherIds.add(idStr[i]);
				}
			}
		}
		missReAddClassTimeScheduleId = getString(param, "missReAddClassTimeScheduleId", null);
		missReAddStartTime = getString(param, "missReAddStartTime", null);
		missReAddEndTime = getString(param, "missReAddEndTime", null);
		badgeDetail = getArray(param, "badgeDetail", null); // 优雅点提醒
		classTag = getInt(param, "classTag", 0);
		clockInType = getString(param, "clockInType", null);
		clockInLogId = getInt(param, "clockInLogId", 0);
		clockInLogRemark = getString(param, "clockInLogRemark", null);
		// 计算下班率
		offWorkPercent = 0; // 下班率
		// The size check avoids dividing by zero, so the rate stays 0 when badgeDetail is missing
		// or empty. Otherwise the studentOffworkCount value is divided by the entry count, scaled
		// to a percent and truncated: 3 of 4 gives 75, and 2 of 3 gives 66.
		if(badgeDetail != null && badgeDetail.size() > 0) {
			int onLeave = getInt(param, "studentOffworkCount", 0); // 离校的学员数
			offWorkPercent = (int)(100.0*onLeave/badgeDetail.size());
		}
		isListenTest = getBoolean(param, "isListenTest", false);
	}
	
	/**
	 * Fills only subject, room, teacher, times, badge and consultList. Class, student and
	 * assistant fields keep Java defaults, such as classId 0 and assistantTeacherIds null, and
	 * badgeDetail and studentPhone stay null.
	 */
	private void parserListenTest(Map<String, String> param) {
		id = getInt(param, "id", 0);
		subjectId = getInt(param, "subjectId", 0);
		subjectName = getString(param, "subjectName", null); // 科目名称
		classRoomId = getInt(param, "classRoomId", -1); // 教室id
		classRoomName = getString(param, "classRoomName", null); // 教室名称
		teacherId = getInt(param, "teacherId", 0); // 老师id
		teacherName = getString(param, "teacherName", null); // 老师名称
		classStartTime = getString(param, "classStartTime", null); // 试听课开始时间
		classEndTime = getString(param, "classEndTime", null); // 试听课结束时间
		startTime = getString(param, "startTime", null);; // 时间段开始时间
		endTime = getString(param, "endTime", null); // 时间段结束时间
		badge = getInt(param, "badge", 0); // 课程专注度 值为0~3 0爱答不理 1戳一戳，才能移动 2可挑战 3大神级，不能学习
		consultList = getArray(param, "consultList", null); // 试听课所在时间段，已有的试听课情况
		isListenTest = getBoolean(param, "isListenTest", false);
		// 计算weekDay
		weekDay = getWeekDay(startTime);
	}
	
	/**
	 * Absent keys give the default. Present text goes to Integer.parseInt, so non-numeric text
	 * throws NumberFormatException out of the constructor.
	 */
	private int getInt(Map<String, String> param, String name, int defaultValue) {
		String value = param.get(name);
		if(param.get(name) != null) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;
		}
	}
	
	private String getString(Map<String, String> param, String name, String defaultValue) {
		String value = param.get(name);
		if(param.get(name) != null) {
			return value;
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case. Any other present text
	 * gives false, not the default.
	 */
	private boolean getBoolean(Map<String, String> param, String name, boolean defaultValue) {
		String value = param.get(name);
		if(param.get(name) != null) {
			return Boolean.parseBoolean(value);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * A present value must be JSON array text whose elements are objects, and each object becomes
	 * a HashMap from key to string value. The list is created before parsing, so a failure partway
	 * prints the trace and returns the entries read so far. A malformed value therefore gives a
	 * partial or empty list, never the default.
	 */
	private List getArray(Map<String, String> param, String name, List defaultValue) {
		List array = null;
		
		if(param.get(name) != null) {
			String parase = param.get(name);
			array = new ArrayList();
			try {
				JSONArray badgeDetailJson = new JSONArray(parase);
				for(int i = 0; i < badgeDetailJson.length(); i++) {
					JSONObject obj = badgeDetailJson.getJSONObject(i);
					Map array_item = new HashMap();
					Iterator<String> keys = obj.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						String value = obj.getString(key);
						array_item.put(key, value);
					}

					array.add(array_item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			array = defaultValue;
		}
		
		return array;
	}
	
	// 计算周几·
	private int getWeekDay(String startTime) {
		// Expects text in the year-month-day hour:minute:second pattern. When parsing fails, the
		// trace is printed and date stays null.
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=null;
		try {
			date=df.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		// Calendar numbers Sunday 1 through Saturday 7. Subtracting one makes Monday 1 through
		// Saturday 6 and Sunday 0, and the next line maps Sunday to 7, so the result runs from
		// Monday 1 to Sunday 7.
		int weekDay = ca.get(Calendar.DAY_OF_WEEK) - 1; // 1~7
		if(weekDay == 0) weekDay = 7;
		return weekDay;
	}
	
	/**
	 * Only the trial flag and the id are compared, so two copies of one entry with different names
	 * or times still count as equal.
	 */
	public boolean isEqualToData(TransferData data) {
		if(isListenTest != data.isListenTest ||
				id != data.id) { // 试听课是id为负值，id相同则是相同对象
			return false;
		}
		
		return true;
	}
	
	/**
	 * Declared after the methods, but only parserCourse fills these two fields, and the trial
	 * parser leaves them null.
	 */
	public List badgeDetail; // 优雅点提醒
	public String studentPhone; // 学员电话 
}
