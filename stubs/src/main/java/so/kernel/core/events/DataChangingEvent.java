/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/** DATA_CHANGING: a user's new value about to replace the old one; consuming it refuses the value. */
public class DataChangingEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final Object oldContent;
    private final Object newContent;

    public DataChangingEvent(DataField field, Object oldContent, Object newContent) {
        super(field, KernelEventConstants.DATA_CHANGING.getID());
        this.oldContent = oldContent;
        this.newContent = newContent;
    }

    public Object getOldContent() {
        return oldContent;
    }

    public Object getNewContent() {
        return newContent;
    }

    public String getOldContentString() {
        return oldContent == null ? null : DataField.format(oldContent);
    }

    public String getNewContentString() {
        return newContent == null ? null : DataField.format(newContent);
    }
}
