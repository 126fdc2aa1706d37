package calvivo.com.teacher.tab.home.items.myclasses;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.LocalDate;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;

/** Opens the home grid's cells and reaches into the area's fragments and date dialogs. */
public abstract class MyClassesDriver extends AppDriver {

    public static final int MY_STUDENTS = 3;
    public static final int MY_CLASSES = 5;

    /** Logs in, taps the home grid cell and returns the screen it opens. */
    protected <T extends Activity> T openCell(int position, Class<T> screen) {
        GridView grid = loginToTabs().findViewById(R.id.gridView);
        clickItem(grid, position);
        return next(screen);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(FragmentActivity activity, int id) {
        return (T) activity.getSupportFragmentManager().findFragmentById(id);
    }

    protected void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        drain();
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Sets the date picker of the DialogFragment with this tag and taps its OK button. */
    protected void pickDate(FragmentActivity activity, String tag, LocalDate day) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        DatePicker picker = dialog.getDialog().findViewById(R.id.datePicker);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /** The texts of a list row's TextViews, joined by "|". */
    protected String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            if (view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
