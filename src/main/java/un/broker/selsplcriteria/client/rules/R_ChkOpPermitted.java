package un.broker.selsplcriteria.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.sharedUtils.ServerDate;
import un.kernel.util.AWError;

/**
 * <b>R_ChkOpPermitted</b>
 * <ul>
 * <li>Modification- Modification only permitted on records whose END date is at least tomorrow.
 * <li>Direct Deletion - Deletion  only permitted on records whose BEG date is after today.
 */

public class R_ChkOpPermitted extends Rule implements AWError {	 
	private transient D_SelSplCriteria doc = null;

	public R_ChkOpPermitted(D_SelSplCriteria doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		Date todaysDate = null;
		// Verify whether current operation is Modification/Direct Deletion
		if (!doc.getOperationClassName().equals("Modify") 
				&& !doc.getOperationClassName().equals("Direct Delete"))
			return;

		if (doc != null) {			
			// get today date
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			ServerDate s_date = new ServerDate();
			s_date.initServerDate( doc, e);
			// Formatting to dd/MM/yyyy and parsing back drops the time of day. A server time of
			// 15:30 becomes midnight of the same day, so all comparisons below are by whole day.
			String todaysDateString = formatter.format(s_date);
			try {
				todaysDate = formatter.parse(todaysDateString);
			} catch (Exception ex) {
				// If parsing fails, no check is made and the operation continues.
				return;
			}

			// get date field from sub data set
			DataSet dat = doc.ds("DAT");	
			Date validToDate = (Date)dat.de("END").getContent();
			Date validFromDate = (Date)dat.de("BEG").getContent();

			// if validToDate, then allow user to proceed or block the entry
			if (validToDate != null) {
				// prohibit operation on any records whose END date is before today
				if (validToDate.before(todaysDate)) {					
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							lng("ERROR:") + " " + lng("This record has already expired"));
					e.consume();
					return;
				}
				// if current operation is Modification, then Modification only permitted on 
				// records whose END date is at least tomorrow.
				else if (doc.getOperationClassName().equals("Modify")) {
					// Modification only permitted on records whose END date is at least tomorrow.
					if (!validToDate.after(todaysDate)) {						
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
								lng("ERROR:") + " " + lng("Updates only permitted on records with an end date of at least tomorrow"));
						e.consume();
						return;
					} 
				}
			}

			// if validFromDate is not null and current operation is Direct Deletion, 
			// check the BEG date
			if (validFromDate != null) {
				// Deletion  only permitted on records whose BEG date is after today.
				if (doc.getOperationClassName().equals("Direct Delete")) {					
					// Direct Delete needs BEG strictly after today. A null BEG or END skips its
					// own check.
					if (!validFromDate.after(todaysDate)) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
								lng("ERROR:") + " " + lng(AWError.genErrorFromServer2[18]));
						e.consume();
						return;
					}
				}
			}                                     
		} 
	}     

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
