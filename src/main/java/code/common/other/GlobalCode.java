/*
 * Holds the signed-in teacher's session in static fields shared across the app, along with
 * stateless helpers for dialogs, unit conversion, hashing, JSON and map parsing, date handling and
 * text fitting. Login code fills the teacher, school, token and permission fields. setTeacherNull
 * and setSchoolNull clear them, and isInfoNull reports when any required one is missing.
 * saveAccount copies a subset of the fields into an Account and persists it through Account.write.
 * The permission fields are plain ints whose defaults are 1 for the first two and 0 for the rest.
 */
package code.common.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import code.common.model.Account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

import calvivo.com.teacher.R;

public class GlobalCode
{
    // 常量
    public static final int kPHONE_NUM_LENGTH=11;       // 手机号码的位数
    public static final int kCAPTCHA_LENGTH=4;          // 验证码的位数
    public static final int kCAPTCHA_JPG_LENGTH=5;      // 图片验证码的位数
    public static final int kPASSWORD_LENGTH_GREATER=8; // 密码长度最小值
    public static final int kPASSWORD_LENGTH_LESS=20;   // 密码长度最大值

    // 老师的信息
    public static String schoolID=null;
    public static String schoolName=null;
    public static String companyName=null;
    public static String schoolWorkTime=null;
    public static String teacherID=null;
    public static String teacherName=null;
    public static String teacherSex=null;
    public static String areaCode=null;
    public static String username=null;
    public static String token=null;

    // 老师学校列表
    public static List schoolArr=new ArrayList();
    /**
     * Kept separate from schoolArr and copied only by saveAccount(Context); nothing here keeps it
     * equal to schoolArr.size().
     */
    public static int schoolCount=0;

    // 老师列表页 是否显示设置中的新消息
    public static boolean isShowSchoolNew=false;         // 是否显示设置中的新消息(用来控制右上角设置图标是否要显示小红点)

    // 作业草稿
    public static String homeworkDraft=null;

    // 应用权限
    public static boolean isReceivePush=false;

    public static int teacherAppCanUpdateClassTime=1;    //教师编辑上课时间权限
    public static int teacherAppShowClockInLogPrice=1;     //老师显示仅仅显示打卡日志金额权限
    public static int teacherAppCanUpdateClockCount=0;  //教师编辑打卡日志上课节数权限
    public static int teacherAppCanTransferCrossSubject=0;  //教师跨学科调课权限
    public static int teacherAppChangeClassClockInStatus=0;  //教师修改上课日志出勤情况权限
    public static int teacherAppCanAddMissClockInLog=0;  //教师意外出勤补录权限
    public static int teacherAppCanAddStudentOffwork=0;  //教师学生请假补录权限


    // 构造函数
    public GlobalCode()
    {

    }

    // 清空老师信息
    public static void setTeacherNull()
    {
        teacherID=null;
        teacherName=null;
        teacherSex=null;
    }

    // 清空学校信息
    public static void setSchoolNull()
    {
        schoolID=null;
        schoolName=null;
    }

    // 老师信息是否为空
    public static boolean isTeacherNull()
    {
        // Any one missing field counts as missing info, and setTeacherNull clears exactly these
        // three, so this returns true right after that call.
        if(teacherID==null || teacherName==null || teacherSex==null)
            return true;

        return false;
    }

    // 学校信息是否为空
    public static boolean isSchoolNull()
    {
        // Checks exactly the two fields that setSchoolNull clears; companyName and schoolWorkTime
        // play no part.
        if(schoolID==null || schoolName==null)
            return true;

        return false;
    }

    // 老师或学校信息是否为空
    public static boolean isInfoNull()
    {
        if(isTeacherNull() || isSchoolNull())
            return true;

        return false;
    }

    // 保存数据到本地
    public static void saveAccount(Context context) {
        // teacherID is stored as accountID, while the teacher's name and sex and the school name
        // are not carried into the saved Account.
        Account account = new Account();
        account.areaCode = areaCode;
        account.username = username;
        account.token = token;
        account.accountID = teacherID;
        account.schoolID = schoolID;
        account.schoolCount = schoolCount;
        account.homeworkDraft = homeworkDraft;
        Account.write(context, account);
    }

