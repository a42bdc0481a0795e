/*
 * Abstract holder for a web page screen: an included error binding, a progress bar and a web view,
 * each assigned once by a subclass constructor. The error include is registered as a contained
 * child right after it is assigned.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class WebPageBinding extends ViewDataBinding {
    public final EmptyBaseBinding errorInclude;
    public final android.widget.ProgressBar progressBar;
    public final net.zaltatro.uuwifi.view.NestedScrollWebView webView;

    public WebPageBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , EmptyBaseBinding errorInclude
        , android.widget.ProgressBar progressBar
        , net.zaltatro.uuwifi.view.NestedScrollWebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorInclude = errorInclude;
        // Needs the field already set, so it stays after that line.
        setContainedBinding(this.errorInclude);
        this.progressBar = progressBar;
        this.webView = webView;
    }
}
