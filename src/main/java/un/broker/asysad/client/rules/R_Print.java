/*
 * Prints the declaration alone, or the declaration and its attached documents on event 2147. When
 * preview is on, the first page of the declaration is drawn into an image and shown in a confirm
 * dialog first. Cancelling, or a PrinterException while drawing, stops all printing. After
 * confirmation, each printable goes through its own KR_PrintDocument in portrait, in array order.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.rules.DocumentPrintable;
import so.kernel.core.rules.KR_PrintDocument;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.P_asysad;
import un.broker.asysad.client.P_attdoc;
import un.broker.asysad.client.VD_asysad;

/**
 * Prints the declaration (events 2144 and 2145), with its attached documents too on event 2147:
 * with a preview of its first page that the user confirms, or at once.
 */
public class R_Print extends Rule {

	private static final long serialVersionUID = 1L;

	private final boolean preview;
	private D_asysad doc;

	public R_Print(VD_asysad vd, D_asysad doc) {
		// This constructor always previews; passing false to the other one prints at once.
		this(true, vd, doc);
	}

	public R_Print(boolean preview, VD_asysad vd, D_asysad doc) {
		this.preview = preview;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DocumentPrintable[] prints = e.getID() == 2147 ? new DocumentPrintable[] { new P_asysad(), new P_attdoc() }
				: new DocumentPrintable[] { new P_asysad() };
		// Only the first printable is previewed, and confirming it also prints the attached
		// documents on 2147.
		if (preview && !confirmed(prints[0]))
			return;
		for (DocumentPrintable p : prints)
			new KR_PrintDocument(p, PageFormat.PORTRAIT).execute(e);
	}

	/** Shows the first page and asks whether to print. */
	private boolean confirmed(DocumentPrintable print) {
		PageFormat pf = new PageFormat();
		// The image takes the default PageFormat's size in points, truncated to int pixels.
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(Color.BLACK);
		// Sets the document first so that the drawn page shows this declaration.
		print.setDocument(doc);
		try {
			print.print(g, pf, 0);
		} catch (PrinterException ex) {
			// Returning false here means nothing is printed, not even without the preview.
			return false;
		} finally {
			g.dispose();
		}
		JScrollPane shown = new JScrollPane(new JLabel(new ImageIcon(page)));
		// The extra 20 pixels of width leave room for the vertical scroll bar; the height stays at
		// 500 whatever the page size.
		shown.setPreferredSize(new java.awt.Dimension(page.getWidth() + 20, 500));
		return KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), shown, lng("Print preview"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
