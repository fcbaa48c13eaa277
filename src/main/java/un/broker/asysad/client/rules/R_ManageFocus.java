package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageContainer;
import so.kernel.core.Rule;
import so.kernel.core.VisualFacet;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Takes the user to the field to correct (event 146): the field of the document's first error, on
 * its form and page, else the first field of the page shown.
 */
public class R_ManageFocus extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;
	private D_asysad doc;

	public R_ManageFocus(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		MessageContainer messages = doc.getMessageContainer();
		for (int i = 0; i < messages.size(); i++)
			if (messages.getMessageAt(i).isError() && focus(messages.getMessageDestinationAt(i).getShadowSource()))
				return;
		VisualForm shown = vd.getSelectedForm();
		if (shown != null && shown.getSelectedPage() != null)
			shown.getSelectedPage().focusFirstComponent();
	}

	/** Shows the field's form and page and gives the field the focus; false when no form shows it. */
	private boolean focus(Data field) {
		for (int i = 0; i < vd.getVisualFormCount(); i++) {
			VisualForm f = vd.getVisualFormAt(i);
			for (int p = 0; p < f.getPageCount() && vd.isFormVisible(f); p++) {
				VisualPage page = f.getPageAtTabbedPane(p);
				VisualFacet<?> facet = page.getFacet(field);
				if (facet != null) {
					vd.setSelectedForm(f);
					f.setSelectedPage(page);
					facet.getComponent().requestFocusInWindow();
					return true;
				}
			}
		}
		return false;
	}
}
