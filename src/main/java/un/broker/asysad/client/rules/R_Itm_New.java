package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ValItm;

/**
 * Adds an item to the declaration (event 1025). The S.A.D. form's add event (1026) gives the new
 * item its page in the S.A.D. and valuation forms; the item's reference lookups are bound and its
 * page is shown. With three items per page, the empty items a page was created with are taken
 * first. A declaration opened only to be seen (disabled) takes no item.
 */
public class R_Itm_New extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;

	public R_Itm_New(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) vd.getDocument();
		if (!doc.isEnabled())
			return;
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		int count = itm_sds.countDocuments();
		// The first of the empty items at the end, when a page was created with them.
		int rank = count + 1;
		while (DS_Itm.getNbrOfItemsInPage() > 1 && rank > 2 && itm_sds.getDocument(rank - 1).isEmpty())
			rank--;
		if (rank > count) {
			doc.fire(new KernelEvent(doc, 1026));
			for (int i = count + 1; i <= itm_sds.countDocuments(); i++)
				DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm_sds.getDocument(i), false);
		}
		showPageOf(vd, rank);
	}

	/** Shows the page of the item in the paged form shown. */
	static void showPageOf(VD_asysad vd, int rank) {
		pagedForm(vd).setSelectedIndexAtTabbedPane(pageOf(rank));
	}

	/** The paged form shown, the S.A.D. form unless the valuation note is; it is selected. */
	static VisualForm pagedForm(VD_asysad vd) {
		VisualForm vf = vd.getSelectedForm() instanceof VF_ValItm ? vd.getSelectedForm() : vd.getForm(lng("S.A.D."));
		vd.setSelectedForm(vf);
		return vf;
	}

	/** The index of the page showing the item: item 1 is on the first page, the others N to a page. */
	static int pageOf(int rank) {
		return rank <= 1 ? 0 : (rank - 2) / DS_Itm.getNbrOfItemsInPage() + 1;
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
