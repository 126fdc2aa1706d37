/*
 * Builds the teacher's home screen. A header shows the current company and school, and a fixed
 * grid of feature cells each open an activity. A badge and an option button let the teacher switch
 * between bound schools. Switching chains two requests: the option button fetches the bound-school
 * list, and the parsed list is shown in a HomeSchoolDialog. Picking an entry rewrites the
 * GlobalCode account fields and then fetches that school's parameters, which are copied into
 * GlobalCode flags. Both replies arrive in onStringFinishLoading, which routes them by request
 * object. collectionBadge checks the local database for unread items in the other bound schools to
 * decide whether the option badge shows.
 */
package calvivo.com.teacher.tab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.MySQL;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.controller.HomeSchoolCallBack;
import calvivo.com.teacher.tab.home.controller.HomeSchoolDialog;
import calvivo.com.teacher.tab.home.items.askforleave.controller.AskForLeaveListActivity;
import calvivo.com.teacher.tab.home.items.checking.controller.map.CheckingActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.model.HomeItemCell;
import calvivo.com.teacher.tab.home.view.HomeItemAdapter;
import calvivo.com.teacher.tab.me.controller.MeSchoolActivity;

/**
 * The fragment is both the grid's click listener and the school dialog's callback. State shared by
 * the two request flows lives in the fields below and in GlobalCode.
 */
public class HomeFragment extends MyFragment implements HomeSchoolCallBack, AdapterView.OnItemClickListener {
    private TextView textView_company;
    private TextView textView_school;
    private ImageView imageView_option,imageView_new;
    private Button btn_option;
    private GridView gridView;
    private HomeItemAdapter mHomeItemAdapter;
    /**
     * Created in onActivityCreated. The btn_option listener and both request callbacks use it, so
     * they rely on that setup having run first.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Keeping two separate request objects lets onStringFinishLoading tell the school-list reply
     * from the parameter reply by the request passed in.
     */
    private MyHttpRequest mHttpRequestSchool;
    private MyHttpRequest mHttpRequestListParams;
    /**
     * Badge on the school-switch option; only setOptionBadge changes its visibility.
     */
    private ImageView mImageView_badge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        textView_company = getView().findViewById(R.id.textView_company);
        textView_school = getView().findViewById(R.id.textView_school);
        imageView_option = getView().findViewById(R.id.imageView_option);
        imageView_new = getView().findViewById(R.id.imageView_new);
        btn_option = getView().findViewById(R.id.button_option);
        gridView = getView().findViewById(R.id.gridView);
        mImageView_badge = getView().findViewById(R.id.imageView_badge);
        textView_company.setText(GlobalCode.companyName);
        textView_school.setText(GlobalCode.schoolName);

        // All three indicators start hidden. The option controls appear only when more than one
        // school is bound: a schoolCount of 2 shows them, and 1 keeps them hidden.
        imageView_new.setVisibility(View.INVISIBLE);
        btn_option.setVisibility(View.INVISIBLE);
        imageView_option.setVisibility(View.INVISIBLE);
        if (GlobalCode.schoolCount > 1) {
            btn_option.setVisibility(View.VISIBLE);
            imageView_option.setVisibility(View.VISIBLE);
        }
        if(GlobalCode.isShowSchoolNew){
            imageView_new.setVisibility(View.VISIBLE);
        }
        
