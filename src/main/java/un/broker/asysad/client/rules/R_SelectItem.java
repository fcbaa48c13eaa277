/*
 * Keeps the declaration view consistent as forms gain focus: a declaration opened in a later year
 * than its assessment is shown a message and closed, two invoice fields are locked on the main
 * form and unlocked on valuation forms, and the selected tab is copied between forms. Other events
 * only switch the two fields, using the document and view given to the two-argument constructor.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Val;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Rule for change the document selected item
 * 
 */
public class R_SelectItem extends Rule {

	private D_asysad doc;

	private VD_asysad vd;
	
	private boolean is3ItemsPage = false;

	public R_SelectItem() {
		is3ItemsPage = ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")));
	}

	public R_SelectItem(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
		is3ItemsPage = ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")));
	}

	public void apply(KernelEvent e) {
		if ((e instanceof GUIFormGainFocusEvent)) {
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			D_asysad doc = (D_asysad) ev.getSource();
			VisualForm vf = ev.getForm();
			if ("".equals(doc.getOperationClassName())) {

		}
			// The year check needs a started Retrieve or Query response operation, a non-empty
			// assessment serial and the PECurYear setting "Y".
			if (doc.getStartedOperation() != null && (doc.getOperationClassName().equals("Retrieve")  || doc.getOperationClassName().equals("Query response"))
					&& !"".equals(doc.ds("IDE").ds("AST").de("SER").getString(""))
					&& "Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PECurYear"))) {

				Calendar cal = Calendar.getInstance();
				int currentYear = cal.get(Calendar.YEAR);
				// The calendar first gives the current year, then is reset to the assessment date;
				// an assessment in year N-1 opened during year N closes the declaration.
				cal.setTime((Date) doc.ds("IDE").ds("AST").de("DAT").getContent());
				System.out.println("Calendar year " + cal.get(cal.YEAR) + " " + currentYear);

				if (!"".equals(doc.ds("IDE").ds("AST").de("SER").getString(""))
						&& cal.get(cal.YEAR) < currentYear) {

					// The close runs on its own thread so this handler returns at once; after half
					// a second it passes the message and the close to the Swing event thread
					// through invokeLater.
					class closeSAD implements Runnable {
						D_asysad sad = null;

						public closeSAD(D_asysad doc) {
							sad = doc;
						}

						public void run() {
							if (sad != null) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(
												"Post-entry of declarations assessed in previous years prohibited"));

										sad.changeOriginalContent();
										sad.fire(new DoCloseEvent(sad));
									}
								});
							}
						}
					}

					Runnable runnable = new closeSAD(doc);
					Thread invoker = new Thread(runnable);
					invoker.start(); // will call run() from closeSAD object
				}
			}

			if (doc.getStartedOperation() != null && !doc.getStartedOperation().equals("View")) {
				// When a field's setting is "P" it is locked on the main declaration form and
				// unlocked on either valuation form, so it is only editable from valuation pages.
				if (vf instanceof VF_asysad) {
					if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx")))
						doc.ds("VGS").ds("INV").ds("AMT").de("FCX")
								.setEnabled(false);
					if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod")))
						doc.ds("VGS").ds("INV").ds("CUR").de("COD")
								.setEnabled(false);
				} else if (vf instanceof VF_ValItm || vf instanceof VF_Val) {
					if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx")))
						doc.ds("VGS").ds("INV").ds("AMT").de("FCX")
								.setEnabled(true);
					if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod")))
						doc.ds("VGS").ds("INV").ds("CUR").de("COD")
								.setEnabled(true);
				}
			}

				// The main form takes the selected tab index of the view's form at position 1, and
				// the item valuation form takes that of position 0.
				if (vf instanceof VF_asysad) {
					int pos = vd.getFormAtTabbedPane(1).getSelectedIndexAtTabbedPane();
					vf.setSelectedIndexAtTabbedPane(pos);
				} else if (vf instanceof VF_ValItm) {
					int pos = vd.getFormAtTabbedPane(0).getSelectedIndexAtTabbedPane();
					vf.setSelectedIndexAtTabbedPane(pos);
				}

		} else {
			// Here the view's selected form decides, and any form other than the main one unlocks
			// the fields, not just the valuation forms.
			VisualForm vf = vd.getSelectedForm();
			if (vf instanceof VF_asysad) {

				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx")))
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(false);
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod")))
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(false);
			} else {
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx")))
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(true);
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod")))
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(true);
			}

		}

	}

	private void setSelectedPage(Document doc, VisualForm vf) {

		// PAG is a 1-based page number with 0 for none: PAG 3 selects tab index 2, while 0 or an
		// empty value leaves the selection unchanged.
		if (doc.ds("PTY").de("PAG").getInt(0) != 0) {
			vf.setSelectedIndexAtTabbedPane(doc.ds("PTY").de("PAG").getInt(0) - 1);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
