/*
 * Clears the declaration lock flag that R_ChkKeys sets: when the act's SAD.LCK is "1" it is set
 * back to "0". A source set holding the declaration key is built in the same layout R_ChkKeys
 * sends to the server.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;

/**
 * Unlocks the declaration of the inspection document
 */
public class R_CloseDocument extends Rule {
  
  private transient D_InspAct doc;

	public R_CloseDocument(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		// An empty operation name means no operation has started, and the rule does nothing.
		if (doc.getOperationClassName().equals("")) {
			return;
		}
   	
		DataSet source = new DataSet();
    DataSet ide = source.seg("IDE");
      DataSet cuo = ide.seg("CUO");
        cuo.add("COD");
      DataSet sad = source.seg("SAD");
      DataSet reg = sad.seg("REG");
        reg.add("SER");
        reg.add("NBR");
        reg.add("DAT");
   
    source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
    source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
    source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
		source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
   
		// Any other value, blank included, leaves the flag as it is.
		if (doc.ds("SAD").de("LCK").getString("").trim().equals("1")) {
			boolean unlockSuccessful = true;
			
			if (unlockSuccessful) { //unlock successful
				doc.ds("SAD").de("LCK").setString("0");
			}
			else {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration could not be unlocked"));
			}
		}
	}
  
  private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
