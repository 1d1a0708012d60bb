package androidx.databinding;

/**
 * The binding component the bindings are built with; the app's bindings use only static binding
 * adapters, so it declares none.
 */
public interface DataBindingComponent {
}
