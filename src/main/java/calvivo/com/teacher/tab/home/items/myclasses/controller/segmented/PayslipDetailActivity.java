/*
 * Shows one payslip record as a scrollable list: onCreate reads a PayslipRecordData from the
 * launching intent, flattens it into PayslipDetailData rows and gives them to a
 * PayslipDetailAdapter on the ListView. There are up to three sections (salary, performance,
 * other), and each appears only when its list is non-empty. Each section opens with a row of type
 * 0 carrying the section total, followed by its entries. Type 1 marks entry rows and type 2 marks
 * the per-class or per-subject rows listed under a performance item. The rows are built once and
 * never changed, and goBack returns to SalarySegmentedActivity.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.payslip.PayslipDetailData;
import calvivo.com.teacher.tab.home.items.myclasses.model.payslip.PayslipRecordData;
import calvivo.com.teacher.tab.home.items.myclasses.view.payslip.PayslipDetailAdapter;

/**
 * Must be started with an intent whose "TransferData" extra is a PayslipRecordData, because
 * onCreate reads its name and all three lists without checking for null.
 */
public class PayslipDetailActivity extends MyAppCompatActivity {
    /**
     * Record taken from the intent in onCreate; it is the only source of every row shown.
     */
    private PayslipRecordData mReceiveData;
    private PayslipDetailAdapter mPayslipDetailAdapter;
    private ListView mListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a ListView with id listView for the lookup below.
        setContentView(R.layout.activity_class_payslip_detail);

        //取得數據
        mReceiveData = (PayslipRecordData) getIntent().getSerializableExtra("TransferData");

        //設置標題
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        // mNavigationBarLeft and mNavigationBarTitle are inherited from MyAppCompatActivity; the
        // record's name becomes the page title.
        mNavigationBarTitle.setText(mReceiveData.name);

        mListView = (ListView) findViewById(R.id.listView);

        //初始化列表
        List<PayslipDetailData> rows = new ArrayList<>();

        //工資項目
        if (mReceiveData.salaryList.size() > 0) {
            Double total = 0d;
            for (PayslipRecordData.PayslipSalaryItem item : mReceiveData.salaryList) {
                total += item.money;
            }
            rows.add(new PayslipDetailData(0, "工资项", String.format("\u00A5%.2f", total)));

            for (PayslipRecordData.PayslipSalaryItem item : mReceiveData.salaryList) {
                rows.add(new PayslipDetailData(1, item.name, String.format("\u00A5%.2f", item.money)));
            }
        }

