/*
 * Base activity that puts a custom bar with left and right buttons and a title in place of the
 * action bar title, hides the soft keyboard on touch, and polls a server for push messages.
 * onCreate builds the bar, a JSON parser, a Handler that passes each message to
 * pushMessageReceiver, and the push request object. onStart hands that Handler to MyApplication,
 * and onDestroy cancels the request and drops queued messages. httpRequestPush sends the poll, and
 * its reply comes back through onStringFinishLoading into parserPush. parserPush stores new
 * messages through MySQL, counts unread ones per teacher and school, merges those counts into the
 * stored badges and then calls showBadge. Subclasses fill in the empty hooks such as goBack,
 * navigationBarRight, pushMessageReceiver and showBadge.
 */
package code.common.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import code.common.controller.httprequest.MyHttpCallback;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.MySQL;
import code.common.other.GlobalCode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;

public class MyAppCompatActivity extends AppCompatActivity implements MyHttpCallback {

    /**
     * Views taken from the custom bar layout in onCreate; both buttons start invisible, so a
     * subclass must show the ones it uses.
     */
    public ImageButton mNavigationBarLeft;
    public ImageButton mNavigationBarRight;
    public TextView mNavigationBarTitle;

    /**
     * When false, hideKeyboard does nothing, so touches outside input fields leave the keyboard
     * open.
     */
    public boolean mEnableHideKeyboard = true;

    /**
     * Created in onCreate and freed in onDestroy, so it must not be used after the activity is
     * destroyed.
     */
    public MyJsonParser mJsonParser;

    /**
     * Used only for the push poll; onStringFinishLoading compares the finished request against
     * this object to tell push replies from other requests.
     */
    private MyHttpRequest mHttpRequestPush;

