package android.databinding;

/** Stand-in for the interface that the databinding compiler generates; no artifact serves it. */
public interface DataBindingComponent {}
