/*
 * Checks the payslip tab of the MyClasses salary screen. Payslips load twelve a page through the
 * footer, and a row opens a detail list of its parts. Exactly twelve payslips leave nothing more
 * to load, and none at all shows the empty image. openPayslips and footer serve both cases.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import code.common.view.pullableview.PullableLayout;
import standin.Admin;

public class PayslipFragmentTest extends MyClassesDriver {

    PayslipFragment openPayslips() {
        SalarySegmentedActivity screen = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTabByTag("payslip");
        // The tab is chosen by its tag, and drain() lets its first page load.
        drain();
        return fragment(screen, R.id.tab2);
    }

    TextView footer(PayslipFragment f) {
        PullableLayout pull = f.getView().findViewById(R.id.pullableLayout);
        // As on the homework lists, the footer is the pullable layout's last child.
        return (TextView) pull.getChildAt(pull.getChildCount() - 1);
    }

    @Test
    public void payslipsComeTwelveAPageAndOneOpensWithItsBreakdown() {
        PayslipFragment f = openPayslips();
        ListView list = f.getView().findViewById(R.id.listView);
        // Twelve of the thirteen payslips fit the first page, newest first.
        assertEquals(12, list.getAdapter().getCount());
        // The total adds the three parts: 3500.00 + 1200.00 + 150.00 = 4850.00.
        assertEquals("2026年2月工资条|2026-02-06 09:30|工资项：3500.00|绩效项：1200.00|其他项：150.00|合计：4850.00|", row(list, 0));
        assertEquals("2025年3月工资条|2025-03-06 09:30|工资项：3000.00|绩效项：0.00|其他项：0.00|合计：3000.00|", row(list, 11));

        footer(f).performClick();
        drain();
        // The footer click loads the thirteenth and oldest payslip, after which the footer says no
        // more.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("2025年2月工资条", row(list, 12).split("\\|")[0]);
        assertEquals("没有更多数据", footer(f).getText().toString());

        clickItem(list, 0);
        ListView detail = next(PayslipDetailActivity.class).findViewById(R.id.listView);
        // The first payslip's detail has ten rows, with each part's total and its items.
        assertEquals(10, detail.getAdapter().getCount());
        assertEquals("工资项|¥3500.00|", row(detail, 0));
        assertEquals("交通补贴|¥500.00|", row(detail, 2));
        assertEquals("钢琴(初级)|12课时|", row(detail, 4));
        // Lessons times rate: 20 × 60.00 = 1200.00, matching the 绩效项 in the list row.
        assertEquals("20节 x 60.00元/节|¥1200.00|", row(detail, 6));
        assertEquals("其他项|¥150.00|", row(detail, 7));
    }

    @Test
    public void exactlyOnePageOffersNoMoreAndNoPayslipsShowTheEmptyImage() {
        // Deleting payslip 7401 leaves exactly twelve, one full page.
        Admin.call("delete", "table", "payslip", "id", "7401");
        PayslipFragment f = openPayslips();
        ListView list = f.getView().findViewById(R.id.listView);
        assertEquals(12, list.getAdapter().getCount());
        // A full page with nothing beyond it already shows 没有更多数据.
        assertEquals("没有更多数据", footer(f).getText().toString());
        footer(f).performClick();
        drain();
        // Clicking that footer loads nothing more.
        assertEquals(12, list.getAdapter().getCount());
        // While rows are present, the no-data image stays invisible.
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.imageView_nodata).getVisibility());

        // Ids 7402 to 7413 are the twelve left, so none remain.
        for (int id = 7402; id <= 7413; id++) Admin.call("delete", "table", "payslip", "id", "" + id);
        TabHost tabs = f.getActivity().findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag("clockin");
        // Switching to another tab and back reloads the payslip tab.
        tabs.setCurrentTabByTag("payslip");
        drain();
        assertEquals(0, list.getAdapter().getCount());
        // An empty load shows the no-data image.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.imageView_nodata).getVisibility());
    }
}