    /**
     * Set in onCreate to a Handler that passes every message to pushMessageReceiver; onStart gives
     * it to the application.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // navigation bar
        setNavigationBarColor(Color.argb(0xff, 0x7e, 0xe4, 0xb6));
        // Showing only the custom view hides the default title, so the title must be set through
        // mNavigationBarTitle.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom);
        mNavigationBarLeft = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.leftItem);
        mNavigationBarRight = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.rightItem);
        mNavigationBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleItem);
        mNavigationBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationBarLeft();
            }
        });
        mNavigationBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationBarRight();
            }
        });
        mNavigationBarLeft.setVisibility(View.INVISIBLE);
        mNavigationBarRight.setVisibility(View.INVISIBLE);

        mJsonParser = new MyJsonParser(MyAppCompatActivity.this);

        // A Handler made with no Looper argument uses the Looper of the creating thread, which in
        // onCreate is the main thread, so pushMessageReceiver runs on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                pushMessageReceiver(message);
            }
        };
        mHttpRequestPush = new MyHttpRequest(MyAppCompatActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the poll and removing queued messages keeps callbacks from reaching this
        // activity after it is destroyed.
        mHttpRequestPush.requestCancel();
        mHandler.removeCallbacksAndMessages(null);
        mJsonParser.free();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every start overwrites the handler held by the application, so it always holds the
        // handler of the activity that started last.
        MyApplication application = (MyApplication) getApplication();
        application.setHandler(mHandler);
    }

    public void setNavigationBarColor(int color) {
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setNavigationBarDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(MyAppCompatActivity.this, resId);
        getSupportActionBar().setBackgroundDrawable(drawable);
    }

    public void navigationBarLeft() {
        goBack();
    }

    public void navigationBarRight() {

    }

    public void goBack() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and passed to goBack; because the base goBack is empty, back
        // does nothing unless a subclass overrides it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Plays the in-from-left and out-to-right animation when an existing instance is brought
        // back with a new intent.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view handled, so pressing on empty
        // space hides the keyboard.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                hideKeyboard();
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void hideKeyboard() {
        if (mEnableHideKeyboard) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when an input method is active and a focused view has a
            // window token; otherwise nothing is called.
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
            }
        }
    }

    public boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports any active network entry for the given context.
        if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
            return true;
        }

        return false;
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String data) {
        // Only replies to the push poll are handled here; results of other requests are ignored
        // unless a subclass overrides this method.
        if (request.equals(mHttpRequestPush)) {
            parserPush(data);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onBitmapFinishLoading(MyHttpRequest request, Bitmap bitmap) {

    }

    @Override
    public void onBitmapFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onHttpRequestSessionID(MyHttpRequest request, String sessionID) {

    }

    public void pushMessageReceiver(Message message) {
    }

    public void httpRequestPush() {
        // Polling is skipped while the flag is false; parserPush sets it back to true whenever a
        // reply arrives.
        if (!GlobalCode.isReceivePush) {
            return;
        }

        final List<MyHttpParameters> parametersArray = new ArrayList<>();
        parametersArray.add(new MyHttpParameters("token", GlobalCode.token));
        parametersArray.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));

        // When the database is open and holds messages, the newest stored createTime is sent
        // URL-encoded, so the server can reply with only later messages.
        if (MySQL.mSQLiteDatabase != null) {
            String createTime = MySQL.findPushMessageMaxCreateTime();
            if (createTime != null) {
                parametersArray.add(new MyHttpParameters("createTime", URLEncoder.encode(createTime)));
            }
        }

        String value = MyHttpParameters.parameterstoString(parametersArray);
        String url = "https://web.teacher-app.example/app/teacher/apppushmessage/ajax/list?" + value;
        mHttpRequestPush.requestString(url);
    }

    public void parserPush(String data) {
        // The flag is set before parsing, so even a reply that fails to parse allows the next
        // poll.
        GlobalCode.isReceivePush = true;

        try {
            JSONObject jsonObject = new JSONObject(data);
            int error = jsonObject.getInt("error");
            if (error == 0) {
                List<Map<String, String>> messageList = new ArrayList<>();
                // Messages are read from the first inner array of "data", so "data" must be an
                // array whose first element is the message array.
                JSONArray jsonArray = jsonObject.getJSONArray("data").getJSONArray(0);
                for (int i=0; i<jsonArray.length(); ++i) {
                    final JSONObject object = jsonArray.getJSONObject(i);
                    Map<String, String> jsonMap = new HashMap<>();

                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Every field is copied as a string with a null default, and the numeric
                        // fields are parsed from those strings below.
                        String value = GlobalCode.jsonGetString(object, key, null);
                        jsonMap.put(key, value);
                    }

                    messageList.add(jsonMap);
                }

                List<Map<String, String>> distinctMessageList = new ArrayList<>();
                int commentCount = 0;
                int approvalCount = 0;
                for (Map<String, String> message: messageList) {
                    String id = message.get("id");
                    // A missing or non-numeric field throws NumberFormatException here, which the
                    // JSONException catch below does not handle.
                    int companyId = Integer.parseInt(message.get("companyId"));
                    int schoolId = Integer.parseInt(message.get("schoolId"));
                    long targetId = Long.parseLong(message.get("targetId"));
                    String title = message.get("title");
                    String body = message.get("message");
                    String createTime = message.get("createTime");
                    int isShow = Integer.parseInt(message.get("isShow"));
                    int type = Integer.parseInt(message.get("type"));
                    int hasRead = 0;
                    String updateTime = null;
                    // A message with isShow 0 is stored as already read, stamped with the current
                    // local time in "yyyy-MM-dd HH:mm:ss" form.
                    if (isShow == 0) {
                        hasRead = 1;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getDefault());
                        updateTime = sdf.format(new Date());
                    }

                    if (MySQL.mSQLiteDatabase != null) {
                        boolean isExisted = MySQL.isPushMessageExisted(id, targetId);
                        // Only messages whose id and targetId are not yet stored are counted and
                        // inserted, so repeated polls that return the same message do not count it
                        // twice.
                        if (!isExisted) {
                            // commentCount and approvalCount count new type 0 and type 3 messages
                            // for the logged-in teacher and school; they are used only to decide
                            // whether to refresh the messages tab.
                            if (GlobalCode.teacherID.equals(String.valueOf(targetId)) && GlobalCode.schoolID.equals(String.valueOf(schoolId))) {
                                if (type == 0) {
                                    ++commentCount;
                                } else if (type == 3) {
                                    ++approvalCount;
                                }
                            }

                            MySQL.insertPushMessage(id, companyId, schoolId, targetId, title, body, createTime, isShow, type, 0, hasRead, updateTime);

                            // New messages with isShow 0 are grouped by targetId and schoolId; the
                            // first one in a group creates an entry and later ones add 1 to its
                            // counter. For example, two type 1 messages and one type 3 message for
                            // the same teacher and school give homework 2 and approval 1, while
                            // types other than 1, 2 and 3 add nothing and "leave" stays 0.
                            if (isShow == 0) {
                                boolean isInsert = true;
                                for (Map<String, String> badge: distinctMessageList) {
                                    long teacherId = Long.parseLong(badge.get("teacherId"));
                                    int distinctSchoolId = Integer.parseInt(badge.get("schoolId"));

                                    if (teacherId == targetId && distinctSchoolId == schoolId) {
                                        isInsert = false;

                                        if (type == 1) {
                                            String homeworkCount = String.valueOf(Integer.parseInt(badge.get("homework")) + 1);
                                            badge.put("homework", homeworkCount);
                                        } else if (type == 2) {
                                            String commentCount2 = String.valueOf(Integer.parseInt(badge.get("comment")) + 1);
                                            badge.put("comment", commentCount2);
                                        } else if (type == 3) {
                                            String approvalCount2 = String.valueOf(Integer.parseInt(badge.get("approval")) + 1);
                                            badge.put("approval", approvalCount2);
                                        }

                                        break;
                                    }
                                }

                                if (isInsert) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("teacherId", String.valueOf(targetId));
                                    map.put("schoolId", String.valueOf(schoolId));
                                    if (type == 1) {
                                        map.put("homework", String.valueOf(1));
                                        map.put("comment", String.valueOf(0));
                                        map.put("leave", String.valueOf(0));
                                        map.put("approval", String.valueOf(0));
                                    } else if (type == 2) {
                                        map.put("homework", String.valueOf(0));
                                        map.put("comment", String.valueOf(1));
                                        map.put("leave", String.valueOf(0));
                                        map.put("approval", String.valueOf(0));
                                    } else if (type == 3) {
                                        map.put("homework", String.valueOf(0));
                                        map.put("comment", String.valueOf(0));
                                        map.put("leave", String.valueOf(0));
                                        map.put("approval", String.valueOf(1));
                                    } else {
                                        map.put("homework", String.valueOf(0));
                                        map.put("comment", String.valueOf(0));
                                        map.put("leave", String.valueOf(0));
                                        map.put("approval", String.valueOf(0));
                                    }

                                    distinctMessageList.add(map);
                                }
                            }
                        }
                    }
                }

                // Counts are merged into the stored badges before showBadge runs, so the hook
                // reads the updated totals.
                mergeBadges(distinctMessageList);

                showBadge();

                // The messages fragment is refreshed only when this activity is a TabbarActivity,
                // at least one new comment or approval message arrived, and the tab with tag
                // "tagMsg" is showing.
                if (MyAppCompatActivity.this instanceof TabbarActivity) {
                    int total = commentCount + approvalCount;
                    if (total > 0) {
                        TabbarActivity tabbarActivity = (TabbarActivity) MyAppCompatActivity.this;
                        if (tabbarActivity.mTabHost.getCurrentTabTag().equals("tagMsg")) {
                            tabbarActivity.mMsgFragment.receiveRemoteNotification();
                        }
                    }
                }

                // Runs after the new messages and badges have been written.
                if (MySQL.mSQLiteDatabase != null) {
                    MySQL.deletePushMessage();
                    MySQL.deleteLeaveMessage();
                }
            }
        } catch (JSONException e) {
            // A JSON error is logged and the rest of the parse is skipped, so no badges are merged
            // or shown for that reply.
            GlobalCode.print(e.toString() + "");
            e.printStackTrace();
        }
    }

    /**
     * Adds each group's four counts to the stored badge with the same teacher and school, or
     * inserts a new badge when none matches. For example, a stored homework count of 3 plus 2 new
     * gives an update with 5. Nothing happens if the database is not open or findAllBadge returns
     * null. The badge list is read once before the loop; callers pass at most one entry per
     * teacher and school, which keeps that single read accurate.
     */
    public void mergeBadges(List<Map<String, String>> distinctMessageList) {
        if (MySQL.mSQLiteDatabase != null) {
            List<Map<String, String>> badgeList = MySQL.findAllBadge();
            if (badgeList != null) {
                for (Map<String, String> message: distinctMessageList) {
                    long teacherId = Long.parseLong(message.get("teacherId"));
                    int schoolId = Integer.parseInt(message.get("schoolId"));
                    int homeworkCount = Integer.parseInt(message.get("homework"));
                    int commentCount = Integer.parseInt(message.get("comment"));
                    int leaveCount = Integer.parseInt(message.get("leave"));
                    int approvalCount = Integer.parseInt(message.get("approval"));

                    boolean isInsert = true;
                    for (Map<String, String> badge: badgeList) {
                        long badgeTeacherId = Long.parseLong(badge.get("teacherId"));
                        int badgeSchoolId = Integer.parseInt(badge.get("schoolId"));

                        if (teacherId == badgeTeacherId && schoolId == badgeSchoolId) {
                            isInsert = false;

                            int homework = homeworkCount + Integer.parseInt(badge.get("homework"));
                            int comment = commentCount + Integer.parseInt(badge.get("comment"));
                            int leave = leaveCount + Integer.parseInt(badge.get("leave"));
                            int approval = approvalCount + Integer.parseInt(badge.get("approval"));

                            MySQL.updateBadge(teacherId, schoolId, homework, comment, leave, approval);
                            break;
                        }
                    }
                    if (isInsert) {
                        MySQL.insertBadge(teacherId, schoolId, homeworkCount, commentCount, leaveCount, approvalCount);
                    }
                }
            }
        }
    }

    /**
     * Empty hook that parserPush calls after the badges are merged; subclasses override it to
     * redraw badge counts.
     */
    public synchronized void showBadge() {
    }
}
