package un.broker.selectivitylists.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * After a list is stored (258) or updated (259), copies the list as the server holds it back into
 * the document; its code then identifies the stored list and is no longer editable.
 */
public class VR_Done extends Rule implements C_selectivitylists {

	D_selectivitylists doc;

	public VR_Done(D_selectivitylists doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		OperationDoneEvent event = (OperationDoneEvent) (Object) e;
		int id = event.getFinalAction().getID();
		if (id != 258 && id != 259) return;
		DataSet result = event.getServerEvent().getDataSet().ds("RES").ds("normal");
		doc.de("COD").tryToSetContent(result.de("COD").getContent());
		doc.de("ADM").tryToSetContent(result.de("ADM").getContent());
		for (String list : new String[] { "CMP", "DEC", "CTY", "TAR", "IDT", "CTN" }) {
			doc.ds(list).copyFrom(result.ds(list));
		}
		doc.de("COD").setEnabled(false);
	}
}
