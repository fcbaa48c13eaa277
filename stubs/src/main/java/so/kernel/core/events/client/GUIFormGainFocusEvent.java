/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events.client;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/** GUI_FORM_GAIN_FOCUS: a form of the document was selected. */
public class GUIFormGainFocusEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final transient VisualForm form;

    public GUIFormGainFocusEvent(Object document, VisualForm form) {
        super(document, KernelEventConstants.GUI_FORM_GAIN_FOCUS.getID());
        this.form = form;
    }

    public VisualForm getForm() {
        return form;
    }
}
