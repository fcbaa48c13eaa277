package un.broker.asysad.client.rules;

import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.KR_PrintDocument;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.P_Sheet;
import un.broker.asysad.client.VD_asysad;

/**
 * Prints the history of the declaration (event 11039): its versions as the server keeps them
 * (middle event 77777784), with their date, status, transaction and who made them.
 */
public class R_PrintHistory extends KR_PrintDocument {

	private static final long serialVersionUID = 1L;

	public R_PrintHistory(VD_asysad vd, D_asysad doc) {
		super(new P_Sheet("History of the declaration") {
			protected void lines(List<String[]> out) {
				DataSet request = new DataSet();
				request.add("INSTANCEID").tryToSetContent(doc.getKeys() == null ? null : doc.getKeys().de("instanceId").getContent());
				TransactionEvent te = doc.applyMiddleEvent(77777784, request);
				if (te.getResult() == null)
					out.add(new String[] { lng("No version of the declaration is stored") });
				else
					table(out, (KNumberedSubDataSet) te.getResult().ds("DETAILS"), new String[] { "Version", "Date", "Status", "Transaction", "Owner", "Who" },
							new String[] { "VERSION", "DATE", "STATUS", "TRANSACTION", "OWNER", "WHO" });
			}
		}, 1);
	}
}
