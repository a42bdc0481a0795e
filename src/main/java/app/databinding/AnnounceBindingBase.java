/*
 * Abstract holder for the announce layout, its scrolling text view and the included autoplay
 * binding, all passed in by a subclass constructor. The include is registered as a contained child
 * of this binding right after it is stored.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class AnnounceBindingBase extends ViewDataBinding {
    public final android.widget.LinearLayout announceLayout;
    public final AutoPlayBinding autoPlayInclude;
    public final net.zaltatro.uuwifi.view.ScrollTextView scrollMessage;

    public AnnounceBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout announceLayout
        , AutoPlayBinding autoPlayInclude
        , net.zaltatro.uuwifi.view.ScrollTextView scrollMessage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.announceLayout = announceLayout;
        this.autoPlayInclude = autoPlayInclude;
        // Links the child binding to this parent as its container. It reads the field, so it must
        // stay after the assignment above.
        setContainedBinding(this.autoPlayInclude);
        this.scrollMessage = scrollMessage;
    }
}
