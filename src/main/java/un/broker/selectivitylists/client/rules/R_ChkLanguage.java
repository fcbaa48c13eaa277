/*
 * Writes the language code of the visual document's locale into LNG, for example fr for a French
 * locale. It then makes that value the field's original content.
 */
package un.broker.selectivitylists.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;

/**
 * Copies the language of the visual document into the document (LNG).
 */
public class R_ChkLanguage extends Rule implements C_selectivitylists {
	private VD_selectivitylists vd;
	private D_selectivitylists doc;

	public R_ChkLanguage(VD_selectivitylists vd, D_selectivitylists doc) {
		this.vd = vd;
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		// The copied language becomes the original content of LNG rather than a change made by the
		// user.
		doc.de("LNG").changeOriginalContent();
	}
}
