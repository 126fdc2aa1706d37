/*
 * Main tabbed screen with home, message and profile tabs whose content comes from fragments
 * declared in the layout. Each onStart refreshes the tab badges from the local SQLite store and
 * asks the server for the school parameter list, showing a progress dialog until either request
 * callback arrives. The first parameter map goes to HomeFragment, and then httpRequestPush is
 * called; a received push message triggers the same call. Switching tabs toggles the action bar
 * and title, and a right bar button tagged with the clear icon asks for confirmation before
 * clearing stored messages. A missing token on resume sends the user back to MainActivity.
 */
package calvivo.com.teacher.tab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import code.common.controller.MyAppCompatActivity;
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

import calvivo.com.teacher.MainActivity;
import calvivo.com.teacher.R;

public class TabbarActivity extends MyAppCompatActivity implements
		TabHost.OnTabChangeListener {

	public TabHost mTabHost;
	/**
	 * Badge container and text of the message tab indicator. addTab assigns them only for tagMsg,
	 * so showMsgBadge depends on onCreate having run first.
	 */
	public RelativeLayout mLayout_Badge_Msg;
	public TextView mTextView_Badge;

	/**
	 * Single request object for the school parameter query. Callbacks are matched against it, and
	 * onPause and onDestroy cancel it.
	 */
	private MyHttpRequest mHttpRequestListParams;
	protected ProgressDialog mProgressDialog; // 加载

	private HomeFragment mHomeFragment;
	public MsgFragment mMsgFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabbar);
		getSupportActionBar().hide();

		this.mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must come before addTab because the TabHost is found in a layout rather than
		// hosted by a TabActivity.
		this.mTabHost.setup();
		addTab(mTabHost, "tagHome", "学堂",
				ContextCompat.getDrawable(this, R.drawable.tab_icon_home),
				R.id.tabHome);
		addTab(mTabHost, "tagMsg", "消息",
				ContextCompat.getDrawable(this, R.drawable.tab_icon_message),
				R.id.tabMsg);
		addTab(mTabHost, "tagMe", "我",
				ContextCompat.getDrawable(this, R.drawable.tab_icon_mine),
				R.id.tabMe);
		this.mTabHost.setOnTabChangedListener(this);

		// Both fragments are taken from the layout by the tab content ids, so they exist before
		// onStart uses them for badges.
		this.mHomeFragment = (HomeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tabHome); // 这样获取fragment对象
		this.mMsgFragment = (MsgFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tabMsg);

		this.mHttpRequestListParams = new MyHttpRequest(this);
		this.mProgressDialog = GlobalCode.newProgressDialog(this);
		GlobalCode.print("TabbarActivity onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalCode.print("~ TabbarActivity onDestroy");
		this.mProgressDialog.dismiss();
		this.mHttpRequestListParams.requestCancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the dialog and cancelling the request here pairs with onStart, which shows the
		// dialog and sends the request again on every return to the foreground.
		this.mProgressDialog.cancel();
		this.mProgressDialog.hide();
		this.mHttpRequestListParams.requestCancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalCode.print("TabbarActivity onStart");

		this.showBadge();

		this.httpRequestListParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a token the user is sent to MainActivity in a fresh task, and finish() ends this
		// screen so back cannot return to it.
		if (GlobalCode.token == null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(intent);
			finish();
		}
	}

	// onNavbarRightClick
	@Override
	public void navigationBarRight() {
		super.navigationBarRight();
		// Acts only when the right bar button is visible and tagged as the clear icon;
		// onTabChanged hides it on every tab switch.
		if (this.mNavigationBarRight.getVisibility() == View.VISIBLE
				&& this.mNavigationBarRight.getTag()
						.equals("eliminate_icon_n")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("消息将全部清空？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("消空", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Nothing happens if the local database is not open. The ids are
							// parsed as long and int, so a non-numeric teacherID or schoolID
							// throws NumberFormatException.
							if (MySQL.mSQLiteDatabase != null) {
								MySQL.updatePushMessageDelete(
										Long.parseLong(GlobalCode.teacherID),Integer.parseInt(GlobalCode.schoolID));
								mMsgFragment.httpRequest();
							}
						}
					});
			builder.setCancelable(false);
			// With setCancelable(false) and this listener consuming back and search, only the
			// dialog's two buttons can close it.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			builder.show();
		}
	}

	// 开始动画...
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void onWindowFocusChanged(boolean hasFocus) { // 得焦
		super.onWindowFocusChanged(hasFocus);
	}

	// http请求参数查询
	public void httpRequestListParams() {
		List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
		list.add(new MyHttpParameters("token", GlobalCode.token));
		list.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
		list.add(new MyHttpParameters("schoolId", GlobalCode.schoolID));
		// Token, teacher id and school id go in the query string. The dialog is shown once the
		// request is started and is hidden by either completion callback.
		this.mHttpRequestListParams.requestString("https://web.campus.example"
				+ "/app/teacher/companyschool/ajax/listparams"
				+ "?" + MyHttpParameters.parameterstoString(list));
		this.mProgressDialog.setMessage("加载中...");
		this.mProgressDialog.show();
	}

	// http请求Complement
	@Override
	public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
		super.onStringFinishLoading(httpRequest, string);
		// Results from other requests reach only the superclass; only the parameter query is
		// parsed here.
		if (httpRequest.equals(this.mHttpRequestListParams)) { // HTTP请求参数查询
			this.mProgressDialog.cancel();
			this.mProgressDialog.hide();
			parserListParams(string);
		}
	}

	@Override
	public void onStringFailWithError(MyHttpRequest httpRequest) {
		super.onStringFailWithError(httpRequest);
		if (httpRequest.equals(mHttpRequestListParams)) {
			this.mProgressDialog.cancel();
			this.mProgressDialog.hide();
		}
	}

	// 解析参数
	private void parserListParams(String string) {
		try {
			// When mJsonParser.error gives null, nothing is updated and no push request follows.
			JSONObject jsonObject = this.mJsonParser.error(string);
			if (jsonObject != null) {

				JSONArray arrayParameters = jsonObject.getJSONArray("data");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Each data element becomes a map from its keys to the string values jsonGetString
				// returns, with null as the default.
				for (int i = 0; i < arrayParameters.length(); i++) {
					JSONObject object = arrayParameters.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> iterator = object.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = GlobalCode.jsonGetString(object, key, null);
						map.put(key, value);
					}
					list.add(map);
				}
				// Only the first map is used. An empty data array sends nothing to the home
				// fragment and skips httpRequestPush.
				if (list.size() > 0) {
					this.mHomeFragment.setSchoolParams(list.get(0));
					this.httpRequestPush();
				}
			}
		} catch (JSONException je) {
			// A missing data key or a non-object element lands here; the error is printed and the
			// home fragment keeps its previous parameters.
			System.out.println("JSON:" + je);
			je.printStackTrace();
		}
	}

	// 顶部Fragment切换
	@Override
	public void onTabChanged(String tabId) {
		getSupportActionBar().setShowHideAnimationEnabled(false);
		// The right button is hidden on every switch, so navigationBarRight does nothing until the
		// button is made visible again.
		this.mNavigationBarRight.setVisibility(View.INVISIBLE);

		switch (tabId) {
		case "tagHome":
			getSupportActionBar().hide();
			this.mNavigationBarTitle.setText("学堂");
			break;
		case "tagMsg":
			getSupportActionBar().show();
			this.mNavigationBarTitle.setText("消息分类");
			// The message tab refetches its list each time it is selected.
			this.mMsgFragment.httpRequest();
			break;
		case "tagMe":
			getSupportActionBar().hide();
			this.mNavigationBarTitle.setText("我");
			break;
		}
	}

	// 添加图标Fragment
	private void addTab(TabHost tabHost, String tag, String title, Drawable icon, int target) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		// Inflating against the tab widget with attachToRoot false gives the indicator that
		// parent's layout params without attaching it; tabHost.addTab attaches it later.
		View indicator = LayoutInflater.from(this).inflate( R.layout.tabbar_indicator,
				tabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.title)).setText(title);
		ImageView v = (ImageView) indicator.findViewById(R.id.icon);
		v.setImageDrawable(icon);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (tag.equals("tagMsg")) {
			mLayout_Badge_Msg = (RelativeLayout) indicator.findViewById(R.id.layout_badge);
			mTextView_Badge = (TextView) indicator.findViewById(R.id.badge);
		}
		tabSpec.setIndicator(indicator);
		// target is the id of a view already in the activity layout, and that view is shown as the
		// tab content.
		tabSpec.setContent(target);
		tabHost.addTab(tabSpec);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so the tabs and
			// their state stay alive.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 推送接收到消息
	public void pushMessageReceiver(Message msg) {
		super.pushMessageReceiver(msg);

		GlobalCode.isReceivePush = true;
		this.httpRequestPush();
	}

	// 百变数字
	public synchronized void showBadge() {
		super.showBadge();

		this.showMsgBadge(); // 消息栏
		this.mHomeFragment.collectionBadge(); // 首页
	}

	// 消息栏
	public void showMsgBadge() {
		if (MySQL.mSQLiteDatabase != null) { // sql
			int msg_total = MySQL.findPushMessageNoReadCount(Long.parseLong(GlobalCode.teacherID),Integer.parseInt(GlobalCode.schoolID) );
			Map<String, String> badge = MySQL.findBadge(Long.parseLong(GlobalCode.teacherID),Integer.parseInt(GlobalCode.schoolID));
			if (badge != null) {
				// approval is read as text from the badge row, and a value of zero or below is
				// ignored. For example, 3 unread messages and approval "2" show 5, while approval
				// "-1" leaves 3.
				int approval = Integer.parseInt(badge.get("approval"));
				if (approval > 0) {
					msg_total += approval;
				}
			}
			// With no pending items the badge is hidden and its text is reset to 0.
			if (msg_total > 0) {
				this.mLayout_Badge_Msg.setVisibility(View.VISIBLE);
				this.mTextView_Badge.setText(String.valueOf(msg_total));
			} else {
				this.mLayout_Badge_Msg.setVisibility(View.GONE);
				this.mTextView_Badge.setText(String.valueOf(0));
			}
		}
	}

}
