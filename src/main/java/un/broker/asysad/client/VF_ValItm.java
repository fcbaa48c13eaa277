package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;

import un.broker.asysad.DS_Itm;

/**
 * The valuation note, paged in step with the S.A.D. form: page 1 holds the general segment and
 * item 1, each later page the items the S.A.D. page of the same number holds (one, or three per
 * page). It follows the items; the S.A.D. form adds them.
 */
public class VF_ValItm extends KVisualFormWithNumberedPages {

	private static final long serialVersionUID = 1L;

	public VF_ValItm() {
		super(lng("Valuation Note"), "ITM", 0, 0);
	}

	public KVisualPage getVisualPage(int pageNumber) {
		int perPage = DS_Itm.getNbrOfItemsInPage();
		VP_ValItm page = new VP_ValItm(perPage == 1, pageNumber);
		if (pageNumber > 1 && perPage > 1) {
			KNumberedSubDataSet items = (KNumberedSubDataSet) getDocument().ds("ITM");
			for (int i = 1; i < perPage; i++)
				page.connectNewDocument(items.at((pageNumber - 1) * perPage - 1 + i));
		}
		return page;
	}

	@Override
	protected boolean shouldCreateNewPage(SubDocument newItem) {
		int perPage = DS_Itm.getNbrOfItemsInPage();
		int rank = ((KNumberedSubDocument) newItem).getRankOfDocument();
		return perPage == 1 || rank == 1 || rank % perPage == perPage - 1;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
