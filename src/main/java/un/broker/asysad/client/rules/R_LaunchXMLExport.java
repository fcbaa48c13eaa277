package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.asysad.D_asysad;

/**
 * Once an operation is done on a declaration that came from an XML file (its XML kept), the
 * declaration as the server answered it is exported as XML again, at once into the print
 * directory (event 1335), for the system that prepared it.
 */
public class R_LaunchXMLExport extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_LaunchXMLExport(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		boolean done = !(e instanceof OperationDoneEvent) || ((OperationDoneEvent) e).getServerEvent() == null
				|| ((OperationDoneEvent) e).getServerEvent().getException() == null;
		if (done && doc.de("XML").getContent() != null)
			doc.fire(new KernelEvent(doc, 1335));
	}
}
