/*
 * Dialog that shows a grid of classes through a ScheduleComplexAdapter and reports taps and
 * closing to a ScheduleComplexDialogCallBack. The constructor builds the adapter from the class
 * list and icon options. onCreate attaches it to the grid once the layout exists.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleComplexAdapter;

public class ScheduleComplexDialog extends Dialog implements AdapterView.OnItemClickListener {
    protected ScheduleComplexDialogCallBack mCallBack;
    protected GridView mGridView;
    protected ScheduleComplexAdapter mAdapter;

    public ScheduleComplexDialog(Context context, List classList, boolean isMoveIcon, int showChangeIcon, ScheduleComplexDialogCallBack callBack) {
        super(context);
        // A transparent window background leaves only the layout's own drawing visible around the
        // grid.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ScheduleComplexAdapter(getContext(), classList, isMoveIcon, showChangeIcon);
        mCallBack = callBack;
    }

    /**
     * onStop runs when the dialog goes away, so the close callback fires for a dismiss and a
     * cancel alike; the callback passed to the constructor must not be null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mCallBack.onScheduleComplexDialogClose(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_complex_dialog);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Each grid item is a Map whose "classData" entry is the ClassData passed on; the dialog does
     * not dismiss itself here and leaves that to the callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassData classData = (ClassData)((Map)mAdapter.mData.get(position)).get("classData");
        mCallBack.onScheduleComplexDialogItemClick(this, classData);
    }

}
