/*
 * Shows one leave request as a list of mixed rows and lets the teacher mark each lesson time as
 * agreed or refused before submitting. onCreate reads the ApprovalListData passed in the intent,
 * and initContent turns it into ApprovalContentData rows: a header, a course heading, one group
 * per course or class with its lesson times, then a remark row. Rows are editable only while the
 * request status is 0 or 1; any other status renders them grey and read-only. Submitting groups
 * the sublist ids by their toggled status and sends the agree request first, then the refuse
 * request once the first response arrives. Afterwards it returns to TabbarActivity with RESULT_OK.
 */
package calvivo.com.teacher.tab.msg.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.msg.model.ApprovalContentData;
import calvivo.com.teacher.tab.msg.model.ApprovalListData;
import calvivo.com.teacher.tab.msg.model.ApprovalOffworkSublist;

/**
 * Also serves as the item click listener of its own list, so taps on lesson-time rows reach
 * onItemClick below.
 */
public class ApprovalContentActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

	private ProgressDialog mProgressDialog;
	/**
	 * The request being shown, taken from the "TransferData" intent extra; initContent reads it,
	 * so it must be set first.
	 */
	private ApprovalListData mTransferData;
	/**
	 * Two separate request objects let onStringFinishLoading tell the agree response from the
	 * refuse response by identity.
	 */
	private MyHttpRequest mHttpRequestAgree;
	private MyHttpRequest mHttpRequestNoAgree;
	private CustomAdapter mCustomAdapter;
	/**
	 * Kept as fields rather than locals because parserAgree reads mNoAgreeIds after the agree
	 * response to decide whether a second request is needed.
	 */
	private StringBuilder mAgreeIds;
	private StringBuilder mNoAgreeIds;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_content);

		mNavigationBarLeft.setVisibility(View.VISIBLE);
		mNavigationBarLeft.setClickable(true);
		mNavigationBarTitle.setText("审核内容");

		//初始化数据控件
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		// Returning false only hides the keyboard and leaves scrolling and item clicks to the list
		// itself.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard();
				return false;
			}
		});
		//初始化网络控制器
		initHttp();

		Intent i = getIntent();
		mTransferData = (ApprovalListData) i.getSerializableExtra("TransferData");

		// Must run after mTransferData is assigned and after mListView exists, since it reads the
		// former and sets the adapter on the latter.
		initContent();

		GlobalCode.print("ApprovalContentActivity onCreate");
	}

	private void initHttp() {
		mHttpRequestAgree = new MyHttpRequest(ApprovalContentActivity.this);
		mHttpRequestNoAgree = new MyHttpRequest(ApprovalContentActivity.this);
		mHttpRequestAgree.mRequestMethod = "POST";
		mHttpRequestNoAgree.mRequestMethod = "POST";
		mProgressDialog = GlobalCode.newProgressDialog(this);
	}

	/**
	 * Flattens mTransferData into the ordered row list that CustomAdapter draws; the order of the
	 * add calls is the order on screen.
	 */
	private void initContent() {
		List<ApprovalContentData> approvalContentArray = new ArrayList<ApprovalContentData>();
		//是否已审核（置灰显示）
		boolean isGray;
		// Status 0 or 1 leaves the page editable; every other status value makes all rows grey.
		if (mTransferData.status == 0 || mTransferData.status == 1) {
			isGray = false;
		} else {
			isGray = true;
		}
		//设置导航栏
		if (!isGray) {
			mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n);
			mNavigationBarRight.setVisibility(View.VISIBLE);
		}
		//第一行：名字，请假原因，申请时间
		approvalContentArray.add(new ApprovalContentData(mTransferData.studentName,
				mTransferData.reason, mTransferData.createTime, isGray));

		//第二行：上课课程行
		if (!isGray) {
			approvalContentArray.add(new ApprovalContentData(ApprovalContentData.type2));
		} else {
			approvalContentArray.add(new ApprovalContentData(ApprovalContentData.type2Gray));
		}
		//第三、四行：有多节课时，遍历
		String remark = "";
		// One entry per distinct course or class, in order of first appearance; each is followed
		// by its own lesson-time rows.
		List<ApprovalOffworkSublist> courseArr = getCourseArr(mTransferData.studentOffworkSublist);
		for (ApprovalOffworkSublist courseData : courseArr) {
			String title;
			//课程行
			if (courseData.classId == null) {
				if (!isGray) {
					approvalContentArray.add(new ApprovalContentData(courseData.subjectName, courseData.subjectLevelName, false));
				} else {
					approvalContentArray.add(new ApprovalContentData(courseData.subjectName, courseData.subjectLevelName, true));
				}
			}
			//班级行
			else {
				title = courseData.className;
				if (!isGray) {
					approvalContentArray.add(new ApprovalContentData(title, null, false));
				} else {
					approvalContentArray.add(new ApprovalContentData(title, null, true));
				}
			}

			//第四行：课程时间
			List<Map<String, String>> array = getClassTimeArr(mTransferData.studentOffworkSublist, courseData);
			for (Map<String, String> map : array) {
				String classStartTime = ((String) map.get("classStartTime"));
				String classEndTime = ((String) map.get("classEndTime"));
				// Both status and studentOffworkSublistId arrive as strings in the map and are
				// parsed here; a non-numeric value throws NumberFormatException.
				int status = Integer.parseInt((String) map.get("status"));
				int studentOffworkSublistId = Integer.parseInt((String) map.get("studentOffworkSublistId"));

				String date = GlobalCode.formatDate(classStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				String week;
				switch (getWeekDay(classStartTime)) {
					case 1:
						week = "星期一";
						break;
					case 2:
						week = "星期二";
						break;
					case 3:
						week = "星期三";
						break;
					case 4:
						week = "星期四";
						break;
					case 5:
						week = "星期五";
						break;
					case 6:
						week = "星期六";
						break;
					default:
						week = "星期日";
				}
				String startTime = GlobalCode.formatDate(classStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
				String endTime = GlobalCode.formatDate(classEndTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
				// For example, a start of "2000-01-05 09:00:00" and an end of "2000-01-05
				// 10:30:00" give the time text "09:00-10:30".
				String time = String.format("%s-%s", startTime, endTime);

				if (!isGray) {
					// In editable mode every lesson starts as agreed (status 1), whatever the
					// stored status is; the teacher toggles it off by tapping.
					approvalContentArray.add(new ApprovalContentData(date, week, time, 1, studentOffworkSublistId, false));
				} else {
					approvalContentArray.add(new ApprovalContentData(date, week, time, status, studentOffworkSublistId, true));
				}

				//第五行：审核处理人备注
				remark = map.get("operatorRemark");
			}

			approvalContentArray.add(new ApprovalContentData(ApprovalContentData.typeSpace));
		}

		//第六行：我的留言
		if (!isGray) {
			approvalContentArray.add(new ApprovalContentData(ApprovalContentData.typeText));
		} else {
			approvalContentArray.add(new ApprovalContentData(remark));
		}

		//空行
		approvalContentArray.add(new ApprovalContentData(ApprovalContentData.typeSpace));

		mCustomAdapter = new CustomAdapter(this, approvalContentArray);
		mListView.setAdapter(mCustomAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalCode.print("~ ApprovalContentActivity onDestroy");
		// Dismissing here keeps the dialog window from staying attached after the activity is
		// gone.
		mProgressDialog.dismiss();
	}

	@Override
	public void goBack() {
		Intent i = new Intent(ApprovalContentActivity.this, TabbarActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		setResult(RESULT_CANCELED);
		startActivity(i);
		finish();
	}

	@Override
	public void navigationBarRight() {
		//隐藏键盘
		hideKeyboard();

		// mEditText is only set once the editable remark row has been inflated by getView, so it
		// stays null on a grey page.
		if (mCustomAdapter.mEditText == null) {
			return;
		}

		if (mCustomAdapter.mEditText.length() <= 0) {
			GlobalCode.alert(ApprovalContentActivity.this, "提示", "请输入留言内容！");
			return;
		}

		// The remark is URI-encoded once here, and parserAgree encodes it again the same way for
		// the chained refuse request.
		String remark = Uri.encode(mCustomAdapter.mEditText.getText().toString());

		mAgreeIds = new StringBuilder();
		mNoAgreeIds = new StringBuilder();
		// Only type4 rows (editable lesson times) carry a toggle; ids are joined with commas, e.g.
		// 12, 15 and 20 become "12,15,20".
		for (int i = 0; i < mCustomAdapter.getCount(); i++) {
			ApprovalContentData approvalContentData = (ApprovalContentData) mCustomAdapter.getItem(i);
			if (approvalContentData.cellType == ApprovalContentData.type4) {
				if (approvalContentData.classStatus == 1) {
					if (mAgreeIds.length() == 0) {
						mAgreeIds.append(approvalContentData.studentOffworkSublistId);
					} else {
						mAgreeIds.append("," + approvalContentData.studentOffworkSublistId);
					}
				} else {
					if (mNoAgreeIds.length() == 0) {
						mNoAgreeIds.append(approvalContentData.studentOffworkSublistId);
					} else {
						mNoAgreeIds.append("," + approvalContentData.studentOffworkSublistId);
					}
				}
			}
		}
		// Agree is sent first when there is anything to agree; the refuse ids wait for its
		// response in parserAgree, so the two requests never run at once.
		if (mAgreeIds.length() > 0) {
			httpRequestAgree(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mAgreeIds.toString(), remark);
		} else if (mNoAgreeIds.length() > 0) {
			httpRequestNoAgree(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mNoAgreeIds.toString(), remark);
		}
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		//隐藏键盘
		hideKeyboard();

		ApprovalContentData data = (ApprovalContentData) mCustomAdapter.mData.get(i);
		if (data.cellType == ApprovalContentData.type4) {
			if (data.classStatus == 0) {
				data.classStatus = 1;
			} else {
				data.classStatus = 0;
			}
			ImageView imageViewAgree = (ImageView) view.findViewById(R.id.imageView_agree);
			ImageView imageViewDisagree = (ImageView) view.findViewById(R.id.imageView_disagree);

			if (data.classStatus == 0) {
				imageViewAgree.setVisibility(View.INVISIBLE);
				imageViewDisagree.setVisibility(View.VISIBLE);
			} else {
				imageViewAgree.setVisibility(View.VISIBLE);
				imageViewDisagree.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Deduplicates the raw sublist maps into course headings. Two entries without a classId merge
	 * when subjectLevelId, subjectName and subjectLevelName all match; two entries with a classId
	 * also need an equal classId and className. An entry with a class never merges with one
	 * without, so the same subject can appear both as a subject heading and as a class heading.
	 */
	private List getCourseArr(List array) {
		List<ApprovalOffworkSublist> courseArr = new ArrayList<>();
		for (Map<String, String> map : (List<Map<String, String>>) array) {
			String subjectLevelId = (String) map.get("subjectLevelId");
			String subjectName = (String) map.get("subjectName");
			String subjectLevelName = (String) map.get("subjectLevelName");
			String classId = (String) map.get("classId");
			String className = (String) map.get("className");
			//新课程
			boolean newSubject = true;
			//判断是否是新课程
			for (ApprovalOffworkSublist approvalOffworkSublist : courseArr) {
				String tempLevelId = approvalOffworkSublist.subjectLevelId;
				String tempSubjectName = approvalOffworkSublist.subjectName;
				String tempSubjectLevelName = approvalOffworkSublist.subjectLevelName;
				String tempClassId = approvalOffworkSublist.classId;
				String tempClassName = approvalOffworkSublist.className;

				if (classId == null && tempClassId == null) {
					// Comparisons call equals on the map's subjectName and subjectLevelName, so a
					// null in either field of a new entry throws once a same-kind heading already
					// exists.
					if (tempLevelId.equals(subjectLevelId) && subjectName.equals(tempSubjectName) && subjectLevelName.equals(tempSubjectLevelName)) {
						newSubject = false;
						break;
					}
				} else if ((classId != null && tempClassId != null)) {
					if (tempLevelId.equals(subjectLevelId) && subjectName.equals(tempSubjectName) && subjectLevelName.equals(tempSubjectLevelName) && classId.equals(tempClassId) && className.equals(tempClassName)) {
						newSubject = false;
						break;
					}
				}

			}
			if (newSubject) {
				ApprovalOffworkSublist data = new ApprovalOffworkSublist(subjectLevelId, subjectName, subjectLevelName, classId, className);
				courseArr.add(data);
			}
		}
		return courseArr;
	}

	/**
	 * Picks the sublist entries for one course. A course without a class matches entries without a
	 * class on subjectLevelId, and a class matches on classId only.
	 */
	private List getClassTimeArr(List array, ApprovalOffworkSublist courseData) {
		List<Map<String, String>> classTimeArr = new ArrayList<>();
		for (Map<String, String> map : (List<Map<String, String>>) array) {
			if (courseData.classId == null) {
				String subjectLevelId = (String) map.get("subjectLevelId");
				if (courseData.subjectLevelId.equals(subjectLevelId) && map.get("classId") == null) {
					classTimeArr.add(map);
				}
			} else {
				String classId = (String) map.get("classId");
				if (courseData.classId.equals(classId)) {
					classTimeArr.add(map);
				}
			}
		}
		return classTimeArr;
	}

	//获取星期几
	private int getWeekDay(String classStartTime) {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0
		// for Sunday and 1 to 6 for Monday to Saturday. For example, a Wednesday gives 4 - 1 = 3,
		// and the caller's default branch covers the 0 for Sunday.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		// A parse failure is only printed, leaving date null for setTime below.
		try {
			date = format.parse(classStartTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	//同意
	private void httpRequestAgree(String username, String token, String teacherId, String studentOffworkSublistIds, String operatorRemark) {
		List<MyHttpParameters> params = new ArrayList<>();
		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherId));
		params.add(new MyHttpParameters("status", "1"));
		params.add(new MyHttpParameters("studentOffworkSublistIds", studentOffworkSublistIds));
		params.add(new MyHttpParameters("operatorRemark", operatorRemark));
		String url = "https://web.school.example/app/teacher/ajax/studentoffwork/update?" + MyHttpParameters.parameterstoString(params);
		// The response arrives asynchronously in onStringFinishLoading, matched against this
		// request object.
		mHttpRequestAgree.requestString(url);
	}

	//不同意
	private void httpRequestNoAgree(String username, String token, String teacherId, String studentOffworkSublistIds, String operatorRemark) {
		List<MyHttpParameters> params = new ArrayList<>();
		params.add(new MyHttpParameters("token", token));
		params.add(new MyHttpParameters("teacherId", teacherId));
		params.add(new MyHttpParameters("status", "2"));
		params.add(new MyHttpParameters("studentOffworkSublistIds", studentOffworkSublistIds));
		params.add(new MyHttpParameters("operatorRemark", operatorRemark));
		String url = "https://web.school.example/app/teacher/ajax/studentoffwork/update?" + MyHttpParameters.parameterstoString(params);
		mHttpRequestNoAgree.requestString(url);
	}

	@Override
	public void onStringFinishLoading(MyHttpRequest request, String string) {
		mProgressDialog.cancel();
		mProgressDialog.hide();
		if (request.equals(mHttpRequestAgree)) {
			parserAgree(string);
		} else if (request.equals(mHttpRequestNoAgree)) {
			parserNoAgree(string);
		}
	}

	@Override
	public void onStringFailWithError(MyHttpRequest request) {
		mProgressDialog.cancel();
		mProgressDialog.hide();
	}

	/**
	 * When mJsonParser.error returns a non-null value, the refused ids are sent next if there are
	 * any, reusing the current text of the remark field; otherwise the page closes through
	 * gotoRecord.
	 */
	private void parserAgree(String json) {
		try {
			if (mJsonParser.error(json) != null) {
				if (mNoAgreeIds.length() > 0) {
					String remark = Uri.encode(mCustomAdapter.mEditText.getText().toString());
					httpRequestNoAgree(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mNoAgreeIds.toString(), remark);
					mProgressDialog.setMessage("加载中...");
					mProgressDialog.show();
				} else {
					gotoRecord();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The refuse request is always the last step, so a non-null error result closes the page.
	 */
	private void parserNoAgree(String json) {
		try {
			if (mJsonParser.error(json) != null) {
				gotoRecord();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void gotoRecord() {
		Intent i = new Intent(ApprovalContentActivity.this, TabbarActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		setResult(RESULT_OK);
		startActivity(i);
		finish();
	}

	/**
	 * Draws each ApprovalContentData by its cellType, which also serves as the view type so
	 * recycled views always match their row kind.
	 */
	private class CustomAdapter extends BaseAdapter {
		/**
		 * Upper bound on the remark length, enforced by truncation in afterTextChanged and shown
		 * in the counter as "n/255".
		 */
		private static final int MAX_NUM = 255;//个人留言最大数目
		private LayoutInflater mInflater = null;
		private Context mContext = null;

		/**
		 * Exposed so the activity can read the remark on submit; it is assigned only when the
		 * editable remark row is first inflated.
		 */
		public EditText mEditText = null;
		public List mData = null;

		public CustomAdapter(Context context, List data) {
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean isEnabled(int position) {
			if (getItemViewType(position) == 3) {
				return true;
			}
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			//行类型为 0 到 8
			return 9;
		}

		@Override
		public int getItemViewType(int position) {
			ApprovalContentData data = (ApprovalContentData) mData.get(position);
			return data.cellType;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ApprovalContentData data = (ApprovalContentData) getItem(i);
			int cellType = getItemViewType(i);
			//第一行：名字，请假原因
			if (cellType == ApprovalContentData.type1) {
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row1, viewGroup, false);
				}
				TextView textView_name = (TextView) view.findViewById(R.id.textView_name);
				TextView textView_text = (TextView) view.findViewById(R.id.textView_text);
				TextView textView_date = (TextView) view.findViewById(R.id.textView_date);

				textView_name.setText(data.student);
				if (!data.mIsGray) {
					textView_name.setBackgroundResource(R.drawable.approval_content_corner1);
				} else {
					textView_name.setBackgroundResource(R.drawable.approval_content_corner1gray);
				}
				// The label prefix "请假原因：" is five characters, so the 0 to 5 range styles only the
				// label and leaves the reason text in the default style.
				Spannable span = new SpannableString("请假原因：" + data.reason);
				span.setSpan(new AbsoluteSizeSpan(GlobalCode.spToPx(mContext, 16)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(161, 161, 161)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView_text.setText(span);
				textView_date.setText("申请日期：" + GlobalCode.formatDate(data.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			}
			//上课课程行
			else if (cellType == ApprovalContentData.type2) {
				// Heading and spacer rows have no data to bind: a fresh view is returned at once,
				// and a recycled view of the same type falls through and is returned unchanged.
				if (view == null) {
					return mInflater.inflate(R.layout.listview_approval_content_row2, viewGroup, false);
				}
			} else if (cellType == ApprovalContentData.type2Gray) {
				if (view == null) {
					return mInflater.inflate(R.layout.listview_approval_content_row2gray, viewGroup, false);
				}
			}
			//课程
			else if (cellType == ApprovalContentData.type3) {
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row3, viewGroup, false);
				}
				RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
				if (!data.mIsGray) {
					relativeLayout.setBackgroundColor(0xFF7AE4B7);
				} else {
					relativeLayout.setBackgroundColor(0xFFA1A1A1);
				}
				TextView textView = (TextView) view.findViewById(R.id.textView);
				// A class heading is built with a null level name, so it shows only its title
				// without brackets.
				if (data.subjectLevelName != null) {
					textView.setText(String.format("%s(%s)", data.subjectName, data.subjectLevelName));
				} else {
					textView.setText(String.format("%s", data.subjectName));
				}
			}
			//课程时间
			else if (cellType == ApprovalContentData.type4) {
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row4, viewGroup, false);
				}
				TextView textView_date = (TextView) view.findViewById(R.id.textView_date);
				TextView textView_week = (TextView) view.findViewById(R.id.textView_week);
				TextView textView_time = (TextView) view.findViewById(R.id.textView_time);
				ImageView imageViewAgree = (ImageView) view.findViewById(R.id.imageView_agree);//同意
				ImageView imageViewDisagree = (ImageView) view.findViewById(R.id.imageView_disagree);//不同意

				textView_date.setText(data.classDate);
				textView_week.setText(data.classWeek);
				textView_time.setText(data.classTime);

				// Editable lesson rows have two states: 0 shows the refused icon and any other
				// value shows the agreed icon.
				if (data.classStatus == 0) {
					imageViewAgree.setVisibility(View.INVISIBLE);
					imageViewDisagree.setVisibility(View.VISIBLE);
				} else {
					imageViewAgree.setVisibility(View.VISIBLE);
					imageViewDisagree.setVisibility(View.INVISIBLE);
				}
			} else if (cellType == ApprovalContentData.type4Gray) {
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row4gray, viewGroup, false);
				}
				TextView textView_date = (TextView) view.findViewById(R.id.textView_date);
				TextView textView_week = (TextView) view.findViewById(R.id.textView_week);
				TextView textView_time = (TextView) view.findViewById(R.id.textView_time);
				ImageView imageViewAgree = (ImageView) view.findViewById(R.id.imageView_agree);//同意
				ImageView imageViewDisagree = (ImageView) view.findViewById(R.id.imageView_disagree);//不同意
				ImageView imageViewInvalid = (ImageView) view.findViewById(R.id.imageView_invalid);//失效
				ImageView imageViewCanceled = (ImageView) view.findViewById(R.id.imageView_canceled);//已销假

				textView_date.setText(data.classDate);
				textView_week.setText(data.classWeek);
				textView_time.setText(data.classTime);
				// Grey rows show the stored server status: 1 agreed, 2 refused, 3 invalid, 4
				// canceled. For any other value the icons keep whatever visibility the layout or
				// the recycled view already had.
				switch (data.classStatus) {
					case 1:
						imageViewAgree.setVisibility(View.VISIBLE);
						imageViewDisagree.setVisibility(View.INVISIBLE);
						imageViewInvalid.setVisibility(View.INVISIBLE);
						imageViewCanceled.setVisibility(View.INVISIBLE);
						break;
					case 2:
						imageViewAgree.setVisibility(View.INVISIBLE);
						imageViewDisagree.setVisibility(View.VISIBLE);
						imageViewInvalid.setVisibility(View.INVISIBLE);
						imageViewCanceled.setVisibility(View.INVISIBLE);
						break;
					case 3:
						imageViewAgree.setVisibility(View.INVISIBLE);
						imageViewDisagree.setVisibility(View.INVISIBLE);
						imageViewInvalid.setVisibility(View.VISIBLE);
						imageViewCanceled.setVisibility(View.INVISIBLE);
						break;
					case 4:
						imageViewAgree.setVisibility(View.INVISIBLE);
						imageViewDisagree.setVisibility(View.INVISIBLE);
						imageViewInvalid.setVisibility(View.INVISIBLE);
						imageViewCanceled.setVisibility(View.VISIBLE);
						break;
				}
			}
			//空行
			else if (cellType == ApprovalContentData.typeSpace) {
				if (view == null) {
					return mInflater.inflate(R.layout.listview_approval_content_rowspace, viewGroup, false);
				}
			}
			//我的留言，可编辑
			else if (cellType == ApprovalContentData.typeText) {
				// The watcher is attached only on first inflation, so a recycled view never
				// collects a second watcher, and mEditText keeps pointing at that one field.
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row5, viewGroup, false);
					//初始化个人留言控件
					mEditText = (EditText) view.findViewById(R.id.editText);
					final TextView textView_length = (TextView) view.findViewById(R.id.textView_length);
					textView_length.setText(String.valueOf(mEditText.length()) + "/" + MAX_NUM);
					mEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							// Pasting to 260 characters deletes positions 255 to 260. That edit
							// fires afterTextChanged again with length 255, so there is no further
							// deletion.
							if (editable.length() > MAX_NUM) {
								editable.delete(MAX_NUM, editable.length());
							}
							textView_length.setText(String.valueOf(editable.length()) + "/" + MAX_NUM);
						}
					});
				}
			}
			//我的留言，不可编辑
			else if (cellType == ApprovalContentData.typeTextGray) {
				if (view == null) {
					view = mInflater.inflate(R.layout.listview_approval_content_row5gray, viewGroup, false);
				}
				TextView textView_text = (TextView) view.findViewById(R.id.textView_text);
				// As with the header, the five-character label "我的留言：" gets the fixed text size,
				// and the remark text follows it unstyled.
				Spannable span = new SpannableString("我的留言：" + data.remark);
				span.setSpan(new AbsoluteSizeSpan(GlobalCode.spToPx(mContext, 16)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView_text.setText(span);
			}
			return view;
		}
	}
}
