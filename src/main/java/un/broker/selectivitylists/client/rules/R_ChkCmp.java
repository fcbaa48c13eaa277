package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.selectivitylists.C_selectivitylists;

/**
 * Checks that the company code typed for a new entry exists and fills its name (NAM of the same data
 * set); an unknown code is an error and leaves the name empty. The server reads the code through
 * the middle event given; R_ChkDec does the same for declarants.
 */
public class R_ChkCmp extends Rule implements C_selectivitylists {

	private final int middleEvent;
	private final String unknownMessage;

	public R_ChkCmp() {
		this(1032, "Company code incorrect");
	}

	protected R_ChkCmp(int middleEvent, String unknownMessage) {
		this.middleEvent = middleEvent;
		this.unknownMessage = unknownMessage;
	}

	@Override
	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		DataSet ds = d.getParent();
		Document doc = d.getDocument();

		if (d.getContent() == null || d.getContentString().trim().equals("")) {
			ds.de("NAM").tryToSetContent("");
			return;
		}

		DataSet source = new DataSet();
		source.add("COD");
		source.de("COD").copyFrom(d);

		TransactionEvent te = doc.applyMiddleEvent(middleEvent, source);
		if ((te.getException() != null) || (te.getResult() == null) || (te.getResult().getContent() == null)) {
			setError(d, "System error: Server exception in rule " + getClass().getName(), e);
			return;
		}
		DocumentRead_Item item = (DocumentRead_Item) te.getResult().getContent();
		if (item.getType() != 3) {
			ds.de("NAM").tryToSetContent(item.getDataSet().de("NAM").getString(""));
		} else {
			ds.de("NAM").tryToSetContent("");
			setError(d, lng(unknownMessage));
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
