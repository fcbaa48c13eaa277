/*
 * Copies the language code of the visual document's locale, such as "en", into the data document's
 * LNG field, then calls changeOriginalContent on that field.
 */
package un.broker.selsplcriteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;

/**
 * Copy the language from Visual document to data document
 *
 */
public class R_ChkLanguage extends Rule {
	private VD_SelSplCriteria vd;
	private D_SelSplCriteria doc;	
	
	public R_ChkLanguage(VD_SelSplCriteria vd, D_SelSplCriteria doc) {
		this.vd = vd;
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		doc.de("LNG").changeOriginalContent();

	}
}
