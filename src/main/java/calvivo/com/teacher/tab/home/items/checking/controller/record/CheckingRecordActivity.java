/*
 * Lists the teacher's attendance records for the past 365 days, ten per page, with pull-down
 * refresh and pull-up load-more. Refresh asks for page 1 through the header request and rebuilds
 * the adapter. Load-more asks for the next page through the footer request and appends its rows.
 * Both replies arrive in onStringFinishLoading, which picks the parser by request object and then
 * sets the footer state from mCurrPage and mPageCount. Tapping a row cancels pending requests and
 * opens the detail screen with a TransferData built from that row and the "WorkTime" string passed
 * in by the caller.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;
import code.common.view.pullableview.PullableLayout;
import code.common.view.pullableview.PullableListView;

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
import calvivo.com.teacher.tab.home.items.checking.controller.map.CheckingActivity;
import calvivo.com.teacher.tab.home.items.checking.model.record.TransferData;
import calvivo.com.teacher.tab.home.items.checking.view.record.RecordAdapter;

public class CheckingRecordActivity extends MyAppCompatActivity
										implements AdapterView.OnItemClickListener,
												   PullableLayout.PullableListener
{
	private RecordAdapter mCustomAdapter;

	private PullableLayout mPullableLayout;
	private PullableListView mListView;
	private ImageView mImageView_nodata;

	/**
	 * Two separate request objects let the finish callback tell a refresh reply from a load-more
	 * reply by identity.
	 */
	private MyHttpRequest mHttpRequestHeader;
	private MyHttpRequest mHttpRequestFooter;

	/**
	 * mCurrPage is the last page parsed and mPageCount the total page count, both updated only by
	 * a successful parse. mPageCount starts at 0, so load-more shows "no more" until a refresh has
	 * parsed.
	 */
	private int mCurrPage = 1;
	private int mPageCount = 0;
	private final int kPAGE_SIZE = 10;

	/**
	 * Working-hours text from the previous screen, passed unchanged to RecordAdapter and to
	 * findWorkTime.
	 */
	private String mReceiveWorkTime = null;

	/**
	 * Date range fixed by each refresh and reused by every load-more. onLoadMore cannot reach
	 * httpRequestMore before a refresh has set these, because mPageCount is still 0.
	 */
	private Date mStartDate = null;
	private Date mEndDate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_checking_record);
		this.mNavigationBarLeft.setVisibility(View.VISIBLE);
		this.mNavigationBarLeft.setClickable(true);
		this.mNavigationBarTitle.setText("考勤记录");

		mPullableLayout = (PullableLayout)findViewById(R.id.pullableLayout);
		mListView = (PullableListView)findViewById(R.id.listView);

		mPullableLayout.initWithContext(this);
		mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

		mPullableLayout.setPullableListener(this); 		//刷新事件监听者
		mListView.setOnItemClickListener(this);			//列表点击事件监听者

		mHttpRequestHeader = new MyHttpRequest(this);
		mHttpRequestFooter = new MyHttpRequest(this);

		//接收上个页面的信息
		mReceiveWorkTime = getIntent().getStringExtra("WorkTime");

		//下拉列表自动刷新
		mPullableLayout.autoRefresh();

		GlobalCode.print("CheckingRecordActivity onCreate");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GlobalCode.print("~ CheckingRecordActivity onDestroy");

		mHttpRequestHeader.requestCancel();
		mHttpRequestFooter.requestCancel();
	}

	//列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		mHttpRequestHeader.requestCancel();
		mHttpRequestFooter.requestCancel();
		// The pull layout is reset before leaving so no pull state stays active while requests are
		// cancelled.
		mPullableLayout.reset();

		// position is used directly as an index into the adapter's rows.
		gotoContent((Map<String, String>) mCustomAdapter.mData.get(position));
	}

	//刷新事件
	@Override
	public void onRefresh()
	{
		// Without login info no request is sent, and the layout just returns to rest.
		if(!GlobalCode.isInfoNull())
			httpRequestRefresh(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
		else
			mPullableLayout.reset();
	}

	//加载事件
	@Override
	public void onLoadMore()
	{
		if(!GlobalCode.isInfoNull())
		{
			// Example: a total of 23 gives mPageCount 3. After page 3, mCurrPage + 1 is 4, which
			// exceeds 3, so "no more" is shown instead of a request.
			if(mCurrPage+1 > mPageCount)
				mPullableLayout.setPullLoadNoMore();
			else
				httpRequestMore(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mCurrPage+1);
		}
		else
			mPullableLayout.reset();
	}

	//下拉刷新网络请求
	private void httpRequestRefresh(String username,String token,String teacherID)
	{
		mEndDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mEndDate);
		// The start is 365 days before now, and both ends go to the server as whole days.
		calendar.add(Calendar.DATE, -365);
		mStartDate = calendar.getTime();
		//转换格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The device time zone keeps the day strings on the local calendar.
		sdf.setTimeZone(TimeZone.getDefault());
		String startTime = sdf.format(mStartDate);
		String endTime = sdf.format(mEndDate);

		StringBuilder stringBuilder = new StringBuilder();
		//设置参数
		List<MyHttpParameters> list = new ArrayList();
		list.add(new MyHttpParameters("token", token));
		list.add(new MyHttpParameters("teacherId", teacherID));
		list.add(new MyHttpParameters("startTime", startTime));
		list.add(new MyHttpParameters("endTime", endTime));
		// A refresh always asks for page 1, and parserRefresh resets mCurrPage to 1.
		list.add(new MyHttpParameters("page", "1"));
		list.add(new MyHttpParameters("pageSize", ""+kPAGE_SIZE));

		stringBuilder.append("https://web.example/app/teacher/teacherclockinlog/ajax/list")
					.append("?")
					.append(MyHttpParameters.parameterstoString(list));

		mHttpRequestHeader.requestString(stringBuilder.toString());
	}

	//加载更多网络请求
	private void httpRequestMore(String username,String token,String teacherID,int page)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getDefault());
		// Reuses the range saved by the last refresh rather than the current time, so later pages
		// match page 1's window.
		String startTime = sdf.format(mStartDate);
		String endTime = sdf.format(mEndDate);

		StringBuilder stringBuilder = new StringBuilder();
		//设置参数
		List<MyHttpParameters> list = new ArrayList();
		list.add(new MyHttpParameters("token", token));
		list.add(new MyHttpParameters("teacherId", teacherID));
		list.add(new MyHttpParameters("startTime", startTime));
		list.add(new MyHttpParameters("endTime", endTime));
		list.add(new MyHttpParameters("page", ""+page));
		list.add(new MyHttpParameters("pageSize", ""+kPAGE_SIZE));

		stringBuilder.append("https://web.example/app/teacher/teacherclockinlog/ajax/list")
					.append("?")
					.append(MyHttpParameters.parameterstoString(list));

		mHttpRequestFooter.requestString(stringBuilder.toString());
	}

	//网络请求结束
	@Override
	public void onStringFinishLoading(MyHttpRequest request, String data)
	{
		// Identity decides which parser handles the reply.
		if(request.equals(mHttpRequestHeader))
		{
			this.parserRefresh(data);
		}
		else if(request.equals(mHttpRequestFooter))
		{
			this.parserMore(data);
		}

		// Runs whether or not the parse changed anything, using whatever page values are current.
		if(mCurrPage+1 > mPageCount)
			mPullableLayout.setPullLoadNoMore();	//没有更多数据
		else
			mPullableLayout.scrollBack();
	}

	//网络请求失败
	@Override
	public void onStringFailWithError(MyHttpRequest request)
	{
		// On failure the page counters stay as they were and only the footer state is updated.
		if(mCurrPage+1 > mPageCount)
			mPullableLayout.setPullLoadNoMore();
		else
			mPullableLayout.scrollBack();
	}

	//解析下拉数据刷新
	private void parserRefresh(String data)
	{
		GlobalCode.print("parserRefresh:"+data);

		try
		{
			//解析json
			JSONObject jsonObject = mJsonParser.error(data);
			// Only a non-null object from mJsonParser.error is parsed; otherwise the list is left
			// as it was.
			if(jsonObject != null)
			{
				// The reply nests: an outer "data" array whose first element holds "total" and an
				// inner "data" array of records.
				JSONArray jsonArray1 = jsonObject.getJSONArray("data");
				if( jsonArray1.length() > 0 )
				{
					jsonObject = jsonArray1.getJSONObject(0);
					List<Map<String, String>> list = new ArrayList();
					//保存页数
					mCurrPage = 1;
					// Float division is needed before ceil. With a total of 23, 23/10 is 2.3 and
					// rounds up to 3 pages, where int division would give 2. A total of 0 gives 0
					// pages.
					mPageCount = (int)Math.ceil((float)jsonObject.getInt("total")/kPAGE_SIZE);
					jsonArray1 = jsonObject.getJSONArray("data");
					//保存数据
					for(int i=0; i<jsonArray1.length(); i++)
					{
						jsonObject = jsonArray1.getJSONObject(i);

						Map<String, String> map = new HashMap();

						// Each key of a record is copied as a string, so the adapter and
						// gotoContent read uniform values.
						Iterator keys = jsonObject.keys();
						while(keys.hasNext())
						{
							String key = (String)keys.next();
							map.put(key, GlobalCode.jsonGetString(jsonObject,key,null));
						}
						list.add(map);
					}
					//建立自定义适配器
					mCustomAdapter = new RecordAdapter(CheckingRecordActivity.this, list, mReceiveWorkTime);
					mListView.setAdapter(mCustomAdapter);
					//判断是否显示没有数据
					if(mCustomAdapter.mData.size() > 0)
						mImageView_nodata.setVisibility(View.INVISIBLE);
					else
						mImageView_nodata.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	//解析加载更多数据
	private void parserMore(String data)
	{
		GlobalCode.print("parserMore:"+data);

		try
		{
			//解析json
			JSONObject jsonObject = mJsonParser.error(data);
			if(jsonObject != null)
			{
				JSONArray jsonArray1 = jsonObject.getJSONArray("data");
				if( jsonArray1.length() > 0 )
				{
					jsonObject = jsonArray1.getJSONObject(0);
					List<Map<String, String>> list = new ArrayList();
					//保存页数
					mCurrPage = jsonObject.getInt("currentPage");
					mPageCount = (int)Math.ceil((float)jsonObject.getInt("total")/kPAGE_SIZE);
					jsonArray1 = jsonObject.getJSONArray("data");
					//保存数据
					for(int i=0; i<jsonArray1.length(); i++)
					{
						jsonObject = jsonArray1.getJSONObject(i);
						Map<String, String> map = new HashMap();
						Iterator keys = jsonObject.keys();
						while(keys.hasNext())
						{
							String key = (String)keys.next();
							map.put(key, GlobalCode.jsonGetString(jsonObject,key,null));
						}
						list.add(map);
					}
					//添加数据到自定义适配器
					mCustomAdapter.mData.addAll(list);
					mCustomAdapter.notifyDataSetChanged();
					//判断是否显示没有数据
					if(mCustomAdapter.mData.size() > 0)
						mImageView_nodata.setVisibility(View.INVISIBLE);
					else
						mImageView_nodata.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	//跳转考勤记录详情
	private void gotoContent(Map<String, String> map)
	{
		Intent intent = new Intent(CheckingRecordActivity.this, CheckingContentActivity.class);

		//load数据
		int week;
		String date = map.get("day");
		week = GlobalCode.getWeekDay(date, "yyyy-MM-dd");
		// A getWeekDay result of 0 becomes 7, so weekDay runs from 1 to 7.
		int weekDay = (week==0) ? 7 : week;

		//第2步：准备数据
		String[] workTime = mCustomAdapter.findWorkTime(weekDay, mReceiveWorkTime);
		String workStartTime;
		String workEndTime;
		// A non-empty result from findWorkTime must hold at least two entries, the start and end
		// times. Otherwise both times are null.
		if( workTime != null && workTime.length > 0 )
		{
			workStartTime = workTime[0];
			workEndTime = workTime[1];
		}
		else
		{
			workStartTime = null;
			workEndTime = null;
		}
		// Keys missing from the row give null here.
		String realWorkStartTime = map.get("realWorkStartTime");
		String realWorkEndTime = map.get("realWorkEndTime");
		// startOperatorType and endOperatorType must be numeric strings when present, and a missing
		// value becomes 0. Integer.valueOf throws NumberFormatException on non-numeric text.
		int startOperatorType = map.get("startOperatorType") != null ? Integer.valueOf(map.get("startOperatorType")) : 0;
		String startOperatorName = map.get("startOperatorName");
		int endOperatorType = map.get("endOperatorType") != null ? Integer.valueOf(map.get("endOperatorType")) : 0;
		String endOperatorName = map.get("endOperatorName");

		//第3步：传送数据
		TransferData transferData = new TransferData(date, workStartTime, workEndTime, realWorkStartTime, realWorkEndTime,
				startOperatorType, startOperatorName, endOperatorType, endOperatorName);

		// The key must match the one read in CheckingContentActivity.
		intent.putExtra("TransferData", transferData);

		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void goBack()
	{
		Intent intent = new Intent(CheckingRecordActivity.this, CheckingActivity.class);
		// Brings the existing map screen forward instead of stacking a new one, then closes this
		// list.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
