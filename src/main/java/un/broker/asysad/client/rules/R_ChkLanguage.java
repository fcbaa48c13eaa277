package un.broker.asysad.client.rules;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Keeps the language the user works in (LNG, sent with the declarant's lookup) with the
 * declaration. A declaration kept in another language than the user's (one stored by a user of
 * that language) has its pages relabelled and its names looked up again in the user's language;
 * a later change of language by the user is written to LNG too.
 */
public class R_ChkLanguage extends Rule implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;
	private D_asysad doc;
	private boolean listening;

	public R_ChkLanguage(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		String lng = vd.locale == null ? vd.getLocale().getLanguage() : vd.locale;
		String kept = doc.de("LNG").getString("").trim();
		if (!kept.equals("") && !kept.equals(lng))
			vd.languageChanged(new Locale(lng));
		doc.de("LNG").tryToSetContent(lng);
		doc.de("LNG").changeOriginalContent();
		if (!listening)
			vd.addPropertyChangeListener("locale", this);
		listening = true;
	}

	public void propertyChange(PropertyChangeEvent e) {
		doc.de("LNG").tryToSetContent(((Locale) e.getNewValue()).getLanguage());
	}
}
