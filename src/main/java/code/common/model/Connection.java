/*
 * Gathers the server endpoint URLs the app calls as public static string constants, with each API
 * path appended to BaseWebUrl. Most paths end in "?" so a caller can append a query string, such
 * as the output of MyHttpParameters.parameterstoString. A few end in "phone=" and expect only the
 * value, and the two image addresses are full URLs of their own. No state or behaviour lives here,
 * only fixed strings.
 */
package code.common.model;

/**
 * Holds only constants and no instance state, so fields are read through the class name. Because
 * each value is a compile-time constant expression, Java inlines it into the classes that use it,
 * so after changing a value those classes must be recompiled too.
 */
public class Connection {

    /**
     * BaseLoginUrl and BaseWebUrl hold the same value, but every endpoint below is built from
     * BaseWebUrl, so editing BaseLoginUrl alone moves none of them. Neither base ends in a slash
     * and each path below starts with one, which gives exactly one slash at the join; adding a
     * trailing slash here would double it in every endpoint.
     */
    public final static String
            BaseLoginUrl =  "https://web.teachapp.example",
            BaseWebUrl =    "https://web.teachapp.example";

    /**
     * The ending of each constant decides how a caller completes it. kURL_LOGIN plus "a=1&b=2"
     * becomes BaseWebUrl + "/app/ajax/login?a=1&b=2". kURL_CAPTCHA and kURL_ISEXIST already end in
     * "phone=", so only the number is appended, and any further parameter needs a leading "&".
     * kURL_LOGOUT and kURL_CAPTCHA_JPG end in neither, so a caller wanting parameters must add "?"
     * itself. kURL_UPDATE_IMAGE and kURL_BROWSE_IMAGE do not use BaseWebUrl, so changing the base
     * leaves them unchanged, while kURL_GET_SIGN does follow the base.
     */
    public final static String
            kURL_CAPTCHA =                          BaseWebUrl + "/app/account/ajax/sendmsg?phone=",
            kURL_ISEXIST =                          BaseWebUrl + "/app/account/ajax/isexist?phone=",
            kURL_CAPTCHA_JPG =                      BaseWebUrl + "/captcha.jpg",

            kURL_REGISTER =                         BaseWebUrl + "/app/account/ajax/register?",
            kURL_LOGIN =                            BaseWebUrl + "/app/ajax/login?",
            kURL_AUTO_LOGIN =                       BaseWebUrl + "/app/ajax/quicklogin?",
            kURL_UPDATE_PASSWORD =                  BaseWebUrl + "/app/account/ajax/updatepassword?",
            kURL_CHANGEPASSWORD =                   BaseWebUrl + "/app/account/ajax/changepassword?",
            kURL_LOGOUT =                           BaseWebUrl + "/app/ajax/logout",

            kURL_COMPANY_SCHOOL_GET =               BaseWebUrl + "/app/teacher/companyschool/ajax/get?",
            kURL_LIST_PARAMS =                      BaseWebUrl + "/app/teacher/companyschool/ajax/listparams?",
            kURL_TEACHER_INFO =                     BaseWebUrl + "/app/teacher/ajax/get?",
            kURL_LIST_SINGLE_COURSE =               BaseWebUrl + "/app/teacher/ajax/listsinglecourse?",
            kURL_LIST_GROUP_COURSE =                BaseWebUrl + "/app/teacher/ajax/listgroupcourse?",
            kURL_LIST_SCHEDULE_SINGLE_COURSE =      BaseWebUrl + "/app/teacher/ajax/listschedulesinglecourse?",
            kURL_LIST_SCHEDULE_GROUP_COURSE =       BaseWebUrl + "/app/teacher/ajax/listschedulegroupcourse?",
            kURL_LIST_SCHEDULE_GROUP_COURSE_DETAIL = BaseWebUrl + "/app/teacher/ajax/listschedulegroupcoursedetail?",
            kURL_LIST_ALL_CLASS_STUDENT_COUNT =     BaseWebUrl + "/app/teacher/class/ajax/listallclassstudentcount?",

            kURL_LIST_ALL_STUDENT =                 BaseWebUrl + "/app/teacher/student/ajax/list?",


            kURL_LIST_STUDENT =                     BaseWebUrl + "/app/teacher/ajax/liststudent?",
            kURL_LIST_ALL_TEACHER =                 BaseWebUrl + "/app/teacher/ajax/listall?",
            kURL_SUBJECT_LIST =                     BaseWebUrl + "/app/teacher/subject/ajax/listdetail?",
            kURL_ARRIVE_LEAVE_SCHOOL_ADD =          BaseWebUrl + "/app/teacher/arriveleaveschool/ajax/add?",

            kURL_COMPANY_INFO =                     BaseWebUrl + "/app/teacher/company/ajax/get?",

            kURL_CLOCK_IN_LOG_LIST =                BaseWebUrl + "/app/teacher/teacherclockinlog/ajax/list?", // 教师打卡列表
            kURL_CLOCK_IN_LOG_ADD =                 BaseWebUrl + "/app/teacher/teacherclockinlog/ajax/add?", // 教师打卡添加
            kURL_CLOCKINLOG_DELETE =                BaseWebUrl + "/app/teacher/clockinlog/ajax/delete?", // 删除签到
            kURL_CLOCKINLOG_ADD =                   BaseWebUrl + "/app/teacher/clockinlog/ajax/add?", // 添加签到
            kURL_CLOCK_IN_LIST_MISS =               BaseWebUrl + "/app/teacher/clockinlog/ajax/listmiss?", // 签到异常

