package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;

/**
 * The container lines of the declaration's waybill, one page per line.
 */
public class VF_CtnLine extends KVisualFormWithNumberedPages {

	private static final long serialVersionUID = 1L;

	public VF_CtnLine() {
		super(lng("Container lines"), "CTNLINE", 0, 0);
	}

	public KVisualPage getVisualPage(int pageNumber) {
		return new VP_CtnLine();
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
