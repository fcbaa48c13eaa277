/*
 * Validates the declaration key of a new inspection act (office code, registration series, number
 * and date) and, when it is valid, copies declaration data into the act. Two middle events run in
 * order on one source set: 2574 finds an act already made for the key, then 2576 reads the
 * declaration. A found declaration sets SAD.LCK to "1" if it was "0", fills the SAD segment, fires
 * an event on the declarant code and stores the green/blue flow from UN_MOD_TAB. Blank keys, an
 * existing act or an unknown declaration clear the copied data through resetSadData.
 */
package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Checks :
 *  1 - If the declaration key specified in the SAD exist
 *  2 - The declaration does not have any insection act
 *  3 - If the declaration is locked
 *  4 - how to split the SAD (green/blue)
 */
public class R_ChkKeys extends Rule {
  
  /**
   * Set once by the constructor; every method reads and writes this document, and getSADFlow
   * receives it again as an argument.
   */
  private transient D_InspAct doc;

	public R_ChkKeys(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		String cuoCode = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
		String sadRegSer = doc.ds("SAD").ds("REG").de("SER").getString("").trim();
		String sadRegNbr = doc.ds("SAD").ds("REG").de("NBR").getString("").trim();
		Object sadRegDate = doc.ds("SAD").ds("REG").de("DAT").getContent();
    
    // Groups the four key fields as one error target, so each error below marks all of them rather
    // than only the field that fired.
    MessageDestination md = getList(new MessageDestination[] { 
        doc.ds("IDE").ds("CUO").de("COD"),
        doc.ds("SAD").ds("REG").de("SER"),
        doc.ds("SAD").ds("REG").de("NBR"),
        doc.ds("SAD").ds("REG").de("DAT")});
    
    // Only the "New" operation checks keys; in any other operation the values read above go
    // unused.
    if (!doc.getOperationClassName().equals("New")) {
      return;
    }
    
    /* 1. Check if the declaration key exists */
		if (cuoCode.equals("") || sadRegSer.equals("") || sadRegNbr.equals("") || sadRegDate == null) {
			// Any blank part of the key, or a null date, clears the copied data without raising an
			// error, so a half-typed key is not reported.
			resetSadData();
			return;
		}
    
    /* 2. Check if the declaration does not have any other inspection act */
    DataSet source = new DataSet();
    // The source mirrors the document's IDE.CUO.COD and SAD.REG.SER/NBR/DAT paths, and the same
    // set is reused for both middle events.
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
		TransactionEvent te = doc.applyMiddleEvent(2574, source);
		DataSet dest = te.getResult();
		// A null result or a null item ends the rule with nothing reset and no error.
		if (dest == null) return;
		DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
		if (item == null) return;
		DataSet keys = item.getDataSet();
		// Any data set in the reply means an act exists for this key, so the error goes on all
		// four key fields and the copied data is cleared.
		if (keys != null) {
			// An inspection act already exists for this declaration
			setError(md, lng("Inspection act already created for this declaration"), KernelEventConstants.DATA_VERIFY);
			resetSadData();
			return;
		}
  
    /* 3. Check if the declaration exist, and its information */ 
		te = doc.applyMiddleEvent(2576, source);
		dest = te.getResult();
		if (dest == null) return;
		item = (DocumentRead_Item)dest.getContent();
		if (item == null) return;
		if (item.getDataSet() == null) {
			if (doc.getOperationClassName().equals("New")) {
				setError(md, lng("Declaration does not exist"), KernelEventConstants.DATA_VERIFY);
				resetSadData();
			}
		}
		else {
      DataSet result = item.getDataSet().ds("normal");
      
      /* 4. Lock the declaration */
			if (doc.ds("SAD").de("LCK").getString("").trim().equals("0")) {
				boolean lockSuccessful = true;
				if (lockSuccessful) {
					// The key fields are disabled so the copied data stays tied to the key it was
					// read with.
					doc.ds("SAD").de("LCK").setString("1");
					doc.ds("SAD").ds("REG").de("SER").setEnabled(false);
					doc.ds("SAD").ds("REG").de("NBR").setEnabled(false);
					doc.ds("SAD").ds("REG").de("DAT").setEnabled(false);
					doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
				}
				else {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration could not be locked. Inspection act will now be closed"));
				}
			}
      
      /* 5. Set the SAD data of the inspection act with information from the declaration */
			doc.ds("SAD").ds("DEC").de("COD").tryToSetContent(result.ds("DEC").de("COD").getContent());
			doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(result.ds("DEC").ds("REF").de("YER").getContent());
			doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent(result.ds("DEC").ds("REF").de("NBR").getContent());
			doc.ds("SAD").ds("AST").de("SER").tryToSetContent(result.ds("IDE").ds("AST").de("SER").getContent());
			doc.ds("SAD").ds("AST").de("NBR").tryToSetContent(result.ds("IDE").ds("AST").de("NBR").getContent());
			doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(result.ds("IDE").ds("AST").de("DAT").getContent());
			// Joins the SAD type and the procedure code; getSADFlow later splits off the last
			// character, so "IM" + "4" gives "IM4", looked up as model "IM" with "4".
			String mod = result.ds("IDE").ds("TYP").de("SAD").getString().trim() + result.ds("IDE").ds("TYP").de("PRC").getString().trim();
			doc.ds("SAD").de("MOD").tryToSetContent(mod);
			doc.ds("SAD").de("ITM").tryToSetContent(result.ds("PTY").ds("NBR").de("ITM").getContent());
      
			// This instance id is the key R_AutoReRouteSAD passes when it starts a re-route
			// operation.
			doc.ds("SAD").de("SID").tryToSetContent(item.getDataSet().ds("keys").de("instanceId").getContent());
			// The copied declarant code is verified as a typed one is: R_ChkDec fills its name.
			doc.ds("SAD").ds("DEC").de("COD").fire(new KernelEvent(doc.ds("SAD").ds("DEC").de("COD"), 19));
		}
  
    /* 6. Define the flow, green (0)/blue (1) */
		if(item.getDataSet() != null){
			// Reached only when the declaration was found; the flow (0, 1 or -1) is stored in
			// SAD.FLW.
			int i = getSADFlow(doc);
				doc.ds("SAD").de("FLW").tryToSetContent(i);
			}
	}
  
