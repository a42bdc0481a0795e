package host;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: `mvn test -Dtest=AppStart` (README), -Dvariant=NAME for a variant. Android's part is played by Robolectric: the manifest's
 * Application is created, then the launcher activity, and every screen the app reaches is printed until it
 * settles. Not a test (its name keeps it out of the default test run).
 */
@RunWith(VariantRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = new AppHost(System.out);
        host.launch();
        host.settle(Long.getLong("start.millis", 60000));
        System.out.println("-- settled on " + host.top().getClass().getName());
    }
}
