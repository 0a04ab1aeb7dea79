/*
 * Stand-in for me.yokeyword.fragmentation.ISupportFragment (Fragmentation library, not served by
 * any registry). Written from the app's callers: the type handed to start/loadRootFragment and the
 * result codes used with setFragmentResult.
 */
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** Same value as Activity.RESULT_OK. */
    int RESULT_OK = -1;
    /** Result code delivered when the started fragment pops without setFragmentResult. */
    int RESULT_CANCELED = 0;
}
