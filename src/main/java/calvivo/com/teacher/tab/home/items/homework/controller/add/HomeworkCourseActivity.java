/*
 * Lets a teacher pick a course, either a single subject course or a class, before moving on to
 * student selection; the "isHomework" extra is carried through unchanged. Loading is chained.
 * onCreate requests the single courses, and parserSingle builds the list and only then requests
 * the classes, which parserGroup appends to the same adapter. Replies from both MyHttpRequest
 * objects arrive in onStringFinishLoading and are routed by which object sent them. Tapping a row
 * packs its fields into a TransferDataCourse for HomeworkStudentActivity.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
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
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.homework.model.add.CourseCell;
import calvivo.com.teacher.tab.home.items.homework.model.add.TransferDataCourse;
import calvivo.com.teacher.tab.home.items.homework.view.add.CourseAdapter;

public class HomeworkCourseActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

  /**
   * Copied from the intent's "isHomework" extra (default true) and passed on to the next screen;
   * it also picks between a colored and an image navigation bar.
   */
  private boolean mIsHomework = true;

  private ListView mListView;
  private ImageView mImageView_nodata;
  private CourseAdapter mCustomAdapter;
  private MyHttpRequest mHttpRequestSingle;
  private MyHttpRequest mHttpRequestGroup;
  private ProgressDialog mProgressDialog;

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_homework_course);

    mNavigationBarLeft.setVisibility(View.VISIBLE);
    mNavigationBarLeft.setClickable(true);
    mNavigationBarTitle.setText("选择科目");

    Intent intent = this.getIntent();
    if (intent.getBooleanExtra("isHomework", true)) {

      mIsHomework = true;
      super.setNavigationBarColor(Color.argb(255, 126, 228, 182));
    }
    else {

      mIsHomework = false;
      super.setNavigationBarDrawable(R.mipmap.top_4);
    }

    mListView = (ListView)findViewById(R.id.listView);
    mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

    // A blank 16 dp footer adds space below the last row; it also adds one extra list position,
    // which onItemClick filters out.
    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(this, 16));
    View view = new View(this);
    view.setLayoutParams(param);
    mListView.addFooterView(view);

    mListView.setOnItemClickListener(this);

    // Two separate request objects let onStringFinishLoading tell the single-course reply from the
    // class reply by identity.
    mHttpRequestSingle = new MyHttpRequest(this);
    mHttpRequestGroup = new MyHttpRequest(this);
    mProgressDialog = GlobalCode.newProgressDialog(this);

    // Only the single-course request is sent here; the class request follows from parserSingle
    // once singles have parsed.
    this.httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
    mProgressDialog.setMessage("加载中...");
    mProgressDialog.show();

    GlobalCode.print("HomeworkCourseActivity onCreate");
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    GlobalCode.print("~ HomeworkCourseActivity onDestroy");

    // The progress dialog is tied to this activity's window, so it is dismissed as the activity
    // goes away.
    mProgressDialog.dismiss();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // MyAppCompatActivity
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void goBack() {

    // REORDER_TO_FRONT brings an existing HomeworkSegmentedActivity forward instead of stacking a
    // new copy, and then this screen finishes.
    Intent intent = new Intent(this, HomeworkSegmentedActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    this.startActivity(intent);

    this.finish();
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Private
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////
  private void httpRequestSingle(String username, String token, String teacherID) {

    List list = new ArrayList();
    list.add(new MyHttpParameters("token", token));
    list.add(new MyHttpParameters("teacherId", teacherID));

    // Only the token and teacherId go into the query string; the username argument is not sent.
    String parameters = MyHttpParameters.parameterstoString(list);
    String url = "https://app.example/app/teacher/ajax/listsinglecourse?" + parameters;

    mHttpRequestSingle.requestString(url);
  }

  private void httpRequestGroup(String username, String token, String teacherID) {

    List list = new ArrayList();
    list.add(new MyHttpParameters("token", token));
    list.add(new MyHttpParameters("teacherId", teacherID));

    String parameters = MyHttpParameters.parameterstoString(list);
    String url = "https://app.example/app/teacher/ajax/listgroupcourse?" + parameters;

    mHttpRequestGroup.requestString(url);
  }

  public void onStringFinishLoading(MyHttpRequest httpRequest, String content) {

    // Both replies share one progress dialog, so it is closed before parsing, and parserSingle
    // reopens it for the class request.
    mProgressDialog.cancel();
    mProgressDialog.hide();

    if (httpRequest.equals(mHttpRequestSingle)) { parserSingle(content); }
    else if (httpRequest.equals(mHttpRequestGroup)) { parserGroup(content); }
  }

  public void onStringFailWithError(MyHttpRequest httpRequest) {

    mProgressDialog.cancel();
    mProgressDialog.hide();
  }

  private void parserSingle(String content) {

    try {

      // A null result from mJsonParser.error skips parsing entirely and leaves the list as it was.
      JSONObject json = mJsonParser.error(content);
      if (json != null) {

        // The expected reply has an outer "data" array whose first element holds an inner "data"
        // array of course objects. Only that first element is read, and an empty outer array stops
        // here without asking for classes.
        JSONArray array = json.getJSONArray("data");
        if (array.length() > 0) {

          JSONObject jsonObject = array.getJSONObject(0);
          List list = new ArrayList();

          JSONArray array1 = jsonObject.getJSONArray("data");
          for (int i = 0; i < array1.length(); i++) {

            JSONObject jsonObject1 = array1.getJSONObject(i);
            Map map = new HashMap();

            Iterator iterator = jsonObject1.keys();
            while (iterator.hasNext()) {

              String key = (String)iterator.next();
              // Every value is stored as a string through getString, so numeric ids arrive as text
              // and are parsed later in onItemClick.
              String string = jsonObject1.getString(key);

              map.put(key, string);
            }

            list.add(new CourseCell(CourseCell.kTYPE_SINGLE, map));
          }

          // A fresh adapter replaces any previous one. parserGroup relies on this adapter
          // existing, which holds because the class request is only sent from here.
          mCustomAdapter = new CourseAdapter(this, list);
          mListView.setAdapter(mCustomAdapter);

          if (mCustomAdapter.mData.size() > 0) { mImageView_nodata.setVisibility(View.INVISIBLE); }
          else { mImageView_nodata.setVisibility(View.VISIBLE); }

          // 查询班
          this.httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
          mProgressDialog.setMessage("加载中...");
          mProgressDialog.show();
        }
      }
    }
    catch (JSONException e) {

      e.printStackTrace();
    }
  }

  private void parserGroup(String content) {

    try {

      JSONObject json = mJsonParser.error(content);
      if (json != null) {

        JSONArray array = json.getJSONArray("data");
        if (array.length() > 0) {

          JSONObject jsonObject = array.getJSONObject(0);
          List list = new ArrayList();

          JSONArray array1 = jsonObject.getJSONArray("data");
          for (int i = 0; i < array1.length(); i++) {

            JSONObject jsonObject1 = array1.getJSONObject(i);
            Map map = new HashMap();

            Iterator iterator = jsonObject1.keys();
            while (iterator.hasNext()) {

              String key = (String)iterator.next();
              String string = jsonObject1.getString(key);

              map.put(key, string);
            }

            list.add(new CourseCell(CourseCell.kTYPE_GROUP, map));
          }

          // Class rows are appended after the single-course rows, so singles always come first in
          // the list.
          mCustomAdapter.mData.addAll(list);
          mCustomAdapter.notifyDataSetChanged();

          // The empty-state image shows only when neither reply produced a row.
          if (mCustomAdapter.mData.size() > 0) { mImageView_nodata.setVisibility(View.INVISIBLE); }
          else { mImageView_nodata.setVisibility(View.VISIBLE); }
        }
      }
    }
    catch (JSONException e) {

      e.printStackTrace();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // AdapterView.OnItemClickListener
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Excludes the footer: with three courses, the footer sits at position 3 and fails 3 < 3.
    if (position < mCustomAdapter.mData.size()) {

      CourseCell courseCell = (CourseCell)mCustomAdapter.mData.get(position);
      if (courseCell == null) { return; }

      Map map = courseCell.map;
      if (map == null) { return; }

      String name = "";
      int subjectId = 0;
      int subjectLevelId = 0;
      int classId = 0;
      int courseType = 0;

      // Type 1 is a single course, otherwise a class
      if (courseCell.type == CourseCell.kTYPE_SINGLE) {

        // Single courses show as "subjectName(subjectLevelName)", for example "Math(Grade 2)", and
        // carry subject ids with classId 0 and courseType 1. Class rows carry only classId, with
        // courseType 0.
        name = String.format("%s(%s)", (String)map.get("subjectName"), (String)map.get("subjectLevelName"));
        subjectId = Integer.parseInt((String)map.get("subjectId"));
        subjectLevelId = Integer.parseInt((String)map.get("subjectLevelId"));
        classId = 0;
        courseType = 1;
      }
      else {

        name = (String)map.get("className");
        subjectId = 0;
        subjectLevelId = 0;
        classId = Integer.parseInt((String)map.get("classId"));
        courseType = 0;
      }

      Intent intent = new Intent(this, HomeworkStudentActivity.class);
      intent.putExtra("TransferData", new TransferDataCourse(name, subjectId, subjectLevelId, classId, courseType));
      intent.putExtra("isHomework", mIsHomework);
      this.startActivity(intent);
      // Slides the new screen in from the right while this one leaves to the left.
      this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
  }
}
