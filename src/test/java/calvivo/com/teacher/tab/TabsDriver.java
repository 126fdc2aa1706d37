package calvivo.com.teacher.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import code.common.model.MySQL;

/** AppDriver for the tab screens: the app's database of this test, fragments of the tabs. */
public abstract class TabsDriver extends AppDriver {

    /** MySQL keeps its database in static fields, which outlive a test: open this test's one. */
    @Before
    public void reopenDatabase() {
        MySQL.close();
        MySQL.init(RuntimeEnvironment.getApplication());
    }

    protected Fragment fragment(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment child(Fragment parent, int id) {
        return parent.getChildFragmentManager().findFragmentById(id);
    }

    protected View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected void clickIn(Fragment fragment, int id) {
        view(fragment, id).performClick();
        drain();
    }

    /** The class of the screen the app started last (without starting it). */
    protected String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Selects a page of the messages tab: 0 审核, 1 消息. */
    protected void openMsgPage(TabbarActivity tabs, int page) {
        tabs.mTabHost.setCurrentTab(1);
        drain();
        ((TabHost) view(fragment(tabs, R.id.tabMsg), R.id.tabhost)).setCurrentTab(page);
        drain();
    }

    protected ListView list(Fragment fragment) {
        return (ListView) view(fragment, R.id.listView);
    }

    protected String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected int rowVisibility(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
    }

    protected void back(Activity activity) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        drain();
    }
}
