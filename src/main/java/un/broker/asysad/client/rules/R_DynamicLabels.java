package un.broker.asysad.client.rules;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * The flow of the declaration (PTY.FLW: I import, E export, from its model) and the captions of
 * the boxes whose meaning follows it (LBL): office of destination or of export (A), country of
 * last consignment or of first destination (10), means of transport at arrival or at departure
 * (18), place of unloading or of loading (27), office of entry or of exit (29), and the items'
 * value boxes (42, 43, 45); the assessment notice shows the declaration's status. Set when the
 * declaration opens, again when its model changes or a final action is done, and on the items added.
 */
public class R_DynamicLabels extends Rule {

	private static final long serialVersionUID = 1L;

	private boolean bound;
	private int labelled;

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		int flow = sadUtil.getSADFlow(doc);
		boolean export = flow == 0;
		doc.ds("PTY").de("FLW").tryToSetContent(flow == 1 ? "I" : export ? "E" : null);
		DataSet lbl = doc.ds("LBL");
		lbl.ds("CUO").de("CLR").tryToSetContent(lng(export ? "A OFFICE OF DISPATCH/EXPORT" : "A OFFICE OF DESTINATION"));
		lbl.ds("FLT").de("FL1").tryToSetContent(lng(export ? "10 Ctry first" : "10 Ctry last"));
		lbl.ds("FLT").de("FL2").tryToSetContent(lng(export ? "dest." : "consig."));
		lbl.de("VDT").tryToSetContent(lng("12 Value details"));
		lbl.de("DPA").tryToSetContent(lng(export ? "18 Identity and nationality of means of transport at departure"
				: "18 Identity and nationality of means of transport at arrival"));
		lbl.de("LOP").tryToSetContent(lng(export ? "27 Place of loading" : "27 Place of unloading"));
		lbl.ds("CUO").de("BRD").tryToSetContent(lng(export ? "29 Office of exit" : "29 Office of entry"));
		lbl.de("AST").tryToSetContent(doc.getDocumentStatus() == null ? "" : lng(doc.getDocumentStatus()));
		final KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		labelItems(items);
		if (!bound) {
			doc.ds("IDE").ds("TYP").de("SAD").addRule(this, KernelEventConstants.DATA_VERIFY);
			doc.ds("IDE").ds("TYP").de("PRC").addRule(this, KernelEventConstants.DATA_VERIFY);
			doc.addRule(this, KernelEventConstants.OPERATION_DONE);
			items.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent ev) {
					if ("ModifySubDataSet".equals(ev.getPropertyName()) && items.countDocuments() != labelled)
						labelItems(items);
				}
			});
			bound = true;
		}
	}

	/** The captions of the items' value boxes, items added later included. */
	private void labelItems(KNumberedSubDataSet items) {
		labelled = items.countDocuments();
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i).ds("LBL");
			itm.de("PRI").tryToSetContent(lng("42 Item price"));
			itm.de("VTM").tryToSetContent(lng("43 V.M."));
			itm.de("VMC").tryToSetContent(lng("Code"));
			itm.de("ADJ").tryToSetContent(lng("45 Adjustment"));
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
