/*
 * Callback receiving the data type and id of each inserted or deleted record.
 */
package app.calllog;

public interface ChangeListener {

    void onInserted(DataType type, long id);

    void onDeleted(DataType type, long id);
}
