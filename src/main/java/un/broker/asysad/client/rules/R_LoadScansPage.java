package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_SwScanDoc;

/**
 * The single window scans page (event 5382): the scanned documents of the declaration and of its
 * items (SCN, SCN_ITM), on a form of its own, added the first time and then shown.
 */
public class R_LoadScansPage extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;

	public R_LoadScansPage(VD_asysad vd) {
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		String title = R_ListContainers.lng("Single window scanned documents");
		if (!vd.isFormAdded(title))
			vd.addForm(new VisualForm(title) {
				private static final long serialVersionUID = 1L;

				@Override
				public void initializePages() {
					addPage(new VP_SwScanDoc());
				}

				@Override
				public boolean isTabbedPaneAlwaysVisible() {
					return false;
				}
			});
		vd.setSelectedForm(title);
	}
}