        // Performance section: the header sums item.performance, and then each item adds its type
        // 2 sub-rows followed by one type 1 formula row.
        if (mReceiveData.performanceList.size() > 0) {
            Double total = 0d;
            for (PayslipRecordData.PayslipPerformanceItem item : mReceiveData.performanceList) {
                total += item.performance;
            }
            rows.add(new PayslipDetailData(0, "绩效项", String.format("\u00A5%.2f", total)));

            for (PayslipRecordData.PayslipPerformanceItem item : mReceiveData.performanceList) {
                // Sub-rows come before the item's formula row, so each breakdown is listed above
                // the line that summarises it.
                for (PayslipRecordData.PayslipPerformanceSubItem sub_item : item.list) {
                    String name;
                    // A sub-item tied to a class is labelled by class name; otherwise it is
                    // labelled "subject(level)".
                    if (sub_item.classId != null) {
                        name = sub_item.className;
                    } else {
                        name = sub_item.subjectName + "(" + sub_item.subjectLevelName + ")";
                    }
                    String times = "";
                    // For performanceType 4, discountType picks the quantity shown: 0 gives the
                    // people count, 1 gives money (amount when priceType is 0, realAmount
                    // otherwise) and 2 gives the lesson count. Any other discountType leaves the
                    // text empty, and every other performanceType shows lessonCount in class
                    // hours.
                    if (item.performanceType.equals(4)) {
                        switch (item.discountType) {
                            case 0:
                                times = String.format("%d人", sub_item.peopleCount);
                                break;
                            case 1:
                                if (item.priceType.equals(0)) {
                                    times = String.format("%.2f\u5143", sub_item.amount);
                                } else {
                                    times = String.format("%.2f\u5143", sub_item.realAmount);
                                }
                                break;
                            case 2:
                                times = String.format("%d节", sub_item.lessonCount);
                                break;
                        }
                    } else {
                        times = String.format("%d课时", sub_item.lessonCount);
                    }
                    rows.add(new PayslipDetailData(2, name, times));
                }

                // Builds the formula text for the item's summary row; it stays empty when no
                // branch below matches.
                String detail = "";
                if (item.performanceType.equals(4)) {
                    switch (item.discountType) {
                        case 0:
                            // Sums people across sub-items and multiplies by model1 per person,
                            // e.g. 5 and 7 people with model1 20 give "12人 x 20.00元".
                            Integer list_sum = 0;
                            for (PayslipRecordData.PayslipPerformanceSubItem sub_item : item.list) {
                                list_sum += sub_item.peopleCount;
                            }
                            detail = String.format("%d人 x %.2f元", list_sum, item.model1);
                            break;
                        case 1:
                            // Sums the same money field the sub-rows showed and applies model1 as
                            // a percentage; %% prints a literal percent sign, e.g. 1000 and 500
                            // with model1 10 give "1500.00元 x 10.00%".
                            Double private_sum = 0d;
                            for (PayslipRecordData.PayslipPerformanceSubItem sub_item : item.list) {
                                if (item.priceType.equals(0)) {
                                    private_sum += sub_item.amount;
                                } else {
                                    private_sum += sub_item.realAmount;
                                }
                            }
                            detail = String.format("%.2f元 x %.2f%%", private_sum, item.model1);
                            break;
                        case 2:
                            // Sums lesson counts and multiplies by model1 per lesson, e.g. 4 and 6
                            // lessons with model1 30 give "10节 x 30.00元".
                            Integer packet_sum = 0;
                            for (PayslipRecordData.PayslipPerformanceSubItem sub_item : item.list) {
                                packet_sum += sub_item.lessonCount;
                            }
                            detail = String.format("%d节 x %.2f元", packet_sum, item.model1);
                            break;
                    }
                } else {
                    String unit1 = "";
                    String unit2 = "";
                    // calcType 0 uses a single rate: performanceType 0 to 3 chooses the unit
                    // before and after model1, and any other type shows "--" for both.
                    if (item.calcType.equals(0)) {
                        //單一規格
                        if(item.performanceType.equals(3)) {
                            unit1 = "课时 x ";
                        } else if (item.performanceType.equals(2)) {
                            unit1 = "元 x ";
                        } else if (item.performanceType.equals(0)) {
                            unit1 = "节 x ";
                        } else if (item.performanceType.equals(1)) {
                            unit1 = "人 x ";
                        } else {
                            unit1 = "--";
                        }
                        if (item.performanceType.equals(3)) {
                            unit2 = "元/课时";
                        } else if (item.performanceType.equals(2)) {
                            unit2 = "%";
                        } else if (item.performanceType.equals(0)) {
                            unit2 = "元/节";
                        } else if (item.performanceType.equals(1)){
                            unit2 = "元/人";
                        } else {
                            unit2 = "--";
                        }
                        // Type 2 counts are money, so they keep two decimals; other counts are
                        // rounded to whole numbers, e.g. a count of 12.0 prints as "12".
                        if (item.performanceType.equals(2)) {
                            detail = String.format("%.2f%s%.2f%s", item.count, unit1, item.model1, unit2);
                        } else {
                            detail = String.format("%.0f%s%.2f%s", item.count, unit1, item.model1, unit2);
                        }
                    } else {
                        // For other calcTypes, discountType picks the units: 0 uses the same pairs
                        // as the single-rate case, 1 turns most types into amount times percent,
                        // and 2 shows a fixed amount for every type.
                        switch (item.discountType) {
                            case 0:
                                if (item.performanceType.equals(3)) {
                                    unit1 = "课时 x ";
                                } else if (item.performanceType.equals(2)) {
                                    unit1 = "元 x ";
                                } else if (item.performanceType.equals(0)) {
                                    unit1 = "节 x ";
                                } else if (item.performanceType.equals(1)) {
                                    unit1 = "人 x ";
                                } else {
                                    unit1 = "--";
                                }
                                if (item.performanceType.equals(3)) {
                                    unit2 = "元/课时";
                                } else if (item.performanceType.equals(2)) {
                                    unit2 = "%";
                                } else if (item.performanceType.equals(0)) {
                                    unit2 = "元/节";
                                } else if (item.performanceType.equals(1)){
                                    unit2 = "元/人";
                                } else {
                                    unit2 = "--";
                                }
                                break;
                            case 1:
                                if (item.performanceType.equals(3)) {
                                    unit1 = "元 x ";
                                } else if (item.performanceType.equals(2)) {
                                    unit1 = "固定金额";
                                } else if (item.performanceType.equals(0)) {
                                    unit1 = "元 x ";
                                } else if (item.performanceType.equals(1)){
                                    unit1 = "元 x ";
                                } else {
                                    unit1 = "--";
                                }
                                if (item.performanceType.equals(3)) {
                                    unit2 = "%";
                                } else if (item.performanceType.equals(2)) {
                                    unit2 = "元";
                                } else if (item.performanceType.equals(0)) {
                                    unit2 = "%";
                                } else if (item.performanceType.equals(1)){
                                    unit2 = "%";
                                } else {
                                    unit2 = "--";
                                }
                                break;
                            case 2:
                                if (item.performanceType.equals(3)) {
                                    unit1 = "固定金额";
                                    unit2 = "元";
                                } else if (item.performanceType.equals(2)) {
                                    unit1 = "固定金额";
                                    unit2 = "元";
                                } else if (item.performanceType.equals(0)) {
                                    unit1 = "固定金额";
                                    unit2 = "元";
                                } else if (item.performanceType.equals(1)){
                                    unit1 = "固定金额";
                                    unit2 = "元";
                                } else {
                                    unit1 = "--";
                                    unit2 = "元";
                                }
                                break;
                        }
                        // A gradType other than null, 0 or 1 means tiered rates. The tiers in
                        // model2 are read from last to first and joined with " + ", e.g. type 0
                        // with model2 [(10,50),(5,60)] gives "5节 x 60.00元/节 + 10节 x 50.00元/节". The
                        // units chosen above are not used in this branch.
                        if (item.gradType != null && !item.gradType.equals(0) && !item.gradType.equals(1)) {
                            ArrayList<String> tierTexts = new ArrayList<>();
                            for (int i = item.model2.size()-1;i>=0;i--) {
                                PayslipRecordData.PayslipPerformanceModel model = item.model2.get(i);
                                // Only performanceType 0 to 3 add tier text; other types, or an
                                // empty model2, leave detail as an empty string.
                                switch (item.performanceType) {
                                    case 0:
                                        tierTexts.add(String.format("%.0f节 x %.2f元/节", model.count, model.model));
                                        break;
                                    case 1:
                                        tierTexts.add(String.format("%.0f人 x %.2f元/人", model.count, model.model));
                                        break;
                                    case 2:
                                        tierTexts.add(String.format("%.2f元 x %.2f%%", model.count, model.model));
                                        break;
                                    case 3:
                                        tierTexts.add(String.format("%.0f课时 x %.2f元/课时", model.count, model.model));
                                        break;
                                }
                            }
                            detail = TextUtils.join(" + ", tierTexts);
                        } else {
                            // Whole-number counts only when discountType is 0 and the type is not
                            // money-based; every other case prints two decimals.
                            if (item.discountType.equals(0) && !item.performanceType.equals(2)) {
                                detail = String.format("%.0f%s%.2f%s", item.count, unit1, item.model1, unit2);
                            } else {
                                detail = String.format("%.2f%s%.2f%s", item.count, unit1, item.model1, unit2);
                            }
                        }
                    }
                }
                // The amount shown is the stored item.performance, not a value computed from the
                // formula text, so the two are only as consistent as the record's data.
                rows.add(new PayslipDetailData(1, detail, String.format("\u00A5%.2f", item.performance)));
            }
        }

