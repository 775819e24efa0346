package androidx.databinding;

/**
 * Component interface the bindings take. The app's layouts use no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
