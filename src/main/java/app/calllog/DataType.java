/*
 * Kinds of record that ChangeListener callbacks report.
 */
package app.calllog;

public enum DataType {
    CONTACT,
    SMS,
    CALLLOG;
}
