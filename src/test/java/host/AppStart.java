package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn test -Dtest=AppStart` (README). Android's part is played by Robolectric: the manifest's
 * Application is created, then the launcher activity, and every screen the app reaches is printed until it
 * settles. Not a test (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = new AppHost(System.out);
        host.launch();
        host.settle(Long.getLong("start.millis", 60000));
        System.out.println("-- settled on " + host.top().getClass().getName());
    }
}
