// Stand-in for androidx.databinding.DataBindingComponent (the data-binding runtime is not served).
// In a real build the compiler generates this interface with one getter per instance binding
// adapter; the project has none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
