/*
 * Sleeps about one second in 100 pauses of 10 ms, then returns; an interrupt ends it early and
 * silently.
 */
package app.device.task;

public class PlaceholderRunnable implements Runnable {

    public PlaceholderRunnable() {
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
            }
        } catch (Exception ex) {

        }
    }
}
