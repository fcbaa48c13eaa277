// PLACEHOLDER issue-7
package un.broker.asysad.client;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentPrintable;

public class P_attdoc implements DocumentPrintable {
	public void setDocument(Document doc) {
	}

	public int print(Graphics g, PageFormat format, int page) {
		return NO_SUCH_PAGE;
	}
}
