package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.model.ContactsViewModel;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.app.view.SideBar;

/**
 * Binding for the contacts screen. The view_title layout is included as titleBinding, and
 * viewModel drives the title and the bottom bar.
 */
public abstract class ContactsBinding extends ViewDataBinding {

    public final View bottomBar;
    public final RecyclerView recyclerView;
    public final SideBar sideBar;
    public final TextView emptyView;
    public final SearchView searchView;
    public final TextView titleView;
    public ContactsViewModel viewModel;
    public final TitleBarBinding titleBinding;

    public ContactsBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recyclerView, SideBar sideBar,
          TitleBarBinding titleBinding,
        TextView titleView, TextView emptyView, SearchView searchView, View bottomBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.sideBar = sideBar;
        this.titleBinding = titleBinding;
        // Registers titleBinding as a child of this binding, so the child follows this binding's
        // pending state and execution.
        setContainedBinding(this.titleBinding);
        this.titleView = titleView;
        this.emptyView = emptyView;
        this.searchView = searchView;
        this.bottomBar = bottomBar;
    }

    /**
     * The concrete subclass stores the model and observes it for changes.
     */
    public abstract void setViewModel(ContactsViewModel viewModel);

}
