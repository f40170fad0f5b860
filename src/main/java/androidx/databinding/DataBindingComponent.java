package androidx.databinding;

// The Android build (data binding) generates this interface; this build has no such step.
public interface DataBindingComponent {
}
