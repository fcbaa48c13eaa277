package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.asysad.D_asysad;

/**
 * After a final action, copies what the server gave the declaration back into it: registration,
 * assessment and receipt numbers, reference years, post-entry number, lane, release order,
 * examiners and selectivity sections. The copied values count as the original ones.
 */
public class VR_Done extends Rule {

	/** The fields the server sets in a final action. */
	private static final String[] SERVER_FIELDS = { "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT", "IDE.AST.SER", "IDE.AST.NBR",
			"IDE.AST.DAT", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT", "IDE.PST.NBR", "DEC.REF.YER", "AST.RYR", "AST.AYR",
			"PTY.COL.IND", "PTY.COL.DSC", "RLO.NBR", "EXA.SEC", "EXA.CEX", "EXA.EXA" };

	private D_asysad doc;

	public VR_Done(D_asysad doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		OperationDoneEvent event = (OperationDoneEvent) (Object) e;
		DataSet result = event.getServerEvent().getDataSet().ds("RES").ds("normal");
		for (String path : SERVER_FIELDS) {
			doc.de(path).tryToSetContent(result.de(path).getContent());
			doc.de(path).changeOriginalContent();
		}
		doc.ds("SEC").copyFrom(result.ds("SEC"));
	}
}