  /**
   * Reset data of the declaration
   */
  private void resetSadData(){
    // Clears only the data copied from the declaration plus the AMT amounts; the key fields, LCK,
    // SID and FLW keep their values.
    doc.ds("SAD").ds("DEC").de("COD").tryToSetContent("");
    doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(null);
    doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent("");
    doc.ds("SAD").ds("AST").de("SER").tryToSetContent("");
    doc.ds("SAD").ds("AST").de("NBR").tryToSetContent("");
    doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(null);
    doc.ds("SAD").de("MOD").tryToSetContent("");
    doc.ds("SAD").de("ITM").tryToSetContent(null);
    doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(null);
    doc.ds("SAD").ds("AMT").de("RFD").tryToSetContent(null);
  }
  
  
  /**
   * Looks up the flow of the SAD model in UN_MOD_TAB: 0 green, 1 blue, -1 unknown
   */
  public int getSADFlow(D_InspAct doc) {
		String modTab = "UN_MOD_TAB";
		
		// MOD must hold at least one character; an empty model makes substring throw
		// StringIndexOutOfBoundsException.
		String model = (doc.ds("SAD").de("MOD").getString()).trim();
		String fld_cod = model.substring(0, model.length() - 1).trim();
		String fld_gpc = model.substring(model.length() - 1).trim();
		
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		
		// The document's WDE date is the date at which the table rows are looked up.
		java.util.Date now = (Date)doc.de("WDE").getContent();        
		Iterator<String> it = verifier.find(modTab, now, "MOD_FLW", new String[] {"MOD_COD", "CP1_COD"}, new Object[] {fld_cod, fld_gpc});
		
		// Only the first matching row counts: "0" gives 0, "1" gives 1, and any other value or no
		// row gives -1; the iterator is closed on each path.
		if (it.hasNext()) {
			String typ = it.next();
			if (typ.equals("0")){
				if (it != null) {
					verifier.closeIterator(it);
				}
				return 0;
			}
			else if(typ.equals("1")){
				if (it != null) {
					verifier.closeIterator(it);
				}
				return 1;
			}
			else{
				if (it != null) {
					verifier.closeIterator(it);
				}
				return -1;
			}
		} else {
			if (it != null) {
				verifier.closeIterator(it);
			}
			return -1;
		}
	}
  
  /**
	 * Return the string label for the key 'property' for localization
	 *
	 * @param property key label
	 * @return the localized label
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
