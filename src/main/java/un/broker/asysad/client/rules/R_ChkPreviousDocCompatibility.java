package un.broker.asysad.client.rules;

import java.util.HashSet;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.asysad.D_asysad;

/**
 * A registered declaration that is amended keeps the previous documents it wrote off when it was
 * registered: the final action is refused when one of the lines of previous documents (INT) of the
 * declaration as opened is no longer in it (its write-off would be undone).
 */
public class R_ChkPreviousDocCompatibility extends Rule {

	private static final long serialVersionUID = 1L;

	private static final String[] KEY = { "IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT", "TAR.HSC.ART" };

	private D_asysad doc;

	public R_ChkPreviousDocCompatibility(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataSet opened = ((PrepareDocumentToSendEvent) e).getFinderSelectedDocument();
		if (opened == null || doc.ds("IDE").ds("REG").de("NBR").getString("").trim().equals("")
				|| !(opened.getData("INT") instanceof KNumberedSubDataSet))
			return;
		Set<String> kept = keys((KNumberedSubDataSet) doc.ds("INT"));
		for (String line : keys((KNumberedSubDataSet) opened.getData("INT")))
			if (!kept.contains(line)) {
				R_LodgementChecks.refuse(e, lng("The previous documents of a registered declaration cannot be removed") + ": " + line.trim());
				return;
			}
	}

	/** Each line's previous document and item, as text. */
	private static Set<String> keys(KNumberedSubDataSet lines) {
		Set<String> keys = new HashSet<String>();
		for (int i = 1; i <= lines.countDocuments(); i++) {
			StringBuilder key = new StringBuilder();
			for (String path : KEY) {
				Data d = lines.getDocument(i).ds("normal").getData(path);
				key.append(d == null ? "" : d.toString().trim()).append(' ');
			}
			keys.add(key.toString());
		}
		return keys;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