    /**
     * Persists a fresh login without touching any static field: schoolCount is written as 0 and
     * homeworkDraft as null.
     */
    public static void saveAccount(Context context, String areaCode, String username, String token,
                                   String accountID, String schoolID) {
        Account account = new Account();
        account.areaCode = areaCode;
        account.username = username;
        account.token = token;
        account.accountID = accountID;
        account.schoolID = schoolID;
        account.schoolCount = 0;
        account.homeworkDraft = null;
        Account.write(context, account);
    }

    // 简单的提示框
    public static void alert(Activity activity,String title,String text)
    {
        // A null listener means the single button only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton("确定",null).show();
    }

    // 屏蔽Back键和Search键的进度框
    public static ProgressDialog newProgressDialog(Context context)
    {
        // setCancelable(false) already stops Back from cancelling, and the key listener below also
        // swallows Back and Search, so only code can dismiss this dialog. Clearing FLAG_DIM_BEHIND
        // leaves the screen behind it undimmed.
        final ProgressDialog p=new ProgressDialog(context,R.style.CustomProgressDialog);
        p.setCancelable(false);
        p.setCanceledOnTouchOutside(false);
        p.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        p.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
            {
                // Returning true consumes the key. Every other key returns false and gets default
                // handling.
                if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_SEARCH)
                {
                    return true;
                }

                return false;
            }
        });

        return p;
    }

    // 像素和dp转换 dp到px
    public static int dpToPx(Context context,float dp)
    {
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        final float scale=context.getResources().getDisplayMetrics().density;
        return (int)(dp*scale+0.5f);
    }

    // 像素和dp转换 px到dp
    public static int pxToDp(Context context,float px)
    {
        // Rounded the same way: 30px at density 2.0 gives 15.
        final float scale=context.getResources().getDisplayMetrics().density;
        return (int)(px/scale+0.5f);
    }

    // 像素和sp转换 px到sp
    public static int pxToSp(Context context,float px)
    {
        // scaledDensity includes the user's font-size setting, so sp conversions follow the system
        // text size.
        final float scale=context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(px/scale+0.5f);
    }

    // 像素和sp转换 sp到px
    public static int spToPx(Context context,float sp)
    {
        final float scale=context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp*scale+0.5f);
    }

    // 获取MD5字符串
    public static String md5(String text)
    {
        MessageDigest messageDigest=null;
        try
        {
            // 得到MD5摘要算法对象：
            messageDigest=MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // An empty string means the digest could not be computed.
            return "";
        }

        // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        byte[] strTemp=text.getBytes();
        byte[] digest=messageDigest.digest(strTemp);
        String result="";
        for(byte digestByte:digest)
        {
            // &0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" and not "ffffffff". A
            // one-digit value such as 0x0a gives "a" and is padded to "0a", so each of the 16
            // bytes adds exactly two characters and the result is 32 lowercase hex characters.
            String hex=Integer.toHexString(digestByte&0xFF);
            if(hex.length()==1) hex='0'+hex;
            result+=hex;
        }

        return result;
    }

    // json字符串转字符串
    public static String jsonGetString(JSONObject object,String key,String defaultValue) throws JSONException {
        // A missing key and an explicit JSON null both give the default; any other value comes
        // back as text.
        if(!object.has(key) || object.isNull(key)) return defaultValue;
        return object.getString(key);
    }

    // json字符串转int
    public static int jsonGetInt(JSONObject object,String key,int defaultValue) throws JSONException
    {
        if(!object.has(key) || object.isNull(key)) return defaultValue;
        // The value is read as text and then parsed, so both 5 and "5" give 5. Text that isn't an
        // integer throws NumberFormatException.
        return Integer.parseInt(object.getString(key));
    }

    // 字符串转集合
    public static List<Integer> stringToIntArray(String arr)
    {
        // null gives an empty list. Malformed JSON or an element that isn't an int stops the loop
        // and returns the ints read so far.
        if(arr==null) return new ArrayList<Integer>();
        List<Integer> list=new ArrayList<>();
        try
        {
            JSONArray json_data=new JSONArray(arr);
            for(int i=0;i<json_data.length();i++)
                list.add(json_data.getInt(i));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return list;
    }

    // map转字符串
    public static String mapToString(Map<String,String> data,String key,String defaultValue)
    {
        String value=data.get(key);
        // Only an absent key or a null value gives the default; an empty string is returned as is.
        if(value==null) return defaultValue;
        return value;
    }

    // map转int
    public static int mapToInt(Map<String,String> data,String key,int defaultValue)
    {
        String value=data.get(key);
        if(value==null) return defaultValue;
        // A value that isn't an integer throws NumberFormatException.
        return Integer.parseInt(value);
    }

    // map转集合
    public static List mapToArray(Map<String,String> data,String key,List defaultValue)
    {
        List temp;
        // Each array element must be a JSON object and becomes a Map of its keys to string values,
        // with JSON null kept as a null entry: [{"id":3,"n":null}] gives one map with id="3" and
        // n=null. With no value for the key, the caller's default list is returned.
        if(data.get(key)!=null)
        {
            String arr=data.get(key);
            temp=new ArrayList();
            try
            {
                JSONArray json_data=new JSONArray(arr);
                for(int i=0;i<json_data.length();i++)
                {
                    JSONObject json_=json_data.getJSONObject(i);
                    Map<String,String> _data=new HashMap<>();
                    Iterator<String> keyIt=json_.keys();
                    while(keyIt.hasNext())
                    {
                        String _key=keyIt.next();
                        if(!json_.isNull(_key)) _data.put(_key,json_.getString(_key));
                        else _data.put(_key,null);
                    }
                    temp.add(_data);
                }
            }
            catch(JSONException e)
            {
                // On a parse error the partly filled list is returned, not the default.
                e.printStackTrace();
            }
        }
        else
            temp=defaultValue;

        return temp;
    }

    // 日期格式转换 // 要做异常判断
    public static String formatDate(String date,String inType,String outType)
    {
        // Input that doesn't match inType is returned unchanged, so callers may get the original
        // text back.
        SimpleDateFormat ft1=new SimpleDateFormat(inType);
        Date d=null;
        try
        {
            d=ft1.parse(date);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return date;
        }
        SimpleDateFormat ft2=new SimpleDateFormat(outType);

        return ft2.format(d);
    }

    // 判断日期大小
    // date1早于date2时返回true 否则返回false
    public static boolean dateIsBefore(String date1, String date2, String type)
    {
        // Equal dates give false, and so does either date failing to parse.
        final DateFormat fmt=new SimpleDateFormat(type);
        Date a;
        try
        {
            a=fmt.parse(date1);
            Date b=fmt.parse(date2);
            if(a.before(b)) return true;
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    // 获取星期
    public static int getWeekDay(String date,String type)
    {
        final DateFormat fmt=new SimpleDateFormat(type);
        Date a=null;
        try
        {
            a=fmt.parse(date);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return -1;
        }

        final Calendar cal=Calendar.getInstance();
        cal.setTime(a);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result runs from 0 for
        // Sunday to 6 for Saturday. A date that doesn't parse gives -1, which no weekday matches.
        return cal.get(Calendar.DAY_OF_WEEK)-1;
    }

    // 自动调整字体大小
    public static void adjustFontSize(TextView view, String text)
    {
        // The text is measured at the view's current size. It shrinks only when the layout width
        // is a fixed positive pixel value; MATCH_PARENT (-1) and WRAP_CONTENT (-2) skip the check.
        final Paint paint = new Paint();
        paint.setTextSize(view.getTextSize());
        final float text_width = paint.measureText(text);
        final float width = view.getLayoutParams().width;
        if (width > 0 && text_width > width)
        {
            // The extra 8 px leaves a margin. For example, width 200 and text 392 px give scale
            // 200/400 = 0.5, so a 40 px size becomes 20 px.
            final float scale = width / (text_width + 8);
            final float textSize = view.getTextSize() * scale;
            // setTextSize(float) takes sp, so the pixel size is converted first, rounded to a
            // whole sp.
            view.setTextSize(pxToSp(view.getContext(), textSize));
        }

        view.setText(text);
    }

    // 控制台输出
    public static void print(String text)
    {
        // Logged at verbose level under the "Teacher" tag.
        Log.v("Teacher",text);
    }
}
