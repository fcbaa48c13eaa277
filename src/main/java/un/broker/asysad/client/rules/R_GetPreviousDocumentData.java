package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.WritingOffConfig;

/**
 * Once the previous document is identified on the previous documents page (office TEM.COD, year
 * TEM.DAT, serial TEM.SER and number TEM.RNB, of this declaration's consignee or exporter) and its
 * item given (TEM.ART), fetches it from the server (middle event 2049) and shows what the item is
 * and what remains of it: tariff (NB1, NB2, NB5), origin (CTY), its procedure (EXT), initial and
 * remaining net mass (NETI, NETR), quantity (QTYI, QTYR) and packages (NBRI, NBRR).
 */
public class R_GetPreviousDocumentData extends Rule {

	private static final long serialVersionUID = 1L;

	private static final String[] SHOWN = { "NB1", "NB2", "NB5", "CTY", "EXT", "NETI", "NETR", "QTYI", "QTYR", "NBRI", "NBRR" };

	private D_asysad doc;

	public R_GetPreviousDocumentData(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataSet tem = doc.ds("TEM");
		for (String f : SHOWN)
			tem.de(f).tryToSetContent(null);
		for (String f : new String[] { "COD", "DAT", "SER", "RNB" })
			if (tem.de(f).getString("").trim().isEmpty())
				return;
		TransactionEvent te = doc.applyMiddleEvent(2049, criteria(doc));
		DataSet prev = te.getResult() == null ? null : te.getResult().ds("normal");
		if (prev == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration does not exist"));
			return;
		}
		String art = tem.de("ART").getString("").trim();
		if (art.isEmpty())
			return;
		KNumberedSubDocument itm = art.matches("[0-9]{1,4}") ? ((KNumberedSubDataSet) prev.ds("ITM")).getDocument(Integer.parseInt(art)) : null;
		if (itm == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This item does not exist"));
			return;
		}
		DataSet unit = itm.ds("WRI").ds("SUP");
		if (unit.de("COD").getString("").isEmpty())
			unit = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1).ds("normal");
		Object[] values = { itm.ds("TAR").ds("HSC").de("NB1").getString(""), itm.ds("TAR").ds("HSC").de("NB2").getString(""),
				itm.ds("TAR").ds("HSC").de("NB5").getString(""), itm.ds("GDS").ds("ORG").de("CTY").getString(""),
				WritingOffConfig.getRequestedProcedure(itm.ds("TAR").ds("PRC").de("EXT").getString("")),
				itm.ds("VIT").ds("WGT").de("NETI").getContent(), itm.ds("VIT").ds("WGT").de("NET").getContent(), unit.de("QTYI").getContent(),
				unit.de("QTY").getContent(), itm.ds("PCK").de("NBRI").getContent(), itm.ds("PCK").de("NBR").getContent() };
		for (int i = 0; i < SHOWN.length; i++)
			tem.de(SHOWN[i]).tryToSetContent(values[i]);
		if (tem.de("NETR").getBigDecimal(BigDecimal.ZERO).signum() <= 0 && tem.de("QTYR").getBigDecimal(BigDecimal.ZERO).signum() <= 0)
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Quantities on previous document item") + " " + art + " " + lng("have been already written off."));
	}

	/**
	 * The previous document asked of the server: its office, serial, number and year, and the
	 * company it belongs to (the previous owner when given, else the consignee on import or the
	 * exporter on export).
	 */
	static DataSet criteria(D_asysad doc) {
		DataSet criteria = new DataSet();
		DataSet tem = doc.ds("TEM");
		criteria.seg("IDE").seg("CUO").add("COD").tryToSetContent(tem.de("COD").getContent());
		criteria.ds("IDE").seg("REG").add("SER").tryToSetContent(tem.de("SER").getContent());
		criteria.ds("IDE").ds("REG").add("NBR").tryToSetContent(tem.de("RNB").getContent());
		criteria.seg("DEC").seg("REF").add("YER").tryToSetContent(tem.de("DAT").getContent());
		int flow = sadUtil.getSADFlow(doc);
		String owner = doc.ds("LNK").ds("PRV").de("OWN").getString("");
		if (flow == 0 || flow == 1) {
			String party = flow == 1 ? "CON" : "EXP";
			criteria.seg("CMP").seg(party).add("COD").tryToSetContent(owner.isEmpty() ? doc.ds("CMP").ds(party).de("COD").getContent() : owner);
		}
		return criteria;
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
