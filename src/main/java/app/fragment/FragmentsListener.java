/*
 * Callback contract for reporting loading progress: loading, fragments available, empty, error or
 * retry.
 */
package app.fragment;

import net.zaltatro.uuwifi.bean.FragmentsAvailable;

public interface FragmentsListener
{
    void onLoading();

    void onFragmentsAvailable(FragmentsAvailable fragmentsAvailable);

    void onEmpty();

    void onError();

    void onRetry();
}
