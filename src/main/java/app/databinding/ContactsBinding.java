/*
 * Abstract data binding for the contacts screen that exposes its recycler, side bar, search, empty
 * text, letter hint and status bar views as fields.
 */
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
 * viewModel drives the title bar, the letter hint and the status bar spacer.
 */
public abstract class ContactsBinding extends ViewDataBinding {

    public final View statusBarView;
    public final RecyclerView recyclerView;
    public final SideBar sideBar;
    public final TextView emptyView;
    public final SearchView searchView;
    public final TextView letterHintText;
    public ContactsViewModel viewModel;
    /**
     * Included title layout; it is registered as a contained binding so it is executed and
     * invalidated with this one.
     */
    public final TitleBarBinding titleBinding;

    public ContactsBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recyclerView, SideBar sideBar,
          TitleBarBinding titleBinding,
        TextView letterHintText, TextView emptyView, SearchView searchView, View statusBarView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.sideBar = sideBar;
        this.titleBinding = titleBinding;
        // Makes the included title binding a child of this binding.
        setContainedBinding(this.titleBinding);
        this.letterHintText = letterHintText;
        this.emptyView = emptyView;
        this.searchView = searchView;
        this.statusBarView = statusBarView;
    }

    /**
     * The implementation registers the model for change callbacks and schedules a rebind.
     */
    public abstract void setViewModel(ContactsViewModel viewModel);

}
