/*
 * Shows a teacher's lesson statistics for a date range held in two text fields as "yyyy/MM/dd",
 * and lets the user change that range with preset buttons or a date dialog. Every range change
 * starts a chain: a request with classType 1 fills the single-class counters, its parser then
 * fires a classType 0 request, and only the group parser writes all twelve labels, including the
 * sums. Both requests report back through onStringFinishLoading, which routes by comparing the
 * request object. Tapping the single block fetches a course list and opens a detail screen. The
 * other two blocks open list screens with the same range converted to "yyyy-MM-dd".
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.earn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import calvivo.com.teacher.tab.home.items.myclasses.controller.list.ClassListActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord.SingleSegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.substituterecord.SubstituteRecordActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataSingle;

/**
 * Receives view clicks and the OK or Cancel result of the shared date dialog, and HTTP results
 * through the base activity's callbacks.
 */
public class ClassEarnActivity extends MyAppCompatActivity implements View.OnClickListener, ClassEarnDialog.ClassEarnDialogCallBack
{
	/**
	 * One dialog instance serves both pickers; the fragment tag it is shown under ("StartDialog"
	 * or "EndDialog") tells onClassEarnDialogOK which field to update.
	 */
	private         ClassEarnDialog     mClassEarnDialog;
	/**
	 * The visible range bounds, stored as "yyyy/MM/dd" text; every request and intent reads the
	 * range back from these views rather than from a separate field.
	 */
	private TextView mTextViewStart,mTextViewEnd;

	/**
	 * Head counts for single, group and summed rows, split into main and assistant roles.
	 */
	private TextView labelSingleMainPeople,labelSingleAssistantPeople,labelGroupMainPeople,labelGroupAssistantPeople,labelSumMainPeople,labelSumAssistantPeople;
	/**
	 * Lesson counts laid out the same way as the head counts above.
	 */
	private TextView labelSingleMainCount,labelSingleAssistantCount,labelGroupMainCount,labelGroupAssistantCount,labelSumMainCount,labelSumAssistantCount;

	/**
	 * Three separate request objects so that onStringFinishLoading can tell which reply it
	 * received by identity.
	 */
	private MyHttpRequest mHttpRequestSingle,mHttpRequestGroup,mHttpRequestNextToSingle;
	private ProgressDialog mProgressDialog;

	/**
	 * Preset range buttons; checkButtonHighlight gives at most one of them the selected
	 * background.
	 */
	private TextView textView_today,textView_yesterday,textView_thisweek,textView_lastweek,textView_thismonth,textView_lastmonth;
	/**
	 * Tap targets for the single block, the group block and the bottom bar, each leading to a
	 * different screen.
	 */
	private RelativeLayout relativeLayoutSingle,relativeLayoutGrounp,relativeLayoutBottomBar;

	/**
	 * Single-class totals written by parserSingle and read later by parserGroup when it fills the
	 * labels.
	 */
	private int mSingleMainPeople = 0;
	private int mSingleAssistantPeople = 0;
	private int mSingleMainCount = 0;
	private int mSingleAssistantCount = 0;

