package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in backend: starts StandIn once per test JVM, before any Robolectric sandbox exists
 * (registered as surefire's "listener" property in pom.xml).
 */
public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        try {
            StandIn.start();
        } catch (Exception e) {
            StandIn.log("could not start: " + e);
            e.printStackTrace();
        }
    }
}
