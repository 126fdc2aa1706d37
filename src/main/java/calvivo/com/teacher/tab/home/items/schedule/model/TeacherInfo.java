/*
 * Builds a teacher record from a JSON object and an optional JSON array of subject-level entries.
 * Each scalar field is read through getInt or getString, which fall back to a default when the key
 * is absent or holds JSON null. Each subject-level entry is flattened into a map from key to
 * string value and collected in teacherSubjectLevel. Any JSONException raised while reading
 * propagates out of the constructor, so no partly built object is returned.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfo implements Serializable {
	public int 		id; //员工id
	public int		companyId; //公司id
	public int		schoolId; //校区id
	public String	name; //名称
	public int		sex; //性别 0 女、1-男
	public String	birthday; //生日
	public String	mobilePhone; //手机
	public String	homePhone; //住所电话
	public String	email; //邮箱
	public String	graduateSchool; //毕业学校
	public String	educationalBackground; //教育背景
	public String	idCard; //身份证
	public String	address; //家庭住址
	public String	remark; //备注
	public int		jobType; //岗位
	public int		jobStatus; //工作状态
	public String	createTime; //创建时间
	public String	hiredate; //入职时间
	public int		isDel; //是否被删除 0未删除、1已删除
	public String	delTime; //删除时间
	public String	bindAccount;
	public int		bindAccountCount;
	public List		teacherSubjectLevel; //老师科目班级关系列表
	
	/**
	 * 构造函数。
	 */
	public TeacherInfo(JSONObject teacher, JSONArray teacherSubjectLevelArr) throws JSONException {
		id 							= getInt(teacher, "id", 0);
		companyId 					= getInt(teacher, "companyId", 0);
		schoolId 					= getInt(teacher, "schoolId", 0);
		name 						= getString(teacher, "name", null);
		sex 						= getInt(teacher, "sex", 0);
		birthday 					= getString(teacher, "birthday", null);
		mobilePhone 				= getString(teacher, "mobilePhone", null);
		homePhone 					= getString(teacher, "homePhone", null);
		email 						= getString(teacher, "email", null);
		graduateSchool 				= getString(teacher, "graduateSchool", null);
		educationalBackground 		= getString(teacher, "educationalBackground", null);
		idCard 						= getString(teacher, "idCard", null);
		address 					= getString(teacher, "address", null);
		remark 						= getString(teacher, "remark", null);
		jobType 					= getInt(teacher, "jobType", 0);
		jobStatus 					= getInt(teacher, "jobStatus", 0);
		createTime 					= getString(teacher, "createTime", null);
		hiredate 					= getString(teacher, "hiredate", null);
		isDel 						= getInt(teacher, "isDel", 0);
		delTime 					= getString(teacher, "delTime", null);
		bindAccount 				= getString(teacher, "bindAccount", null);
		bindAccountCount 			= getInt(teacher, "bindAccountCount", 0);
		
		// The list is always created, so it is empty rather than null when the array is null or
		// has no elements.
		teacherSubjectLevel = new ArrayList();
		if (teacherSubjectLevelArr != null) {
			for(int p = 0; p < teacherSubjectLevelArr.length(); p++) {
				// getJSONObject throws JSONException when an element is not an object, and that
				// aborts the whole constructor.
				JSONObject subjectLevel  = teacherSubjectLevelArr.getJSONObject(p);
				
				Map map = new HashMap();
				Iterator<String> keys = subjectLevel.keys();
				
				while(keys.hasNext()) {
					String key = keys.next();
					// Each value is stored as the String that getString returns, so the map holds
					// text only, and callers parse numbers themselves.
					String value = subjectLevel.getString(key);
					
					map.put(key, value);
				}
				
				teacherSubjectLevel.add(map);
			}
		}
	}
	
	/**
	 * A missing key or a JSON null yields the default. Non-integer text makes parseInt
	 * throw NumberFormatException.
	 */
	private int getInt (JSONObject jsonobject, String key, int defaultValue) throws JSONException {
		// isNull is true both for an absent key and for an explicit JSON null, so getString only
		// runs when a real value is present. For example, "12" or 12 yields 12, and a missing
		// "sex" yields 0.
		String value = jsonobject.isNull(key) ? null : jsonobject.getString(key);
		if (value != null) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * Same lookup rule as getInt: a missing key or a JSON null yields the default.
	 */
	private String getString(JSONObject jsonobject, String key, String defaultValue) throws JSONException {
		// Unlike getInt, a present value is returned as text without any parsing.
		String value = jsonobject.isNull(key) ? null : jsonobject.getString(key);
		if (value != null) {
			return value;
		} else {
			return defaultValue;
		}
	}
}
