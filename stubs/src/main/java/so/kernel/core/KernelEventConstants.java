/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/**
 * The kernel's own events. Where the project's code uses a bare number for one of them, the
 * constant has that value: 19 re-runs a field's verification, 49 is the document verification.
 */
public interface KernelEventConstants {

    KernelEvent IMPOSSIBLE_EVENT = new KernelEvent(-1);
    KernelEvent DATA_CHANGING = new KernelEvent(17);
    KernelEvent DATA_CHANGED = new KernelEvent(18);
    KernelEvent DATA_VERIFY = new KernelEvent(19);
    KernelEvent DOCUMENT_INIT = new KernelEvent(40);
    KernelEvent DOCUMENT_VERIFY = new KernelEvent(49);
    KernelEvent DOCUMENT_ALWAYS_VERIFY = new KernelEvent(50);
    KernelEvent FINAL_ACTION_REQUESTED = new KernelEvent(53);
    KernelEvent OPERATION_DONE = new KernelEvent(54);
    KernelEvent DOCUMENT_CLOSED = new KernelEvent(81);
    KernelEvent GUI_DOCUMENT_INIT = new KernelEvent(84);
    KernelEvent GUI_FORM_GAIN_FOCUS = new KernelEvent(86);
    KernelEvent GUI_PAGE_GAIN_FOCUS = new KernelEvent(87);

    static boolean isDataEvent(int id) {
        return id == 17 || id == 18 || id == 19;
    }
}
