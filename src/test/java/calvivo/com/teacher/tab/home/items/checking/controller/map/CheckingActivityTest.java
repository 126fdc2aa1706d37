/*
 * Tests clock-in and clock-out on the attendance map screen with the real AMap location service.
 * openChecking grants permissions, binds APSService into the app, opens grid cell 4, and feeds
 * simulated GPS fixes until the map reports a position near the expected converted point. Tests
 * then click the clock buttons, confirm the dialog, and compare the time stored in
 * teacherclockinlog with the time shown on screen. A position outside SIGN_RANGE, or a clock-out
 * without a clock-in, must raise an alert and store nothing.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import com.amap.api.location.APSService;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.other.GlobalCode;
import standin.Admin;

public class CheckingActivityTest extends AppDriver {

    /** School 1 of data.txt (GCJ-02) and its signRange. */
    static final LatLng SCHOOL = new LatLng(23.1066, 113.32452);
    /**
     * In metres; a fix farther than this from SCHOOL is refused.
     */
    static final double SIGN_RANGE = 300;
    /** The SDK turns the platform's WGS-84 fix into GCJ-02, near the school about +(-0.0026, 0.0054). */
    static final double WGS_LAT = 23.1066 + 0.0026;
    /**
     * Subtracting the offset here means the converted fix lands on SCHOOL itself.
     */
    static final double WGS_LNG = 113.32452 - 0.0054;

    /**
     * Kept so that each simulated fix goes to the same shadowed manager.
     */
    private LocationManager mLocationManager;

    @Test
    public void clockInInsideTheSignRangeIsRecordedOnce() {
        CheckingActivity checking = openChecking(WGS_LAT, WGS_LNG);
        // The school marker is found by its title among all on-screen markers.
        Marker school = null;
        for (Marker m : map(checking).getMapScreenMarkers()) {
            if ("城东校区".equals(m.getTitle())) school = m;
        }
        assertEquals("东风路100号2楼", school.getSnippet());
        assertEquals(SCHOOL.latitude, school.getPosition().latitude, 1e-6);
        assertEquals(SCHOOL.longitude, school.getPosition().longitude, 1e-6);
        // Before clocking in, the start time shows the placeholder.
        assertEquals("--", text(checking, R.id.textView_WorkStartTime));

        click(checking, R.id.btn_in_key);
        assertEquals("确定记录为上班时间？", alert());
        // The positive button sends the clock-in.
        confirm();

        String recorded = Admin.call("get", "table", "teacherclockinlog", "teacherId", GlobalCode.teacherID,
                "day", LocalDate.now().toString(), "field", "realWorkStartTime");
        // Stored as HH:mm:ss, 8 characters; the screen shows the first five.
        assertEquals(8, recorded.length());
        assertEquals(recorded.substring(0, 5), text(checking, R.id.textView_WorkStartTime));
        assertEquals("--", text(checking, R.id.textView_WorkEndTime));

        click(checking, R.id.btn_in_key);
        // A second clock-in on the same day is refused with an alert.
        assertEquals("已打过卡", alert());
    }

    @Test
    public void clockOutAfterAClockIn() {
        // Today's log already has a start time, which allows clock-out.
        Admin.call("set", "table", "teacherclockinlog", "id", "100", "teacherId", "101", "day", LocalDate.now().toString(),
                "realWorkStartTime", "08:01:00", "startOperatorType", "1", "startOperatorName", "王芳", "endOperatorType", "0");
        CheckingActivity checking = openChecking(WGS_LAT, WGS_LNG);
        assertEquals("08:01", text(checking, R.id.textView_WorkStartTime));

        click(checking, R.id.btn_out_key);
        assertEquals("确定记录为下班时间？", alert());
        confirm();

        String end = Admin.call("get", "table", "teacherclockinlog", "id", "100", "field", "realWorkEndTime");
        assertEquals(8, end.length());
        assertEquals(end.substring(0, 5), text(checking, R.id.textView_WorkEndTime));
        // Clocking out leaves the start time unchanged.
        assertEquals("08:01", text(checking, R.id.textView_WorkStartTime));
    }

    @Test
    public void outsideTheRangeOrWithoutClockInNothingIsSent() {
        // 0.01 degrees north, about 1.1 km, places the fix well outside the 300 m range.
        CheckingActivity checking = openChecking(WGS_LAT + 0.01, WGS_LNG);
        Location here = map(checking).getMyLocation();
        // The distance is measured from the position the map reports, so the expected alert uses
        // the same number.
        float distance = AMapUtils.calculateLineDistance(new LatLng(here.getLatitude(), here.getLongitude()), SCHOOL);
        assertTrue(distance > SIGN_RANGE);

        click(checking, R.id.btn_in_key);
        // The alert gives the distance beyond the range to two decimals; 812.34 m away gives
        // 512.34.
        assertEquals(String.format("距离目的地还有%.2f米", distance - SIGN_RANGE), alert());
        click(checking, R.id.btn_out_key);
        assertEquals("上班未打卡", alert());
        // An empty id shows that no clock-in log exists for today at all.
        assertEquals("", Admin.call("get", "table", "teacherclockinlog", "day", LocalDate.now().toString(), "field", "id"));
    }

    //***************** + helpers +
    /**
     * The device stands at (lat, lng) (WGS-84, as the platform reports it), all four permissions
     * granted; the real AMap location service (APSService) is bound as the system would bind it.
     * Opens the "教师考勤" cell and waits for the first fix.
     */
    private CheckingActivity openChecking(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Location, storage and phone-state permissions are granted before launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, APSService.class);
        APSService service = Robolectric.buildService(APSService.class, intent).create().get();
        // Binding to APSService yields the service's own binder, so the SDK's client reaches the
        // real service in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class), service.onBind(intent));
        mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, so the simulated fixes are delivered.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        TabbarActivity tabs = loginToTabs();
        clickItem((GridView) tabs.findViewById(R.id.gridView), 4);
        CheckingActivity checking = next(CheckingActivity.class);
        // Up to 50 rounds of: a fix, half a second of looper time, and a short wait. The expected
        // point is the converted fix, lat minus 0.0026 and lng plus 0.0054.
        for (int i = 0; i < 50 && !near(map(checking).getMyLocation(), lat - 0.0026, lng + 0.0054); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(mLocationManager).simulateLocation(fix);
            // Advances the main looper so that the service's scheduled location work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drain();
            try {
                // A real sleep gives work on background threads time to deliver.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with a message instead of returning a screen with no position.
        assertTrue("no position from the location service", near(map(checking).getMyLocation(), lat - 0.0026, lng + 0.0054));
        return checking;
    }

    /** The fix lies within about 50 m of (lat, lng) (the SDK may still report an earlier test's place). */
    private boolean near(Location fix, double lat, double lng) {
        // 0.0005 degrees is about 55 m of latitude; a null fix never counts as near.
        return fix != null && Math.abs(fix.getLatitude() - lat) < 0.0005 && Math.abs(fix.getLongitude() - lng) < 0.0005;
    }

    private AMap map(CheckingActivity checking) {
        // The 2D map of the screen's MapView.
        return ((MapView) checking.findViewById(R.id.map)).getMap();
    }

    private void confirm() {
        // Presses OK on the latest dialog and drains so that its request completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
    }
    //***************** - helpers -
}
