package un.broker.asysad.client.rules;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.VisualFacet;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;

/**
 * Deletes the item shown (event 1027: with three items per page, the one whose field has the focus,
 * else the page's first) or every item of the page shown (event 11036), once the user confirms. The
 * items' pages go in the S.A.D. and valuation forms, the later items move up, and event 21074 tells
 * the previous documents which items went (an Integer[] of their numbers). Nothing goes from a
 * declaration opened only to be seen.
 */
public class R_Itm_Delete extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;

	public R_Itm_Delete(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		if (!vd.getDocument().isEnabled() || !(vd.getSelectedForm() instanceof VF_asysad || vd.getSelectedForm() instanceof VF_ValItm))
			return;
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) vd.getDocument().ds("ITM");
		VisualForm shown = vd.getSelectedForm();
		int pageIndex = shown.getSelectedIndexAtTabbedPane();
		List<Integer> ranks = itemsToDelete(shown.getSelectedPage(), pageIndex, e.getID() == 11036, itm_sds.countDocuments());
		if (ranks.isEmpty())
			return;
		if (ranks.size() >= itm_sds.countDocuments()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_Itm_New.lng("The declaration must keep at least one item"));
			return;
		}
		if (KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), R_Itm_New.lng("Delete item") + " " + ranks.toString().replaceAll("[\\[\\]]", "") + " ?",
				R_Itm_New.lng("Delete item"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		VF_asysad vfSad = (VF_asysad) vd.getForm(R_Itm_New.lng("S.A.D."));
		VF_ValItm vfVal = (VF_ValItm) vd.getForm(R_Itm_New.lng("Valuation Note"));
		vd.setDeleteMode(e.getID() == 11036 ? VD_asysad.DeleteMode.DELETE_PAGE : VD_asysad.DeleteMode.DELETE_ITEM);
		Collections.sort(ranks, Collections.reverseOrder());
		for (int rank : ranks) {
			DS_Itm itm = (DS_Itm) itm_sds.getDocument(rank);
			vfSad.deletePage(itm);
			if (rank == 1) {
				// Item 2 takes the valuation note's first page, as the S.A.D. form's.
				VisualPage first = vfVal.getVisualPageAt(0);
				first.disconnectSubDocument(itm);
				first.connectNewDocument(itm_sds.getDocument(2));
				first.attachDataSet(itm_sds.getDocument(2));
				if (DS_Itm.getNbrOfItemsInPage() == 1)
					vfVal.deletePage(vfVal.getVisualPageAt(1));
			} else if (DS_Itm.getNbrOfItemsInPage() == 1)
				vfVal.deletePage(itm);
			itm_sds.deleteDocument(rank);
		}
		if (DS_Itm.getNbrOfItemsInPage() > 1) {
			relink(vfSad, itm_sds);
			relink(vfVal, itm_sds);
		}
		for (int p = Math.min(R_Itm_New.pageOf(ranks.get(ranks.size() - 1)), vfSad.getVisualPageCount() - 1); p < vfSad.getVisualPageCount(); p++)
			vd.reinitPageAndSisterPagesInOtherForms(vfSad.getVisualPageAt(p), p);
		vd.getDocument().fire(new KernelEvent(ranks.toArray(new Integer[0]), 21074));
		shown.setSelectedIndexAtTabbedPane(Math.min(pageIndex, shown.getVisualPageCount() - 1));
	}

	/** The items of the page to delete: all of them, else the one whose field has the focus, else the first. */
	private static List<Integer> itemsToDelete(VisualPage page, int pageIndex, boolean wholePage, int count) {
		int first = pageIndex == 0 ? 1 : (pageIndex - 1) * DS_Itm.getNbrOfItemsInPage() + 2;
		int last = pageIndex == 0 ? 1 : Math.min(count, first + DS_Itm.getNbrOfItemsInPage() - 1);
		List<Integer> ranks = new ArrayList<>();
		for (int r = first; r <= last; r++)
			ranks.add(r);
		if (wholePage || ranks.size() <= 1)
			return ranks;
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		ranks.subList(1, ranks.size()).clear();
		for (VisualFacet f : page.getVisualFacets()) {
			DataSet itm = f.getComponent() == focus && f.getData() != null ? f.getData().getAncestor(DS_Itm.class) : null;
			if (itm != null)
				ranks.set(0, ((DS_Itm) itm).getRankOfDocument());
		}
		return ranks;
	}

	/** With several items to a page, each item page shows the items of its ranks again; pages left without items go. */
	private static void relink(KVisualFormWithNumberedPages vf, KNumberedSubDataSet itm_sds) {
		for (int p = vf.getVisualPageCount() - 1; p >= 1; p--) {
			VisualPage page = vf.getVisualPageAt(p);
			for (Object o : Collections.list(page.getConnectedDocuments()))
				page.disconnectSubDocument((DS_Itm) o);
			int first = (p - 1) * DS_Itm.getNbrOfItemsInPage() + 2;
			if (first > itm_sds.countDocuments())
				vf.deletePage(page);
			else
				for (int r = first; r < first + DS_Itm.getNbrOfItemsInPage() && r <= itm_sds.countDocuments(); r++)
					page.connectNewDocument(itm_sds.getDocument(r));
		}
	}
}
