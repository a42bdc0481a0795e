/*
 * Declares full reads, an asynchronous reload and a digit search over call log records.
 */
package app.calllog;

import app.model.bean.CallLog2;

import java.util.List;

public interface CallLogSource {
    List<CallLog2> readAll();

    void reloadAsync();

    List<CallLog2> queryByDigit(String digit);
}