            kURL_BIND_TEACHER =                     BaseWebUrl + "/app/teacher/baseinfo/ajax/getbindteacher?",
            kURL_LIST_LISTENT_TEST =                BaseWebUrl + "/app/teacher/consult/ajax/listlistentest?", // 试听课列表
            kURL_LISTEN_TEST_STATUS =               BaseWebUrl + "/app/teacher/consult/ajax/updatelistenteststatus?", // 试听课状态更新

            kURL_LIST_CALSS_TIME_COUNT =            BaseWebUrl + "/app/teacher/clockinlog/ajax/listclasstimecount?", // 课列表
            kURL_LIST_CLASS_TIME_DETAIL =           BaseWebUrl + "/app/teacher/ajax/listclasstimedetail?", // 课详情

            kURL_CLOCKINLOG_LIST_COUNT =            BaseWebUrl + "/app/teacher/clockinlog/ajax/listcount?", // 打卡统计
            kURL_OFFWORK_LIST_COUNT =               BaseWebUrl + "/app/teacher/student/ajax/offwork/listcount?", // 请假统计列表

            kURL_PAYSLIP_LIST =                     BaseWebUrl + "/app/teacher/teacherpayslip/ajax/list?", // 工薪列表
            kURL_UPDATE_LOG =                       BaseWebUrl + "/app/teacher/updatelog/get?", // 信息修改记录
            kURL_APP_PUSH_MESSAGE =                 BaseWebUrl + "/app/teacher/apppushmessage/ajax/list?", // 推送消息

            kURL_LIST_CLASSROOM =                   BaseWebUrl + "/app/teacher/classroom/ajax/listactive?", // 教室

            kURL_HOMEWORK_LIST =                    BaseWebUrl + "/app/teacher/homework/ajax/list?", // 作业模块
            kURL_HOMEWORK_ADD =                     BaseWebUrl + "/app/teacher/homework/ajax/add?",
            kURL_HOMEWORK_REPLY_ADD =               BaseWebUrl + "/app/teacher/homework/ajax/reply?", // 作业回复
            kURL_LIST_REPLY =                       BaseWebUrl + "/app/teacher/homework/ajax/listreply?",
            kURL_SET_REPLY_READ =                   BaseWebUrl + "/app/teacher/homework/ajax/setreplyread?",

            kURL_CALSSCOMMENT_LIST =                BaseWebUrl + "/app/teacher/classcomment/ajax/list?", // 课堂评论列表
            kURL_CALSSCOMMENT_ADD =                 BaseWebUrl + "/app/teacher/classcomment/ajax/add?",

            kURL_LIST_HOLIDAY =                     BaseWebUrl + "/app/teacher/companyholiday/ajax/list?",     // 假期
            kURL_OFF_WORK_LIST =                    BaseWebUrl + "/app/teacher/ajax/offwork/list?",
            kURL_OFF_WORK_ADD =                     BaseWebUrl + "/app/teacher/ajax/offwork/add?",
            kURL_OFF_WORK_DELETE =                  BaseWebUrl + "/app/teacher/ajax/offwork/delete?",


            kURL_CLOCK_IN_LOG_UPDATE_STATUS =       BaseWebUrl + "/app/teacher/clockinlog/ajax/updatestatus?",    // 打卡状态更新
            kURL_LIST_CLOCK_IN_LOG_DISSENT =        BaseWebUrl + "/app/teacher/clockinlog/ajax/listdissent?",

            kURL_LIST_SCHEDULE =                    BaseWebUrl + "/app/teacher/classtimeschedule/ajax/list?",
            kURL_LIST_LAST_INFO =                   BaseWebUrl + "/app/teacher/classtimeschedule/ajax/listlastinfo?",
            kURL_CALSS_TIME_SCHEDULE_CHANGE =       BaseWebUrl + "/app/teacher/classtimeschedule/ajax/change?",
            kURL_ADD_SCHEDULE =                     BaseWebUrl + "/app/teacher/classtimeschedule/ajax/add?",
            kURL_UPDATE_SCHEDULE =                  BaseWebUrl + "/app/teacher/classtimeschedule/ajax/update?",
            kURL_DELETE_SCHEDULE =                  BaseWebUrl + "/app/teacher/classtimeschedule/ajax/delete?",

            kURL_GET_STUDENT_SUBJECT =              BaseWebUrl + "/app/teacher/ajax/getstudentsubject?",
            kURL_GET_STUDENT_INFO =                 BaseWebUrl + "/app/teacher/ajax/getstudentinfo?",

            kURL_STUDENT_OFFWORK_ADD =              BaseWebUrl + "/app/teacher/ajax/studentoffwork/add?", // 学生请假
            kURL_STUDENT_OFFWORK_LIST =             BaseWebUrl + "/app/teacher/ajax/studentoffwork/list?",
            kURL_STUDENT_OFFWORK_UPDATE =           BaseWebUrl + "/app/teacher/ajax/studentoffwork/update?",


            kURL_UPDATE_IMAGE =                     "https://image-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com",
            kURL_GET_SIGN =                         BaseWebUrl + "/app/teacher/image/ajax/getsign?", // 上传图片获取签名信息
            kURL_BROWSE_IMAGE =                     "https://cdn.image.teachapp.example";

}
