/*
 * Decides which extra previous-document forms the declaration's visual document should show, from
 * each item's procedure and the WritingOffConfig lists. apply scans items until one sets a flag,
 * then shows or adds at most one of "Previous document", "Entrants" or "Previous doc". Its calls
 * only make forms visible, never hide them. It always ends by disabling nine TEM total fields.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ATT;
import un.broker.asysad.client.VF_ATTAuto;
import un.broker.asysad.client.VF_Int;
import un.broker.sharedUtils.WritingOffConfig;

public class R_ManageIntForm extends Rule  {

	private transient D_asysad doc;
	
	private transient VD_asysad vd;
	
	///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
	
	public R_ManageIntForm(D_asysad doc, VD_asysad vd){
		this.doc = doc;
		this.vd = vd;		
	}
	
	///////////////////////////////////////////////////////////////////////////
    // apply
    ///////////////////////////////////////////////////////////////////////////
	

	@Override
	public void apply(KernelEvent e) {

		boolean visibleATT = false;
		boolean visiblePrvDocs = false;
		
		String decCode = doc.ds("DEC").de("COD").getString("");
		
		boolean bListAttAuto = false;
		
		WritingOffConfig config = WritingOffConfig.getInstance();
		
		// Excluded declarants get no extra forms, but the fields are still disabled below.
		if (config.isInExcludedDeclarants(decCode)) {
			
			visiblePrvDocs = false;
			visibleATT = false;
			
		} else {
		
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			KNumberedSubDocument itm = null;
			
			boolean bContinue = true;
			
			// Items whose mapped previous procedure is invalid are skipped. The flags are never
			// reset inside the loop, and it stops after the first item that sets one.
			for (int i = 0; i < itm_sds.countDocuments() && bContinue; i++) {
				itm = itm_sds.at(i+1);
				String procExt = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
				String procPrv = WritingOffConfig.getPreviousProcedure(procExt);
				
				if (WritingOffConfig.isValidProc(procPrv)) {
				
					// The previous-document lists take precedence over the ATT list for the same
					// item.
					if (config.isInListPrvDocOut(procPrv) || config.isInListProcOutPrvDoc(procExt)) {
						visiblePrvDocs = true;
					}
					else if (config.isInListATTOut(procPrv)) {
						visibleATT = true;
					}
					
					if (visiblePrvDocs || visibleATT) {

						String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");

						// STP transport for a declarant in the STP list cancels both flags, yet
						// the loop still stops at this item.
						if ("STP".equals(tpt) && config.isInDeclarantsUsedSTP(decCode)) {
							visiblePrvDocs = false;
							visibleATT = false;
						}
					
						bContinue = false;
					}
					
					// The choice between the automatic list and the manual ATT form is made from
					// the same item that ended the loop, using its reserved text as the program
					// code.
					if (visibleATT && config.isListAttAuto()) {
						
						String prgCode = itm.ds("normal").ds("TXT").de("RSV").getString("");
						bListAttAuto = 	config.isInListProcWofUnt(procPrv) 
									    || WritingOffConfig.isPrgTypeProductDataSheet(doc, prgCode);					
					}
				}
			}
		}
		
		// Forms are found by their localized title; an existing one is made visible, otherwise a
		// new instance is added.
		if (visiblePrvDocs) { 
			if(isFormAdded(vd, "Previous document")){
				VF_Int vf_Int = (VF_Int) vd.getForm(lng("Previous document"));
				if(vf_Int!=null){
					vd.setFormVisible(lng("Previous document"), visiblePrvDocs);	
				}		
			}
			else{
				VF_Int  vf_Int = new VF_Int();
				vd.addForm(vf_Int);
				vf_Int.setVisible(true);
			}			
		}
		
		if (visibleATT && bListAttAuto) { 
			if(isFormAdded(vd, "Entrants")){
				VF_ATTAuto vf_ATTAuto = (VF_ATTAuto) vd.getForm(lng("Entrants")); 
				if(vf_ATTAuto!=null){
						vd.setFormVisible(lng("Entrants"), visibleATT && bListAttAuto);
				}
			}
			else{
				VF_ATTAuto vf_ATTAuto = new VF_ATTAuto();
				vd.addForm(vf_ATTAuto);
				vf_ATTAuto.setVisible(true);
			}
		}
		
		// When visibleATT is set, exactly one of this block and the "Entrants" block runs, chosen
		// by bListAttAuto.
		if (visibleATT && !bListAttAuto) { 
			if(isFormAdded(vd, "Previous doc")){
				VF_ATT vf_ATT = (VF_ATT) vd.getForm(lng("Previous doc")); 
				if(vf_ATT!=null){
					vd.setFormVisible(lng("Previous doc"), visibleATT && !bListAttAuto);	
				}
					
			}
			else{
				VF_ATT vf_ATT = new VF_ATT();
				vd.addForm(vf_ATT);
				vf_ATT.setVisible(true);
			}
		}
		
		disablefields();

	}
	
	private void disablefields()
	{
		doc.ds("TEM").de("NB1").setEnabled(false);
		doc.ds("TEM").de("NB2").setEnabled(false);
		doc.ds("TEM").de("NETI").setEnabled(false);
		doc.ds("TEM").de("NETR").setEnabled(false);
		doc.ds("TEM").de("NBRR").setEnabled(false);
		doc.ds("TEM").de("NBRI").setEnabled(false);
		doc.ds("TEM").de("QTYR").setEnabled(false);
		doc.ds("TEM").de("QTYI").setEnabled(false);
		doc.ds("TEM").de("CTY").setEnabled(false);
	}
	
	public static String lng(String property) {
		
		return IntlObj.createMessage("un.asybrk", property);
	}
	
	/**
	 * Returns false both when no form has the title and when getForm throws.
	 */
	private boolean isFormAdded(VD_asysad vd ,String formTitle) {

		boolean isFormAdded = false;
	      try {   
	          isFormAdded = vd.getForm(lng(formTitle)) != null;
	      }
	      catch (Exception e) {}
	      return isFormAdded;
	 }
	
}
