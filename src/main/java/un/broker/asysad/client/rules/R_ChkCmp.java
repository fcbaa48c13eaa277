package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;

/**
 * A company code typed on the declaration (exporter, consignee, financial company) must be that
 * of a registered company: the server's company lookup (1032) fills its name and address (NAM of
 * the same data set); an unknown code is an error and empties them. A name typed without a code
 * (a foreign company) is left as it is.
 */
public class R_ChkCmp extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;
	private final String unknownMessage;

	public R_ChkCmp(D_asysad doc) {
		this(doc, "Company code incorrect");
	}

	protected R_ChkCmp(D_asysad doc, String unknownMessage) {
		this.doc = doc;
		this.unknownMessage = unknownMessage;
	}

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		DataSet ds = d.getParent();
		if (d.getString("").trim().equals("") || "View".equals(doc.getOperationClassName()))
			return;
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(d.getString("").trim());
		TransactionEvent te = doc.applyMiddleEvent(1032, source);
		if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
			setError(d, lng("System error: Server exception in rule ") + getClass().getName(), e);
			return;
		}
		DocumentRead_Item item = (DocumentRead_Item) te.getResult().getContent();
		if (item.getType() == DocumentRead_Item.NOT_FOUND) {
			ds.de("NAM").tryToSetContent("");
			setError(d, lng(unknownMessage), e);
			return;
		}
		ds.de("NAM").tryToSetContent(item.getDataSet().de("NAM").getString(""));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
