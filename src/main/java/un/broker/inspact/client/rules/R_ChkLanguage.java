/*
 * Copies the visual document's locale language into the document's LNG field and makes that value
 * the field's original content as well.
 */
package un.broker.inspact.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;

public class R_ChkLanguage extends Rule {
	
	private VD_InspAct vd;
	private D_InspAct doc;

	public R_ChkLanguage(VD_InspAct vd, D_InspAct doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		doc.de("LNG").changeOriginalContent();
	}
}
