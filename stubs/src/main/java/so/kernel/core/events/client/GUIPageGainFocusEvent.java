/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events.client;

import so.kernel.client.VisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/** GUI_PAGE_GAIN_FOCUS: a page of a form was selected. */
public class GUIPageGainFocusEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final transient VisualPage page;

    public GUIPageGainFocusEvent(Object document, VisualPage page) {
        super(document, KernelEventConstants.GUI_PAGE_GAIN_FOCUS.getID());
        this.page = page;
    }

    public VisualPage getPage() {
        return page;
    }
}
