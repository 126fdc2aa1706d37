/*
 * Lets the teacher pick up to five assistant teachers for a subject and returns their ids to the
 * schedule screen that opened it. onCreate filters the passed TeacherInfo list down to teachers of
 * the transfer's subject, leaving out the main teacher and adding each teacher once. It then marks
 * the teachers already in assistantTeacherIds as selected. onItemClick toggles a cell and
 * re-applies the cap, disabling the unselected cells while five are chosen. The right bar button
 * returns the selected ids as strings under "resultArr", goBack returns without them, and both
 * choose the target screen from enterType.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.rollcall.ScheduleRollCallActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.AddAssistantCell;
import calvivo.com.teacher.tab.home.items.schedule.model.TeacherInfo;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAssistant;
import calvivo.com.teacher.tab.home.items.schedule.view.AddAssistantAdapter;

//选择助教老师
public class ScheduleSelectAssistantActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Raw list taken from the "TeacherInfoArr" extra; each element is cast to TeacherInfo during
     * filtering.
     */
    private List mListAllTeacherArr;
    /**
     * Supplies enterType, subjectId, mainTeacher and the previously chosen assistant ids.
     */
    private TransferAssistant mTransferAssistant;

    private ListView mListView;
    private ImageView mImageView_nodata;

    private AddAssistantAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_select_assistant);

        //左边返回按钮
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        //中间标题
        mNavigationBarTitle.setText("助教老师");

        //不隐藏键盘
        super.mEnableHideKeyboard = false;

        //右边按钮
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);

        //获取有教师信息的数据
        mTransferAssistant = (TransferAssistant)getIntent().getSerializableExtra("TransferAssistant");

        Object object = getIntent().getExtras().get("TeacherInfoArr");
        if (object != null) {
            mListAllTeacherArr = (List)object;   //ArrayList<TeacherInfo>
        }

        // enterType 0, 1 and 5 share one bar colour and give cells courseType 0; every other value
        // uses the second colour and courseType 1.
        if (mTransferAssistant.enterType == 0 || mTransferAssistant.enterType == 1 || mTransferAssistant.enterType == 5) {
            //设置导航栏颜色
            super.setNavigationBarColor(Color.parseColor("#ff52af00"));

        } else {
            super.setNavigationBarColor(Color.parseColor("#ff8f7aea"));
        }

        //listView
        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

        //筛选教授该科目的老师
        List<AddAssistantCell> dataList = new ArrayList<>();

        for (Object object1 : mListAllTeacherArr) {
            TeacherInfo teacherInfo = (TeacherInfo)object1;

            if (teacherInfo.id == mTransferAssistant.mainTeacher) {
                //选中的主教老师不显示
                continue;
            }

            // Each teacherSubjectLevel entry is a map of strings. The first entry whose subjectId
            // matches supplies the cell's teacherLevelId, so a teacher with several levels of the
            // subject gets one cell.
            List teacherSubjectLevel = teacherInfo.teacherSubjectLevel;
            for (Object object2 : teacherSubjectLevel) {
                Map<String, String> map = (Map<String, String>)object2;

                int subjectId = Integer.parseInt(map.get("subjectId"));
                if (mTransferAssistant.subjectId == subjectId) {
                    //重置各cell参数
                    AddAssistantCell addAssistantCell = new AddAssistantCell();

                    if (mTransferAssistant.enterType == 0 || mTransferAssistant.enterType == 1 || mTransferAssistant.enterType == 5) {
                        addAssistantCell.courseType = 0;
                    } else {
                        addAssistantCell.courseType = 1;
                    }

                    addAssistantCell.teacherId = teacherInfo.id;
                    addAssistantCell.teacherName = teacherInfo.name;
                    addAssistantCell.teacherLevelId = Integer.parseInt(map.get("levelId"));
                    addAssistantCell.mSelected = false;
                    addAssistantCell.mDisabled = false;

                    dataList.add(addAssistantCell);
                    break; //同一老师只添加一次
                }
            }
        }

        //判断选择那几个, 前面传递进来的数据
        for (AddAssistantCell addAssistantCell : dataList) {
            // Incoming ids are strings and are compared numerically. An id that matches no listed
            // teacher gets no cell, so it is absent from the list that navigationBarRight returns.
            for (String value : (List<String>) mTransferAssistant.assistantTeacherIds) {
                if (Integer.parseInt(value) == addAssistantCell.teacherId) {
                    addAssistantCell.mSelected = true;
                    break;
                }
            }
        }

        //最多选择5个
        int number = 0;
        for (AddAssistantCell addAssistantCell : dataList) {
            if (addAssistantCell.mSelected) {
                ++number;
            }
        }

        // Same cap rule as in onItemClick. With 5 or more selected, for example 5 of 8 cells, the
        // other 3 are disabled; below 5, every cell is enabled again.
        if (number >= 5) {
            for (AddAssistantCell addAssistantCell : dataList) {
                if (!addAssistantCell.mSelected) {
                    addAssistantCell.mDisabled = true;
                }
            }
        } else {
            for (AddAssistantCell addAssistantCell : dataList) {
                addAssistantCell.mDisabled = false;
            }
        }

        //添加数据到adapter
        mAdapter = new AddAssistantAdapter(this, dataList);
        mListView.setAdapter(mAdapter);

        if (mAdapter.mData.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        } else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //返回
    @Override
    public void goBack() {
        Intent intent = null;

        // Maps enterType 0 to 5 to the calling screen; both 4 and 5 go to roll call.
        switch (mTransferAssistant.enterType) {
            case 0: //周期排课
                intent = new Intent(this, ScheduleAddClassActivity.class);
                break;

            case 1: //周期调课
                intent = new Intent(this, ScheduleMoveClassActivity.class);
                break;

            case 2: //单次排课
                intent = new Intent(this, ScheduleAddSingleActivity.class);
                break;

            case 3: //单次调课
                intent = new Intent(this, ScheduleMoveSingleActivity.class);
                break;

            case 4: //在线点名
            case 5: //在线点名
                intent = new Intent(this, ScheduleRollCallActivity.class);
                break;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The caller is brought forward without "resultArr", so its current assistant list stays
        // as it was.
        setResult(RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    //完成
    @Override
    public void navigationBarRight() {
        // Ids are gathered in list order as strings, the same form ScheduleSelectActivity stores
        // in assistantTeacherIds.
        List<String> resultArr = new ArrayList<>();
        for (AddAssistantCell addAssistantCell : mAdapter.mData) {
            if (addAssistantCell.mSelected) {
                resultArr.add(String.valueOf(addAssistantCell.teacherId));
            }
        }

        Intent intent = null;
        switch (mTransferAssistant.enterType) {
            case 0: //周期排课
                intent = new Intent(this, ScheduleAddClassActivity.class);
                break;

            case 1: //周期调课
                intent = new Intent(this, ScheduleMoveClassActivity.class);
                break;

            case 2: //单次排课
                intent = new Intent(this, ScheduleAddSingleActivity.class);
                break;

            case 3: //单次调课
                intent = new Intent(this, ScheduleMoveSingleActivity.class);
                break;

            case 4: //在线点名
            case 5: //在线点名
                intent = new Intent(this, ScheduleRollCallActivity.class);
                break;
        }

        // An enterType outside 0 to 5 leaves intent null, and the tap does nothing.
        if (intent != null) {
            intent.putExtra("resultArr", (Serializable) resultArr);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的Activity移到栈顶, 不重新创建

            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the adapter set in onCreate, so toggling through it and counting through
        // mAdapter act on the same cells.
        AddAssistantAdapter adapter = (AddAssistantAdapter) parent.getAdapter();

        AddAssistantCell addAssistantCell = adapter.mData.get(position);
        addAssistantCell.mSelected = !addAssistantCell.mSelected;

        //最多选择5个
        int number = 0;
        for (AddAssistantCell addAssistantCell1 : mAdapter.mData) {
            if (addAssistantCell1.mSelected) {
                ++number;
            }
        }

        if (number >= 5) {
            for (AddAssistantCell addAssistantCell1 : mAdapter.mData) {
                if (!addAssistantCell1.mSelected) {
                    addAssistantCell1.mDisabled = true;
                }
            }
        } else {
            for (AddAssistantCell addAssistantCell1 : mAdapter.mData) {
                addAssistantCell1.mDisabled = false;
            }
        }

        // Redraws the rows so the changed selected and disabled flags show.
        mAdapter.notifyDataSetChanged();
    }
}
