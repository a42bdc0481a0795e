package android.databinding;

/**
 * The component that carries instance binding adapters into the bindings. This app's bindings use
 * no instance adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
