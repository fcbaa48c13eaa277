package un.broker.asysad.client.rules;

import java.util.Date;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The declaration's initial values (DOCUMENT_INIT): its working date (PTY.WDE, the server's date,
 * which the tariff, rates and reference checks go by), the national currency of its valuation
 * (VGS.DCU, setting Client.AW.CurrencyCode; the items' follow it once valued) and, when none is set, the
 * first valuation working mode. Values already there are kept. The previous documents written off
 * as the declaration was opened are kept in TEM.TEM, against which R_ChkUpdatePrvDocWO checks a change.
 */
public class R_VAL_Init_Document extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		DataSet doc = e.getDocument();
		if (doc.ds("PTY").de("WDE").getContent() == null)
			init(doc.ds("PTY").de("WDE"), new Date(e.getDocument().getTransaction().getServerDate().getTime()));
		if (doc.ds("VGS").de("WRK").getContent() == null)
			init(doc.ds("VGS").de("WRK"), Integer.valueOf(0));
		if (doc.ds("VGS").de("DCU").getContent() == null)
			init(doc.ds("VGS").de("DCU"), GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode"));
		doc.ds("TEM").ds("TEM").copyFrom(doc.ds("INT"));
	}

	/** An initial value is the field's original content: the declaration is not modified by it. */
	private static void init(DataField field, Object value) {
		field.tryToSetContent(value);
		field.changeOriginalContent();
	}
}