	/**
	 * Group-class totals written by parserGroup; they are reset by parserSingle at the start of
	 * each chain.
	 */
	private int mGroupMainPeople = 0;
	private int mGroupAssistantPeople = 0;
	private int mGroupMainCount = 0;
	private int mGroupAssistantCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_class_earn);

		// Shows the base class's back button so the user can leave through goBack.
		mNavigationBarLeft.setVisibility(View.VISIBLE);
		mNavigationBarLeft.setClickable(true);

		mNavigationBarTitle.setText("课时统计");

		mTextViewStart = (TextView) findViewById(R.id.textView_start);
		mTextViewEnd   = (TextView) findViewById(R.id.textView_end);

		mTextViewStart.setOnClickListener(this);
		mTextViewEnd.setOnClickListener(this);

		labelSingleMainPeople = (TextView)findViewById(R.id.labelSingleMainPeople);
		labelSingleAssistantPeople = (TextView)findViewById(R.id.labelSingleAssistantPeople);
		labelGroupMainPeople = (TextView)findViewById(R.id.labelGroupMainPeople);
		labelGroupAssistantPeople = (TextView)findViewById(R.id.labelGroupAssistantPeople);
		labelSumMainPeople = (TextView)findViewById(R.id.labelSumMainPeople);
		labelSumAssistantPeople = (TextView)findViewById(R.id.labelSumAssistantPeople);

		labelSingleMainCount = (TextView)findViewById(R.id.labelSingleMainCount);
		labelSingleAssistantCount = (TextView)findViewById(R.id.labelSingleAssistantCount);
		labelGroupMainCount = (TextView)findViewById(R.id.labelGroupMainCount);
		labelGroupAssistantCount = (TextView)findViewById(R.id.labelGroupAssistantCount);
		labelSumMainCount = (TextView)findViewById(R.id.labelSumMainCount);
		labelSumAssistantCount = (TextView)findViewById(R.id.labelSumAssistantCount);

		textView_today = (TextView)findViewById(R.id.textView_today);
		textView_yesterday = (TextView)findViewById(R.id.textView_yesterday);
		textView_thisweek = (TextView)findViewById(R.id.textView_thisweek);
		textView_lastweek = (TextView)findViewById(R.id.textView_lastweek);
		textView_thismonth = (TextView)findViewById(R.id.textView_thismonth);
		textView_lastmonth = (TextView)findViewById(R.id.textView_lastmonth);

		relativeLayoutSingle = (RelativeLayout)findViewById(R.id.relativeLayoutSingle);
		relativeLayoutGrounp = (RelativeLayout)findViewById(R.id.relativeLayoutGrounp);
		relativeLayoutBottomBar = (RelativeLayout)findViewById(R.id.relativeLayout_bottom_bar);

		// Labels start at zero so the screen shows numbers before the first reply arrives.
		labelSingleMainPeople.setText("0");labelSingleAssistantPeople.setText("0");labelGroupMainPeople.setText("0");labelGroupAssistantPeople.setText("0");labelSumMainPeople.setText("0");labelSumAssistantPeople.setText("0");
		labelSingleMainCount.setText("0");labelSingleAssistantCount.setText("0");labelGroupMainCount.setText("0");labelGroupAssistantCount.setText("0");labelSumMainCount.setText("0");labelSumAssistantCount.setText("0");

		textView_today.setOnClickListener(this);
		textView_yesterday.setOnClickListener(this);
		textView_thisweek.setOnClickListener(this);
		textView_lastweek.setOnClickListener(this);
		textView_thismonth.setOnClickListener(this);
		textView_lastmonth.setOnClickListener(this);
		relativeLayoutSingle.setOnClickListener(this);
		relativeLayoutGrounp.setOnClickListener(this);
		relativeLayoutBottomBar.setOnClickListener(this);

		// Default range runs from the first day of the current month to today; for example, on the
		// 17th of a month it reads 1st to 17th.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(TimeZone.getDefault());
		mTextViewStart.setText(sdf.format(startOfCurrentMonth()));
		mTextViewEnd.setText(sdf.format(new Date()));

		// The dialog is created once and reused; its callback is this activity.
		mClassEarnDialog = new ClassEarnDialog();
		mClassEarnDialog.setCallBack(this);

		mHttpRequestSingle = new MyHttpRequest(this);
		mHttpRequestGroup = new MyHttpRequest(this);
		mHttpRequestNextToSingle = new MyHttpRequest(this);
		mProgressDialog = GlobalCode.newProgressDialog(this);

		// The first chain starts as soon as the screen opens, using the default range set above.
		httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();

		GlobalCode.print("ClassEarnActivity onCreate");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The progress dialog is tied to this activity's window, so it is dismissed before the
		// activity goes away.
		mProgressDialog.dismiss();

		GlobalCode.print("~ ClassEarnActivity onDestroy");
	}

	@Override
	public void goBack()
	{
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing tab screen forward instead of stacking
		// a new one; this screen is then finished.
		Intent intent = new Intent(this, TabbarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//不new新的Activity，把已存在的Activity推到最上层
		startActivity(intent);
		ClassEarnActivity.this.finish();
	}

	/**
	 * Dispatches by view identity: the two range fields open the picker, the six presets rewrite
	 * the range and reload, and the three blocks navigate.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(mTextViewStart))
		{
			FragmentManager fm = getSupportFragmentManager();
			// Looking up the tag first stops a second copy of the picker opening on a double tap.
			Fragment fragment = fm.findFragmentByTag("StartDialog");

			if(fragment == null)
			{
				Date date = null;
				// The current field text is parsed back to a Date so the picker opens on the date
				// already shown; if parsing fails, no dialog is shown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				try
				{
					date = sdf.parse(mTextViewStart.getText().toString());
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

				if(date != null)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int year  = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so March is passed as 2.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					FragmentManager fragmentManager = getSupportFragmentManager();
					mClassEarnDialog.setDate(year, month, day);
					mClassEarnDialog.show(fragmentManager, "StartDialog");
				}
			}
		}
		else if(v.equals(mTextViewEnd))
		{
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag("EndDialog");

			// Same flow as the start field, but the dialog is tagged "EndDialog" so the OK
			// callback updates the end field.
			if(fragment == null)
			{
				Date date = null;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				try
				{
					date = sdf.parse(mTextViewEnd.getText().toString());
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

				if(date != null)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int year  = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					FragmentManager fragmentManager = getSupportFragmentManager();
					mClassEarnDialog.setDate(year, month, day);
					mClassEarnDialog.show(fragmentManager, "EndDialog");
				}
			}
		}
		else if(v.equals(textView_today))
		{
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			// Today's preset makes start and end the same day.
			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(date));

			// Each preset recolours the buttons before reloading, so the matching button is
			// highlighted.
			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(textView_yesterday))
		{
			//获取昨天日期
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Subtracting from DAY_OF_MONTH rolls across month and year borders, so March 1 gives
			// the last day of February.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			date = calendar.getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(date));

			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(textView_thisweek))
		{
			//获取开始日期
			Date date = startOfCurrentWeek(new Date());
			//获取结束日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Monday plus six days gives Sunday, so a week runs Monday to Sunday inclusive.
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			Date endDate = calendar.getTime();

			//更新
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(endDate));

			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(textView_lastweek))
		{
			//获取开始日期
			Date date = startOfCurrentWeek(new Date());
			//获取结束日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Moves back seven days from this Monday to last Monday, then adds six to reach last
			// Sunday.
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			date = calendar.getTime();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			Date endDate = calendar.getTime();

			//更新
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(endDate));

			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(textView_thismonth))
		{
			//获取开始日期
			Date date = startOfCurrentMonth();
			//获取结束日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Adding a month to the first day and then going back one day gives the month's last
			// day, for example Jan 1 to Feb 1 to Jan 31.
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date endDate = calendar.getTime();

			//更新
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(endDate));

			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(textView_lastmonth))
		{
			Date startThismonth = startOfCurrentMonth();
			//获取开始日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startThismonth);
			// The first day of this month minus one month gives the first day of last month; the
			// first day of this month minus one day gives its last day, for example Mar 1 gives
			// Feb 1 to Feb 28 or Feb 29.
			calendar.add(Calendar.MONTH, -1);
			Date date = calendar.getTime();
			//获取结束日期
			calendar.setTime(startThismonth);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date endDate = calendar.getTime();

			//更新
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(TimeZone.getDefault());

			mTextViewStart.setText(sdf.format(date));
			mTextViewEnd.setText(sdf.format(endDate));

			checkButtonHighlight();

			httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(relativeLayoutSingle))
		{
			// The course-list request uses only token and teacher id; the range is attached later
			// in parserNextoSingle.
			httpRequestNextToSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		else if(v.equals(relativeLayoutGrounp))
		{
			Intent i = new Intent(this, ClassListActivity.class);
			// Other screens receive the range under "startData" and "endData" in "yyyy-MM-dd"
			// form.
			i.putExtra("startData", GlobalCode.formatDate(mTextViewStart.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd"));
			i.putExtra("endData", GlobalCode.formatDate(mTextViewEnd.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd"));
			startActivity(i);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
		else if(v.equals(relativeLayoutBottomBar))
		{
			Intent i = new Intent(this, SubstituteRecordActivity.class);
			i.putExtra("startData", GlobalCode.formatDate(mTextViewStart.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd"));
			i.putExtra("endData", GlobalCode.formatDate(mTextViewEnd.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd"));
			startActivity(i);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}

	}

	/**
	 * Rebuilds the picked date as text, checks it against the other bound, and only then stores it
	 * and reloads.
	 */
	@Override
	public void onClassEarnDialogOK(ClassEarnDialog dialog, int year, int month, int day)
	{
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try
		{
			// The parts are joined into "yyyy/M/d" text, which the lenient parser accepts even
			// without leading zeros.
			date = sdf.parse(year+"/"+month+"/"+day);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		if(dialog.getTag().equals("StartDialog"))
		{
			// Start is accepted when it is before the end or equal to it, so a single-day range
			// such as 2024/05/03 to 2024/05/03 passes.
			if(GlobalCode.dateIsBefore(sdf.format(date), mTextViewEnd.getText().toString(),"yyyy/MM/dd") ||
				sdf.format(date).equals(mTextViewEnd.getText().toString()))
			{
				mTextViewStart.setText(sdf.format(date));

				checkButtonHighlight();

				httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
				mProgressDialog.setMessage("加载中...");
				mProgressDialog.show();
			}
			else
			{
				// A rejected date leaves both fields and the statistics unchanged and only shows a
				// message.
				GlobalCode.alert(this, "提示", "开始日期必需早于结束日期!");
			}
		}
		else if(dialog.getTag().equals("EndDialog"))
		{
			// For the end picker the order of arguments is swapped: the current start must come
			// before the new end or equal it.
			if(GlobalCode.dateIsBefore(mTextViewStart.getText().toString(), sdf.format(date),"yyyy/MM/dd") ||
				sdf.format(date).equals(mTextViewStart.getText().toString()))
			{
				mTextViewEnd.setText(sdf.format(date));

				checkButtonHighlight();

				httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
				mProgressDialog.setMessage("加载中...");
				mProgressDialog.show();
			}
			else
			{
				GlobalCode.alert(this, "提示", "开始日期必需早于结束日期!");
			}
		}

		// The dialog is closed whether or not the date was accepted.
		mClassEarnDialog.dismiss();
	}

	/**
	 * Cancel needs no action because the fields are only changed on OK.
	 */
	@Override
	public void onClassEarnDialogCancel(ClassEarnDialog dialog)
	{

	}
	
	
	/**
	 * Builds the query for the single-class totals; its reply is handled by parserSingle, which
	 * then requests the group totals.
	 */
	private	void	httpRequestSingle(String username, String token, String teacherId)
	{
		List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherId));
		// classType "1" selects the figures stored in the mSingle fields; "0" is used by
		// httpRequestGroup for the mGroup fields.
		params.add(new MyHttpParameters("classType", "1"));
		// The server expects "yyyy-MM-dd", so the displayed "yyyy/MM/dd" text is converted for
		// both bounds.
		params.add(new MyHttpParameters("startTime", GlobalCode.formatDate(mTextViewStart.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd")));
		params.add(new MyHttpParameters("endTime", GlobalCode.formatDate(mTextViewEnd.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd")));
		// Results are grouped by teacher id, so the reply is expected to carry one row per
		// teacher.
		params.add(new MyHttpParameters("groupBy", "teacher_id"));

		String tmpStr = MyHttpParameters.parameterstoString(params);
		mHttpRequestSingle.requestString("https://web.teacher-portal.example/app/teacher/clockinlog/ajax/listclasstimecount?"+tmpStr);
	}

	/**
	 * Same query as httpRequestSingle apart from classType; it is only called from parserSingle,
	 * so group figures are always fetched after single ones.
	 */
	private	void	httpRequestGroup(String username, String token, String teacherId)
	{
		List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherId));
		params.add(new MyHttpParameters("classType", "0"));
		params.add(new MyHttpParameters("startTime", GlobalCode.formatDate(mTextViewStart.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd")));
		params.add(new MyHttpParameters("endTime", GlobalCode.formatDate(mTextViewEnd.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd")));
		params.add(new MyHttpParameters("groupBy", "teacher_id"));

		String tmpStr = MyHttpParameters.parameterstoString(params);
		mHttpRequestGroup.requestString("https://web.teacher-portal.example/app/teacher/clockinlog/ajax/listclasstimecount?"+tmpStr);
	}
	
	/**
	 * Requests the list of single courses for this teacher; parserNextoSingle opens the detail
	 * screen with the reply.
	 */
	private	void	httpRequestNextToSingle(String username, String token, String teacherId)
	{
		List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherId));

		String tmpStr = MyHttpParameters.parameterstoString(params);
		mHttpRequestNextToSingle.requestString("https://web.teacher-portal.example/app/teacher/ajax/listsinglecourse?"+tmpStr);
	}

	/**
	 * Each reply closes the progress dialog and is routed to its parser by comparing the request
	 * object.
	 */
	@Override
	public void onStringFinishLoading(MyHttpRequest request, String result)
	{
		mProgressDialog.cancel();
		mProgressDialog.hide();

		if(request.equals(mHttpRequestSingle))
			parserSingle(result);
		else if(request.equals(mHttpRequestGroup))
			parserGroup(result);
		else if(request.equals(mHttpRequestNextToSingle))
			parserNextoSingle(result);
	}

	/**
	 * On failure the dialog is closed and no parser runs, so the labels keep their previous values
	 * and the chain stops.
	 */
	@Override
	public void onStringFailWithError(MyHttpRequest request)
	{
		mProgressDialog.cancel();
		mProgressDialog.hide();
	}
	
	/**
	 * Parses the single-class reply, stores its four counts, and starts the group request that
	 * completes the chain.
	 */
	private	void	parserSingle(String result)
	{
		try
		{
			JSONObject obj;
			// When the base parser returns null nothing below runs, so neither the counters nor
			// the labels change.
			obj = mJsonParser.error(result);
			if (obj != null) 
			{
				JSONArray results = obj.getJSONArray("data");
				// The reply's "data" array wraps a page object whose own "data" array holds the
				// rows; only the first page is read.
				if(results.length()>0)
				{
					//把data只取出来一行
					JSONObject page = results.getJSONObject(0);
					List<Map<String, String>> tmpArr = new ArrayList<Map<String, String>>();
					JSONArray resultsData = page.getJSONArray("data");
					for (int i = 0; i < resultsData.length(); i++)
					{
						JSONObject tmpRow = resultsData.getJSONObject(i);
						Map<String, String> tmpMap = new HashMap<String, String>();
						// Each row is flattened into a map of string values so the count fields
						// can be parsed the same way.
						for (Iterator iter = tmpRow.keys(); iter.hasNext(); )
						{
							String key = (String) iter.next();
							tmpMap.put(key, GlobalCode.jsonGetString(tmpRow, key, null));
						}
						tmpArr.add(tmpMap);
					}

					// All eight counters are cleared here, at the start of each chain, so stale
					// group figures are not shown if the group reply has no rows.
					mSingleMainPeople = 0;
					mSingleAssistantPeople = 0;
					mSingleMainCount = 0;
					mSingleAssistantCount = 0;

					mGroupMainPeople = 0;
					mGroupAssistantPeople = 0;
					mGroupMainCount = 0;
					mGroupAssistantCount = 0;

					for(Map<String, String> row: tmpArr)
					{
						// These four fields must hold decimal integers for Integer.parseInt to
						// succeed.
						int mainPeople = Integer.parseInt(row.get("mainPepoleCount"));
						int mainCount = Integer.parseInt(row.get("mainLessonCount"));
						int assistantPeople = Integer.parseInt(row.get("assistantPepoleCount"));
						int assistantCount = Integer.parseInt(row.get("assistantLessonCount"));

						// Each row assigns rather than adds, so with several rows the values from
						// the last row remain.
						mSingleMainPeople = mainPeople;
						mSingleMainCount = mainCount;
						mSingleAssistantPeople = assistantPeople;
						mSingleAssistantCount = assistantCount;
					}

					// The group request is sent only after single figures are stored; if the
					// single reply has no pages, the group request is skipped and the labels are
					// not updated.
					httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
					mProgressDialog.setMessage("加载中...");
					mProgressDialog.show();
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the group-class reply the same way as parserSingle and then writes all twelve labels.
	 */
	private	void	parserGroup(String result)
	{
		try
		{
			JSONObject obj;
			obj = mJsonParser.error(result);
			if (obj != null)
			{
				JSONArray results = obj.getJSONArray("data");
				if(results.length()>0)
				{
					//把data只取出来一行
					JSONObject page = results.getJSONObject(0);
					List<Map<String, String>> tmpArr = new ArrayList<Map<String, String>>();
					JSONArray resultsData = page.getJSONArray("data");
					for (int i = 0; i < resultsData.length(); i++)
					{
						JSONObject tmpRow = resultsData.getJSONObject(i);
						Map<String, String> tmpMap = new HashMap<String, String>();
						for (Iterator iter = tmpRow.keys(); iter.hasNext(); )
						{
							String key = (String) iter.next();
							tmpMap.put(key, GlobalCode.jsonGetString(tmpRow, key, null));
						}
						tmpArr.add(tmpMap);
					}

					for(Map<String, String> row: tmpArr)
					{
						int mainPeople = Integer.parseInt(row.get("mainPepoleCount"));
						int mainCount = Integer.parseInt(row.get("mainLessonCount"));
						int assistantPeople = Integer.parseInt(row.get("assistantPepoleCount"));
						int assistantCount = Integer.parseInt(row.get("assistantLessonCount"));

						// As in parserSingle, a later row overwrites the values of an earlier one.
						mGroupMainPeople = mainPeople;
						mGroupMainCount = mainCount;
						mGroupAssistantPeople = assistantPeople;
						mGroupAssistantCount = assistantCount;
					}

					// Sum labels add single and group figures, for example 3 main people in single
					// and 5 in group show 8.
					labelSingleMainPeople.setText(mSingleMainPeople+"");labelSingleAssistantPeople.setText(mSingleAssistantPeople+"");labelGroupMainPeople.setText(mGroupMainPeople+"");labelGroupAssistantPeople.setText(mGroupAssistantPeople+"");labelSumMainPeople.setText(String.valueOf(mSingleMainPeople+mGroupMainPeople));labelSumAssistantPeople.setText(String.valueOf(mSingleAssistantPeople+mGroupAssistantPeople));
					// Lesson counts are written the same way, with the sum of the two values in
					// the last pair.
					labelSingleMainCount.setText(mSingleMainCount+"");labelSingleAssistantCount.setText(mSingleAssistantCount+"");labelGroupMainCount.setText(mGroupMainCount+"");labelGroupAssistantCount.setText(mGroupAssistantCount+"");labelSumMainCount.setText(String.valueOf(mSingleMainCount+mGroupMainCount));labelSumAssistantCount.setText(String.valueOf(mSingleAssistantCount+mGroupAssistantCount));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts the course-list reply to a list of string maps and passes it, with the current
	 * range, to the detail screen.
	 */
	private	void	parserNextoSingle(String result)
	{
		try
		{
			JSONObject obj;
			obj = mJsonParser.error(result);
			if (obj != null)
			{
				JSONArray results = obj.getJSONArray("data");
				if(results.length()>0)
				{
					//把data只取出来一行
					JSONObject page = results.getJSONObject(0);
					List<Map<String, String>> tmpArr = new ArrayList<Map<String, String>>();
					JSONArray resultsData = page.getJSONArray("data");
					for (int i = 0; i < resultsData.length(); i++)
					{
						JSONObject tmpRow = resultsData.getJSONObject(i);
						Map<String, String> tmpMap = new HashMap<String, String>();
						for (Iterator iter = tmpRow.keys(); iter.hasNext(); )
						{
							String key = (String) iter.next();
							// Unlike the other parsers this uses getString directly, so values are
							// read without a fallback.
							tmpMap.put(key, tmpRow.getString(key));
						}
						tmpArr.add(tmpMap);
					}

					Intent i = new Intent(this, SingleSegmentedActivity.class);
					TransferDataSingle transferData = new TransferDataSingle();
					transferData.rowArr = tmpArr;
					// The detail screen receives the range already converted to "yyyy-MM-dd".
					transferData.startDay = GlobalCode.formatDate(mTextViewStart.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd");
					transferData.endDay = GlobalCode.formatDate(mTextViewEnd.getText().toString(),"yyyy/MM/dd","yyyy-MM-dd");
					// The whole row list travels inside one extra under "TransferData".
					i.putExtra("TransferData", transferData);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前月的第一天
	 */
	private Date startOfCurrentMonth(){
		// Only the day of month is changed, so the result keeps the current time of day; the
		// formatted text only shows the date.
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		return calendar.getTime();
	}

	//获取当前周一
	private   Date startOfCurrentWeek(Date date)
	{
		// Time of day is set to midnight (milliseconds are left as they are) before moving back to
		// Monday.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		int d = 0;

		// Sunday is the first day of the week in Calendar, so the Monday formula would move
		// forward; Sunday instead steps back six days.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			d = -6;
		} else {
			// For other days MONDAY (2) minus the day gives the step back, for example Wednesday
			// (4) gives -2.
			d = Calendar.MONDAY - cal.get(Calendar.DAY_OF_WEEK);
		}

		cal.add(Calendar.DAY_OF_WEEK, d);

		return cal.getTime();
	}

	/**
	 * Resets all six presets, then compares the shown range with each preset range in turn and
	 * marks the first match.
	 */
	private void    checkButtonHighlight()
	{
		textView_today.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
		textView_yesterday.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
		textView_thisweek.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
		textView_lastweek.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
		textView_thismonth.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
		textView_lastmonth.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);

		// Preset ranges are recomputed from the current date on every call, exactly as onClick
		// builds them.
		Date today = new Date();
		Date yesterday;
		Date startThisweek;
		Date endThisweek;
		Date startLastweek;
		Date endLastweek;
		Date startThismonth;
		Date endThismonth;
		Date startLastmonth;
		Date endLastmonth;

		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(TimeZone.getDefault());
		String sToday = sdf.format(today);

		// Each check needs both start and end to match, and returns at the first match, so a
		// one-day range that is also the first day of a month still only lights the today button.
		if(mTextViewStart.getText().equals(sToday) &&
			mTextViewEnd.getText().equals(sToday))
		{
			textView_today.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}

		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		yesterday = calendar.getTime();
		String sYesterday = sdf.format(yesterday);

		if(mTextViewStart.getText().equals(sYesterday) &&
			mTextViewEnd.getText().equals(sYesterday))
		{
			textView_yesterday.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}

		// This week is Monday to Monday plus six, the same span the this-week button sets.
		startThisweek = startOfCurrentWeek(today);
		calendar.setTime(startThisweek);
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		endThisweek = calendar.getTime();
		String sStartThisweek = sdf.format(startThisweek);
		String sEndThisweek = sdf.format(endThisweek);

		if(mTextViewStart.getText().equals(sStartThisweek) &&
			mTextViewEnd.getText().equals(sEndThisweek))
		{
			textView_thisweek.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}

		// Last week is this Monday minus seven days through that day plus six.
		calendar.setTime(startThisweek);
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		startLastweek = calendar.getTime();
		calendar.setTime(startLastweek);
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		endLastweek = calendar.getTime();
		String sStartLastweek = sdf.format(startLastweek);
		String sEndLastweek = sdf.format(endLastweek);

		if(mTextViewStart.getText().equals(sStartLastweek) &&
			mTextViewEnd.getText().equals(sEndLastweek))
		{
			textView_lastweek.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}

		// This month runs from the first day to one month later minus one day.
		startThismonth = startOfCurrentMonth();
		calendar.setTime(startThismonth);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		endThismonth = calendar.getTime();
		String sStartThismonth = sdf.format(startThismonth);
		String sEndThismonth = sdf.format(endThismonth);

		if(mTextViewStart.getText().equals(sStartThismonth) &&
			mTextViewEnd.getText().equals(sEndThismonth))
		{
			textView_thismonth.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}

		// Last month runs from this month's first day minus one month to this month's first day
		// minus one day; when no preset matches, every button keeps the normal background.
		calendar.setTime(startThismonth);
		calendar.add(Calendar.MONTH, -1);
		startLastmonth = calendar.getTime();
		calendar.setTime(startThismonth);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		endLastmonth = calendar.getTime();
		String sStartLastmonth = sdf.format(startLastmonth);
		String sEndLastmonth = sdf.format(endLastmonth);

		if(mTextViewStart.getText().equals(sStartLastmonth) &&
			mTextViewEnd.getText().equals(sEndLastmonth))
		{
			textView_lastmonth.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
			return;
		}
	}
}
