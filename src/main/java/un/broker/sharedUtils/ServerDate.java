package un.broker.sharedUtils;

import java.util.Date;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

/**
 * The application server's date and time, so that date checks do not depend on the client's clock.
 */
public class ServerDate extends Date {

	private static final long serialVersionUID = 1L;

	/** Takes the date from the server the document's transaction talks to. */
	public void initServerDate(Document doc, KernelEvent e) {
		setTime(doc.getTransaction().getServerDate().getTime());
	}
}