        if (mReceiveData.otherList.size() > 0) {
            Double total = 0d;
            for (PayslipRecordData.PayslipOtherItem item : mReceiveData.otherList) {
                if (item.type == 0) {
                    total += item.money;
                } else {
                    total -= item.money;
                }
            }
            rows.add(new PayslipDetailData(0, "其他项", String.format("\u00A5%.2f", total)));

            for (PayslipRecordData.PayslipOtherItem item : mReceiveData.otherList) {
                if (item.type == 0) {
                    rows.add(new PayslipDetailData(1, item.name, String.format("\u00A5%.2f", item.money)));
                } else {
                    // Non-zero types are shown with a minus after the sign so deductions read as
                    // negative, even though money itself is stored as a positive amount.
                    rows.add(new PayslipDetailData(1, item.name, String.format("\u00A5-%.2f", item.money)));
                }
            }
        }

        //設置適配器
        mPayslipDetailAdapter = new PayslipDetailAdapter(this, rows);
        //設置適配器
        mListView.setAdapter(mPayslipDetailAdapter);

        //除錯輸出
        GlobalCode.print("PayslipDetailActivity onCreate");
    }

    /**
     * Only logs the teardown; the activity holds nothing that needs releasing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //除錯輸出
        GlobalCode.print("PayslipDetailActivity onDestroy");
    }

    //返回上一頁
    @Override
    public void goBack() {
        // REORDER_TO_FRONT brings an existing SalarySegmentedActivity in the task forward instead
        // of stacking a new one, and finish then removes this detail page so going back does not
        // return here.
        Intent intent = new Intent(this, SalarySegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
