/*
 * Runs the teacher clock-in screen. It loads the school's position, sign range and work time, then
 * today's clock-in record, and records a start or end time only when the teacher is inside the
 * school's range. Loading is a chain driven by onStringFinishLoading. The school request is sent
 * from onCreate, and its parser sends the clock-in list request. A successful clock-in add sends
 * the list request again, which refreshes the labels and mRealWorkStartTime. The current position
 * comes from a CheckingMapLocation, which is handed each lifecycle step and permission result.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.checking.controller.record.CheckingRecordActivity;

public class CheckingActivity extends MyAppCompatActivity implements View.OnClickListener {

    /**
     * Owns the map view and the location client. It must receive onCreate, onResume, onPause and
     * onDestroy from this activity, and its position is read at the moment a clock button is
     * tapped.
     */
    private CheckingMapLocation mMap;

    private ProgressDialog mProgressDialog;

    /**
     * Three separate request objects let onStringFinishLoading tell which call a response belongs
     * to, by comparing instances.
     */
    private MyHttpRequest mHttpRequestSchool;
    private MyHttpRequest mHttpRequestClockinList;
    private MyHttpRequest mHttpRequestClockinAdd;

    private TextView mTextViewWorkStartTime;
    private TextView mTextViewWorkEndTime;

    private Button mButtonInKey;
    private Button mButtonOutKey;

    /**
     * Null until the school response arrives; navigationBarRight refuses to open the record screen
     * while it is null.
     */
    private String mWorkTime = null;

    /**
     * Today's recorded start and end times from the clock-in list, null when none. A non-null
     * start time blocks a second clock-in and is required before clocking out.
     */
    private String mRealWorkStartTime = null;
    private String mRealWorkEndTime = null;

    /**
     * School position, filled by parserSchool. While it is null, both clock buttons stop before
     * any distance check.
     */
    private LatLng mSchoolLocation = null;

    /**
     * Allowed radius around the school in meters, set together with mSchoolLocation; it stays 0
     * until the school response is parsed.
     */
    private double mSignRange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking);

        // navigation
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("教师考勤");
        mNavigationBarRight.setImageResource(R.mipmap.record_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        // view
        mTextViewWorkStartTime = (TextView)findViewById(R.id.textView_WorkStartTime);
        mTextViewWorkEndTime = (TextView)findViewById(R.id.textView_WorkEndTime);

        mButtonInKey = (Button)findViewById(R.id.btn_in_key);
        mButtonOutKey = (Button)findViewById(R.id.btn_out_key);

        mTextViewWorkStartTime.setText("--");
        mTextViewWorkEndTime.setText("--");

        mButtonInKey.setOnClickListener(this);
        mButtonOutKey.setOnClickListener(this);

        // map
        mMap = new CheckingMapLocation();
        // Must run after setContentView, because CheckingMapLocation looks the map view up in this
        // activity's layout.
        mMap.onCreate(savedInstanceState, this);

        // http request
        mHttpRequestSchool = new MyHttpRequest(this);
        mHttpRequestClockinList = new MyHttpRequest(this);
        mHttpRequestClockinAdd = new MyHttpRequest(this);
        // Only the add call is switched to POST; httpRequestClockinAdd still appends its
        // parameters to the URL.
        mHttpRequestClockinAdd.mRequestMethod = "POST";

        // progress dialog
        mProgressDialog = GlobalCode.newProgressDialog(this);
        // Starts the load chain; the dialog stays up until onStringFinishLoading or
        // onStringFailWithError hides it.
        httpRequestSchool(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, GlobalCode.schoolID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        GlobalCode.print("CheckingActivity onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case a request was still pending when the screen closed.
        mProgressDialog.dismiss();
        mMap.onDestroy();
        GlobalCode.print("~ CheckingActivity onDestroy");
    }

    @Override
    public void navigationBarRight() {
        // The record screen receives the school's work time, so it can open only after
        // parserSchool has read a non-empty result.
        if (mWorkTime != null) {
            Intent intent = new Intent(this, CheckingRecordActivity.class);
            intent.putExtra("WorkTime", mWorkTime);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        } else {
            GlobalCode.alert(this, "提示", "未能确认校区");
        }
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        // REORDER_TO_FRONT brings an already running TabbarActivity forward instead of stacking a
        // new one, and finish removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean result = false;
        // Only the first grant result is checked. A request covering several permissions counts as
        // granted when its first entry is granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }

        mMap.permissionsResult(requestCode, result);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mButtonInKey)) {
            clickStartWorkTime();

        } else if (v.equals(mButtonOutKey)) {
            clickEndWorkTime();
        }
    }

    private void clickStartWorkTime() {
        // Null until the first successful location fix, and reset to null after a failed one.
        LatLng curLatLng = mMap.getCurrentLatLng();

        if (curLatLng != null) {
            if (mSchoolLocation != null) {
                // The checks run in order: known position, known school, no clock-in yet today,
                // then distance. Each failure shows its own alert.
                if (mRealWorkStartTime == null) {
                    // Straight-line distance in meters between the two points.
                    double distance = AMapUtils.calculateLineDistance(curLatLng, mSchoolLocation);

                    // Example: with a 300 m sign range, a distance of 350.456 m fails and the
                    // alert reports 50.46 m still to go. A distance of 299 m passes to the
                    // confirmation dialog.
                    if (distance <= mSignRange) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage("确定记录为上班时间？");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Uses curLatLng as captured when the button was tapped, not a
                                // fresh fix taken when the dialog is confirmed.
                                httpRequestClockinAdd(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, curLatLng);
                                mProgressDialog.setMessage("加载中...");
                                mProgressDialog.show();
                            }
                        });
                        alertDialog.setNegativeButton("取消", null);
                        alertDialog.create().show();

                    } else {
                        GlobalCode.alert(this, "提示", String.format("距离目的地还有%.2f米", distance - mSignRange));
                    }

                } else {
                    GlobalCode.alert(this, "提示", "已打过卡");
                }

            } else {
                GlobalCode.alert(this, "提示", "未能确认校区位置");
            }

        } else {
            GlobalCode.alert(this, "提示", "未能确认您的当前位置");
        }
    }

    private void clickEndWorkTime() {
        LatLng curLatLng = mMap.getCurrentLatLng();

        if (curLatLng != null) {
            if (mSchoolLocation != null) {
                // Clocking out only requires an existing start time; the end time is not checked
                // here.
                if (mRealWorkStartTime != null) {
                    double distance = AMapUtils.calculateLineDistance(curLatLng, mSchoolLocation);
                    if (distance <= mSignRange) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage("确定记录为下班时间？");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Sends the same add request as clocking in; no parameter marks it
                                // as an end time.
                                httpRequestClockinAdd(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, curLatLng);
                                mProgressDialog.setMessage("加载中...");
                                mProgressDialog.show();
                            }
                        });
                        alertDialog.setNegativeButton("取消", null);
                        alertDialog.create().show();

                    } else {
                        GlobalCode.alert(this, "提示", String.format("距离目的地还有%.2f米", distance - mSignRange));
                    }

                } else {
                    GlobalCode.alert(this, "提示", "上班未打卡");
                }

            } else {
                GlobalCode.alert(this, "提示", "未能确认校区位置");
            }

        } else {
            GlobalCode.alert(this, "提示", "未能确认您的当前位置，请确认是否已开启定位！");
        }
    }

    /**
     * Builds a GET query string from the token, teacher id and school id; parserSchool handles the
     * response.
     */
    private void httpRequestSchool(String username, String token, String teacherId, String schoolId) {
        List<MyHttpParameters> paramList = new ArrayList<>();
        paramList.add(new MyHttpParameters("token", token));
        paramList.add(new MyHttpParameters("teacherId", teacherId));
        paramList.add(new MyHttpParameters("id", schoolId));

        String httpUrl = "https://api.app-server.example/app/teacher/companyschool/ajax/get?";
        httpUrl += MyHttpParameters.parameterstoString(paramList);
        mHttpRequestSchool.requestString(httpUrl);
    }

    private void httpRequestClockinList(String username, String token, String teacherId) {
        // Today is formatted as yyyy-MM-dd in the device's default time zone and sent as both
        // start and end, so the list covers only the current local day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String today = dateFormat.format(new Date());

        List<MyHttpParameters> paramList = new ArrayList<>();
        paramList.add(new MyHttpParameters("token", token));
        paramList.add(new MyHttpParameters("teacherId", teacherId));
        paramList.add(new MyHttpParameters("startTime", today));
        paramList.add(new MyHttpParameters("endTime", today));

        String httpUrl = "https://api.app-server.example/app/teacher/teacherclockinlog/ajax/list?";
        httpUrl += MyHttpParameters.parameterstoString(paramList);
        mHttpRequestClockinList.requestString(httpUrl);
    }

    private void httpRequestClockinAdd(String username, String token, String teacherId, LatLng curLatLng) {
        // The timestamp is set 8000 ms before the current time. The same value goes into both the
        // signature and the timestamp parameter, so the two always agree.
        long timeStamp = System.currentTimeMillis() - 8000;
        double longitude = curLatLng.longitude;
        double latitude = curLatLng.latitude;

        // signature source: coordinates, teacher id, timestamp and salt
        String signSource = "" + longitude + latitude + teacherId + String.valueOf(timeStamp) + "YOUR_SIGN_SALT";

        List<MyHttpParameters> paramList = new ArrayList<>();
        paramList.add(new MyHttpParameters("token", token));
        paramList.add(new MyHttpParameters("teacherId", teacherId));
        // The MD5 digest of signSource from GlobalCode.md5 is sent as the sign parameter.
        paramList.add(new MyHttpParameters("sign", "" + GlobalCode.md5(signSource)));
        paramList.add(new MyHttpParameters("longitude", "" + longitude));
        paramList.add(new MyHttpParameters("latitude", "" + latitude));
        paramList.add(new MyHttpParameters("timestamp", String.valueOf(timeStamp)));

        String httpUrl = "https://api.app-server.example/app/teacher/teacherclockinlog/ajax/add?";
        httpUrl += MyHttpParameters.parameterstoString(paramList);
        mHttpRequestClockinAdd.requestString(httpUrl);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String data) {
        // The dialog is hidden before dispatch; each parser that starts a follow-up request shows
        // it again.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (httpRequest.equals(mHttpRequestSchool)) {
            parserSchool(data);

        } else if (httpRequest.equals(mHttpRequestClockinList)) {
            parserClockinList(data);

        } else if (httpRequest.equals(mHttpRequestClockinAdd)) {
            parserClockinAdd(data);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure only the dialog is closed and the chain stops. After a failed school request,
        // no clock-in list is loaded and the buttons keep reporting an unknown school.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserSchool(String data) {
        GlobalCode.print(data);

        try {
            // Proceeds only when mJsonParser.error returns an object; a null result ends the chain
            // without the follow-up request.
            JSONObject json = mJsonParser.error(data);

            if (json != null) {
                JSONArray jsonDataArray = json.getJSONArray("data");
                String schoolName = null;
                String schoolAddress = null;

                // Only the first entry of the data array is read. With an empty array, the school
                // fields keep their previous values and the name and address stay null.
                if (jsonDataArray.length() > 0) {
                    JSONObject jsonObject = jsonDataArray.getJSONObject(0);

                    mWorkTime = jsonObject.getString("workTime");

                    double lng = jsonObject.getDouble("longitude");
                    double lat = jsonObject.getDouble("latitude");
                    // The response gives longitude and latitude separately, and LatLng takes
                    // latitude first.
                    mSchoolLocation = new LatLng(lat, lng);

                    mSignRange = jsonObject.getDouble("signRange");

                    schoolName = jsonObject.getString("name");
                    schoolAddress = jsonObject.getString("address");
                }

                // Draws the range circle and marker only when a school position is known, from
                // this response or an earlier one.
                if (mSchoolLocation != null) {
                    mMap.setMarker(mSchoolLocation, mSignRange, schoolName, schoolAddress);
                }

                // The clock-in list is requested even when the data array was empty.
                httpRequestClockinList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserClockinList(String data) {
        GlobalCode.print(data);

        try {
            JSONObject json = mJsonParser.error(data);

            if (json != null) {
                JSONArray jsonDataArray = json.getJSONArray("data");

                // Expects the shape data[0].total with records in data[0].data, and reads only the
                // first record. Nothing changes when total is 0 or either array is empty.
                if (jsonDataArray.length() > 0) {
                    JSONObject jsonObject = jsonDataArray.getJSONObject(0);
                    int total = jsonObject.getInt("total");

                    if (total > 0) {
                        JSONArray jsonDataArray2 = jsonObject.getJSONArray("data");

                        if (jsonDataArray2.length() > 0) {
                            JSONObject jsonObject2 = jsonDataArray2.getJSONObject(0);

                            // Both fields are overwritten, with null passed as the default. The
                            // labels below change only for non-null values, so a label can keep an
                            // earlier time.
                            mRealWorkStartTime = GlobalCode.jsonGetString(jsonObject2, "realWorkStartTime", null);
                            mRealWorkEndTime = GlobalCode.jsonGetString(jsonObject2, "realWorkEndTime", null);

                            if (mRealWorkStartTime != null) {
                                // Reformatted through GlobalCode.formatDate with the HH:mm:ss and
                                // HH:mm patterns before display.
                                final String startTime = GlobalCode.formatDate(mRealWorkStartTime, "HH:mm:ss", "HH:mm");
                                mTextViewWorkStartTime.setText(startTime);
                            }

                            if (mRealWorkEndTime != null) {
                                final String endTime = GlobalCode.formatDate(mRealWorkEndTime, "HH:mm:ss", "HH:mm");
                                mTextViewWorkEndTime.setText(endTime);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserClockinAdd(String data) {
        GlobalCode.print(data);

        try {
            JSONObject json = mJsonParser.error(data);

            if (json != null) {
                // A successful add reloads today's list, so mRealWorkStartTime and the labels come
                // from the server's record rather than from the tap.
                httpRequestClockinList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