        btn_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the school-list fetch. The dialog opens later, in parserSchoolList,
                // once the reply arrives.
                httpRequestSchoolList(GlobalCode.username,GlobalCode.token);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        });

        // Both requests call back into this fragment through onStringFinishLoading and
        // onStringFailWithError.
        mHttpRequestSchool = new MyHttpRequest(this);
        mHttpRequestListParams = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());
        // One dialog instance is reused for every school switch, and its selection callback is
        // onHomeSchoolClickItem.
        mHomeSchoolDialog = new HomeSchoolDialog();
        mHomeSchoolDialog.setCallBack(this);

        // Cell names are also the keys matched in onItemClick, so renaming a cell here means
        // renaming it there too, or its click starts no activity.
        List<HomeItemCell> cellList = new ArrayList<HomeItemCell>();
        cellList.add(new HomeItemCell("Schedule", 0));
        cellList.add(new HomeItemCell("RollCall", 0));
        cellList.add(new HomeItemCell("Homework", 0));
        cellList.add(new HomeItemCell("MyStudents", 0));
        cellList.add(new HomeItemCell("Checking", 0));
        cellList.add(new HomeItemCell("MyClasses", 0));
        cellList.add(new HomeItemCell("AskForLeave", 0));
        cellList.add(new HomeItemCell("About", 0));
        
        mHomeItemAdapter = new HomeItemAdapter(getContext(), cellList);
        gridView.setAdapter(mHomeItemAdapter);

        // 重置gridView的高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Height assumes two cells per row at 84dp each. With 8 cells: 8 / 2 = 4 rows, so
        // 4 * 84dp = 336dp; 7 cells would give 3.5, ceil 4. Adding or removing cells changes the
        // row count automatically.
        double height = cellList.size()*1.0/2;
        params.height = (int)Math.ceil(height) * GlobalCode.dpToPx(getContext(), 84.0F);
        gridView.setLayoutParams(params);

        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog and cancels both requests this fragment may have started.
        mProgressDialog.dismiss();
        mHttpRequestSchool.requestCancel();
        mHttpRequestListParams.requestCancel();
    }

    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the cell by grid position in the adapter's data list and dispatches on its
        // name.
        HomeItemCell cell = (HomeItemCell) mHomeItemAdapter.mData.get(position);
        if(cell.name.equals("Schedule")){
            Intent intent = null;
            intent = new Intent(getActivity(), ScheduleActivity.class);
            startActivity(intent);
        } else if(cell.name.equals("MyClasses")){
            Intent intent = null;
            intent = new Intent(getActivity(), SalarySegmentedActivity.class);
            startActivity(intent);
        } else if(cell.name.equals("Homework")){
            Intent intent = null;
            intent = new Intent(getActivity(), HomeworkSegmentedActivity.class);
            startActivity(intent);
        } else if (cell.name.equals("MyStudents")) {
            Intent intent = null;
            intent = new Intent(getActivity(), MyStudentsSegmentedActivity.class);
            startActivity(intent);
        } else if (cell.name.equals("Checking")) {
            Intent intent = null;
            intent = new Intent(getActivity(), CheckingActivity.class);
            startActivity(intent);
        } else if (cell.name.equals("AskForLeave")) {
            Intent intent = null;
            intent = new Intent(getActivity(), AskForLeaveListActivity.class);
            startActivity(intent);
        } else if (cell.name.equals("RollCall")) {
            Intent intent = null;
            intent = new Intent(getActivity(), RollCallSegmentedActivity.class);
            startActivity(intent);
        } else if (cell.name.equals("About")) {
            Intent intent = null;
            intent = new Intent(getContext(), MeSchoolActivity.class);
            startActivity(intent);
        }
        
        // Runs after every click and applies the slide-in animation to whichever activity was
        // started.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // HomeSchoolDialog
    private HomeSchoolDialog mHomeSchoolDialog;
    /**
     * Filtered list of school maps. The indexes passed to onHomeSchoolClickItem refer to entries
     * in this list.
     */
    private List mSchoolList;

    @Override
    public void onHomeSchoolClickItem(HomeSchoolDialog dialog, int index) {
        // Ignores a click that comes before any list was parsed or with an index past the end; in
        // both cases nothing changes.
        if (mSchoolList != null && index < mSchoolList.size()) {
            Map map = (Map) mSchoolList.get(index);
            // Copies the chosen entry into the global account state and saves it before requesting
            // the new school's parameters. This order matters because httpRequestListParams reads
            // teacherID and schoolID from GlobalCode.
            GlobalCode.teacherID = (String) map.get("teacherId");
            GlobalCode.teacherName = (String) map.get("teacherName");
            GlobalCode.teacherSex = (String) map.get("sex");
            GlobalCode.companyName = (String) map.get("companyName");
            GlobalCode.schoolName = (String) map.get("schoolName");
            GlobalCode.schoolID = (String) map.get("schoolId");
            GlobalCode.schoolWorkTime = (String) map.get("schoolWorkTime");
            textView_company.setText(GlobalCode.companyName);
            textView_school.setText(GlobalCode.schoolName);
            GlobalCode.saveAccount(getContext());
            mHomeSchoolDialog.dismiss();

            // 切换学校
            this.httpRequestListParams();
        }
    }

    // 请求学校信息
    public void httpRequestSchoolList(String username,String token){
        // Sends the token as a query parameter; the reply is routed to parserSchoolList.
        mHttpRequestSchool.requestString("https://web.campus-app.example/app/teacher/baseinfo/ajax/getbindteacher?token="+token);
    }
    
    // 切换学校
    private void httpRequestListParams(){
        // Builds the query from the current GlobalCode token, teacherID and schoolID, so it must
        // run after those fields are updated.
        List parames = new ArrayList();
        parames.add(new MyHttpParameters("token",GlobalCode.token));
        parames.add(new MyHttpParameters("teacherId",GlobalCode.teacherID));
        parames.add(new MyHttpParameters("schoolId",GlobalCode.schoolID));
        mHttpRequestListParams.requestString("https://web.campus-app.example/app/teacher/companyschool/ajax/listparams?" + MyHttpParameters.parameterstoString(parames));
        // The progress dialog stays up until one of the request callbacks closes it.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }
    
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // Closes the progress dialog for either request, then routes the reply by comparing the
        // request object.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if(request.equals(mHttpRequestSchool)){
            this.parserSchoolList(string);
        } else if(request.equals(mHttpRequestListParams)){
            this.parserListParams(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    // 解析学校列表
    private void parserSchoolList(String string){
        try {
            // Parsing continues only when the parser returns a non-null object for the response.
            JSONObject json = mJsonParser.error(string);
            if(null != json){
                List list = new ArrayList();
                // The bound schools come from the first element of the data array, which is itself
                // an array of objects. Each object becomes a map of its keys to string values.
                JSONArray jsonArray = json.getJSONArray("data").getJSONArray(0);
                for (int i = 0;i < jsonArray.length();i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.getString(key);
                        map.put(key, value);
                    }
                    list.add(map);
                }
                
                // 存储全部学校
                GlobalCode.schoolArr.clear();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Map objMap = (Map)it.next();
                    String teacherID = (String) objMap.get("teacherId");
                    String schoolID = (String) objMap.get("schoolId");
                    Map account = new HashMap();
                    account.put("teacherId", teacherID);
                    account.put("schoolId", schoolID);
                    GlobalCode.schoolArr.add(account);
                }

                // The dialog is given the filtered result, and the same list is kept in
                // mSchoolList so a dialog index maps back to its entry in onHomeSchoolClickItem.
                mSchoolList = mJsonParser.filterSchoolList(list, GlobalCode.teacherID, GlobalCode.schoolID);
                
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // Skips showing the dialog when a fragment with that tag is already attached, so
                // repeated replies do not stack dialogs.
                if(null == manager.findFragmentByTag("HomeSchoolDialog")){
                    mHomeSchoolDialog.setList(mSchoolList);
                    mHomeSchoolDialog.show(manager, "HomeSchoolDialog");
                }
            }
        } catch (JSONException e) {
            GlobalCode.print("" + e.toString());
            e.printStackTrace();
        }
    }

    private void parserListParams(String string){
        try {
            JSONObject json = mJsonParser.error(string);
            if(null != json){
                // Here data is a flat array of objects, and only the first object's values are
                // used as the school parameters.
                JSONArray jsonArray = json.getJSONArray("data");
                List list = new ArrayList();
                for (int i = 0;i < jsonArray.length();i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Values are read through jsonGetString with null as the fallback
                        // argument, and setSchoolParams treats null as absent.
                        String value = GlobalCode.jsonGetString(jsonObject,key,null);
                        map.put(key, value);
                    }
                    list.add(map);
                }

                if(list.size()>0){
                    Map params = (Map) list.get(0);
                    this.setSchoolParams(params);

                    Context context = getContext();
                    Toast toast = Toast.makeText(context, "切换成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    
                    // A successful switch clears the "new" marker and asks the host to refresh its
                    // badges. The cast requires this fragment to be hosted by TabbarActivity;
                    // otherwise it throws ClassCastException.
                    imageView_new.setVisibility(View.INVISIBLE);
                    
                    // Badge
                    TabbarActivity tabbar = (TabbarActivity)getActivity();
                    tabbar.showBadge();
                }
            }
        } catch (JSONException e) {
            System.out.println("JSON:"+e);
            e.printStackTrace();
        }
    }

    // 设置学校参数
    public void setSchoolParams(Map params){
        // Each flag is parsed with Integer.parseInt when present. When absent, it falls back to 1
        // for the first two flags and 0 for the rest. For example, teacherAppCanUpdateClockCount
        // of "1" sets 1, and a missing one sets 0. A non-numeric value throws
        // NumberFormatException to the caller.
        String teacherAppCanUpdateClassTime = (String)params.get("teacherAppCanUpdateClassTime");
        String teacherAppShowClockInLogPrice = (String)params.get("teacherAppShowClockInLogPrice");
        String teacherAppCanUpdateClockCount = (String)params.get("teacherAppCanUpdateClockCount");
        String teacherAppCanTransferCrossSubject = (String)params.get("teacherAppCanTransferCrossSubject");
        String teacherAppChangeClassClockInStatus = (String)params.get("teacherAppChangeClassClockInStatus");
        String teacherAppCanAddMissClockInLog = (String)params.get("teacherAppCanAddMissClockInLog");
        String teacherAppCanAddStudentOffwork = (String)params.get("teacherAppCanAddStudentOffwork");
        if(null != teacherAppCanUpdateClassTime){
            GlobalCode.teacherAppCanUpdateClassTime = Integer.parseInt(teacherAppCanUpdateClassTime);
        } else {
            GlobalCode.teacherAppCanUpdateClassTime = 1;
        }

        if(null != teacherAppShowClockInLogPrice){
            GlobalCode.teacherAppShowClockInLogPrice = Integer.parseInt(teacherAppShowClockInLogPrice);
        } else {
            GlobalCode.teacherAppShowClockInLogPrice = 1;
        }

        if(null != teacherAppCanUpdateClockCount){
            GlobalCode.teacherAppCanUpdateClockCount = Integer.parseInt(teacherAppCanUpdateClockCount);
        } else {
            GlobalCode.teacherAppCanUpdateClockCount = 0;
        }

        if(null != teacherAppCanTransferCrossSubject){
            GlobalCode.teacherAppCanTransferCrossSubject = Integer.parseInt(teacherAppCanTransferCrossSubject);
        } else {
            GlobalCode.teacherAppCanTransferCrossSubject = 0;
        }

        if(null != teacherAppChangeClassClockInStatus){
            GlobalCode.teacherAppChangeClassClockInStatus = Integer.parseInt(teacherAppChangeClassClockInStatus);
        } else {
            GlobalCode.teacherAppChangeClassClockInStatus = 0;
        }

        if(null != teacherAppCanAddMissClockInLog){
            GlobalCode.teacherAppCanAddMissClockInLog = Integer.parseInt(teacherAppCanAddMissClockInLog);
        } else {
            GlobalCode.teacherAppCanAddMissClockInLog = 0;
        }

        if(null != teacherAppCanAddStudentOffwork){
            GlobalCode.teacherAppCanAddStudentOffwork = Integer.parseInt(teacherAppCanAddStudentOffwork);
        } else {
            GlobalCode.teacherAppCanAddStudentOffwork = 0;
        }
    }

    /**
     * 取角标
     */
    public void collectionBadge(){
        // Does nothing without an open database. With no bound schools, it hides the badge.
        if(MySQL.mSQLiteDatabase == null){
            return;
        }
        
        if(GlobalCode.schoolArr == null || GlobalCode.schoolArr.size() <= 0){
            this.setOptionBadge(0);
            return;
        }

        // The loop stops at the first other school with any unread push message or a positive
        // homework, comment, leave or approval count, so count ends as either 0 or 1.
        int count = 0;
        this.setOptionBadge(0);
        Iterator it = GlobalCode.schoolArr.iterator();
        while (it.hasNext()) {
            Map objMap = (Map)it.next();
            String teacherID = (String) objMap.get("teacherId");
            String schoolID = (String) objMap.get("schoolId");

            // 当前学校除外
            if(GlobalCode.teacherID.equals(teacherID) && GlobalCode.schoolID.equals(schoolID)){
                continue;
            }

            // IDs are stored as strings and parsed here, the teacher ID as long and the school ID
            // as int, to match the database lookup parameters.
            int pushCount = MySQL.findPushMessageNoReadCount(Long.parseLong(teacherID), Integer.parseInt(schoolID));
            if(pushCount>0){
                count++;
                break;
            }

            // A school with no badge row is skipped rather than counted.
            Map mAccountBadgeMap = MySQL.findBadge(Long.parseLong(teacherID), Integer.parseInt(schoolID));
            if(null == mAccountBadgeMap){
                continue;
            }

            int homeworkCount = Integer.parseInt((String) mAccountBadgeMap.get("homework"));
            int commentCount = Integer.parseInt((String) mAccountBadgeMap.get("comment"));
            int leaveCount = Integer.parseInt((String) mAccountBadgeMap.get("leave"));
            int approvalCount = Integer.parseInt((String) mAccountBadgeMap.get("approval"));
            if(homeworkCount>0 || commentCount>0 || leaveCount>0 || approvalCount>0){
                count++;
                break;
            }
        }
        
        if(count>0){
            this.setOptionBadge(1);
        }
    }
    
    /**
     * Any positive count shows the badge. Zero or a negative count uses GONE, which also removes
     * the badge from the layout.
     */
    private void setOptionBadge(int count){
        if(count>0){
            mImageView_badge.setVisibility(View.VISIBLE);
        } else {
            mImageView_badge.setVisibility(View.GONE);
        }
    }
    
}
