/*
 * Log categories; each constant carries a short string tag, and toString returns that tag.
 */
package app.api;

public enum LogType {

    LOG_CRASH("CRASH"),
    LOG_DEVICE("DEVICE"),
    LoG_APP("APP");

    public final String value;

    private LogType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
