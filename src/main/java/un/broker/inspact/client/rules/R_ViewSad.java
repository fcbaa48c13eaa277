/*
 * Opens the declaration referenced by the inspection in View mode. It copies the office code and
 * the registration serial, number and date into a fresh data set with the same IDE.CUO and SAD.REG
 * layout, then sends it as middle event 2576. The returned read item supplies the key set, and a
 * StartOperationEvent for "View" is fired on the inspection document.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;

/**
 * This sub-rule opens the declaration referenced by the inspection
 * in View mode.
 *
 */
public class R_ViewSad extends Rule {

	private transient D_InspAct doc = null;

	public R_ViewSad(D_InspAct doc) {

		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		
		// Each of the four reference values must be non-blank; a blank one ends the rule without
		// any message.
		if ("".equals(doc.ds("IDE").ds("CUO").de("COD").getString("").trim())) {
			return;
		}

		if ("".equals(doc.ds("SAD").ds("REG").de("SER").getString("").trim())) {
			return;
		}

		if ("".equals(doc.ds("SAD").ds("REG").de("NBR").getString("").trim())) {
			return;
		}

		if ("".equals(doc.ds("SAD").ds("REG").de("DAT").getString("").trim())) {
			return;
		}

		// The request is built with the same segment paths as the inspection, so the same ds/de
		// lookups fill it below.
		DataSet source = new DataSet();
		DataSet ide = source.seg("IDE");
		DataSet cuo = ide.seg("CUO");
		cuo.add("COD");

		DataSet sad = source.seg("SAD");

		DataSet reg = sad.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");

		source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
		source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
		source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());

		source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

		TransactionEvent te = doc.applyMiddleEvent(2576,
				source);

		DataSet dest = te.getResult();
		
		if (dest == null) {
			
			return;
		}
		
		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		
		if (item == null) {
			
			return;
		}

		DataSet keys = item.getDataSet().ds("keys");
		
		// Null keys are the only case shown to the user. A null result or a null read item ends
		// the rule without a message.
		if (keys == null) {
			
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration does not exist"));
			return;
		}

		KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "View", keys);
		doc.fire(evt);
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
