/*
 * Decides which fields of a customs declaration the user may edit, and stops the started operation
 * with an error when the declaration's query state forbids it. An unregistered declaration only
 * gets a few fields enabled when it is stored. A registered one reached by Retrieve, Query
 * response or Validate query response first sends transaction 3058 to read the declarant flag. It
 * then either enables everything for configured excluded declaration types, or disables everything
 * and re-enables only the fields listed in the result of transaction 5372. enableDocumentFields
 * and disableDocumentFields walk matching field lists, items, supplementary units and view panels,
 * and isFormAdded guards every panel lookup.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.util.DebugOutput;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_AttDoc;
import un.broker.asysad.client.VF_Ctn;
import un.broker.asysad.client.VF_SadAdmItmSel;
import un.broker.asysad.client.VF_Vehicle;
import un.broker.asysad.client.VP_AttDoc;
import un.broker.asysad.client.VP_Ctn;
import un.broker.asysad.client.VP_SadAdmItmSel;
import un.broker.asysad.client.VP_Vehicle;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * This rule disables the fields of a registered declaration
 * and enables only the attributes returned by the 5372 transaction.
 */

public class R_PostEntry_Prohibited_Fields extends Rule {

	/**
	 * Declaration data model whose fields apply reads and enables or disables; set once by the
	 * constructor.
	 */
	D_asysad doc;
	/**
	 * View document whose forms are looked up by localized title to toggle the container, vehicle,
	 * attached document and item selectivity panels.
	 */
	VD_asysad vd;

	public R_PostEntry_Prohibited_Fields(D_asysad doc, VD_asysad vd) {

		this.doc = doc;
		this.vd = vd;

	}

	/**
	 * Runs in three stages: early exit for unregistered declarations, then permission and colour
	 * checks that may end the event with setError and consume, and finally field enabling from the
	 * 5372 result.
	 */
	public void apply(KernelEvent event) {

		// These five identification fields are passed as both arguments of every setError below,
		// so each rejection message is tied to office, declarant and registration fields.
		MessageDestination md = getList(new MessageDestination[] {
				doc.ds("IDE").ds("CUO").de("COD"),
				doc.ds("DEC").de("COD"),
				doc.ds("IDE").ds("REG").de("SER"),
				doc.ds("IDE").ds("REG").de("NBR"),
				doc.ds("IDE").ds("REG").de("DAT") });

		//Declaration not yet registered
		if (doc.ds("IDE").ds("REG").de("NBR").getString("").equals("")) {

			//A stored declaration gets the invoice amount, working mode and item extended procedure fields enabled
			if ((doc.getDocumentStatus() != null) && (doc.getDocumentStatus().equals("Stored"))) {

				// Only a stored, unregistered declaration gets these fields enabled; any other
				// status of an unregistered declaration leaves the field states unchanged.
				doc.de("VGS.INV.AMT.FCX").setEnabled(true);
				doc.de("VGS.WRK").setEnabled(true);
				// The cast assumes ITM is a numbered sub data set; each element's normal part is
				// the item whose extended procedure code is opened.
				KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				Enumeration<?> elements = itm_sds.getAllElements();
				while (elements.hasMoreElements()) {
					DataSet itm = (DataSet) elements.nextElement();
					itm.ds("normal").de("TAR.PRC.EXT").setEnabled(true);
				}
			}

			// Returning here means unregistered declarations never send 3058 or 5372 and are never
			// rejected by this rule.
			return;
		}

		// For a registered declaration, any other operation name leaves the fields untouched.
		if ("Retrieve".equals(doc.getStartedOperation().getName())
				|| "Query response".equals(doc.getStartedOperation().getName())
				|| "Validate query response".equals(doc.getStartedOperation().getName())) {

			//Criteria of the 5372 transaction; 3058 transaction retrieves the declarant flag
			DataSet criteria = new DataSet();
			// The criteria are built once and reused by both 5372 calls below; the 3058 call does
			// not use them.
			criteria.add("CUO").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
			criteria.add("SER").copyFrom(doc.ds("IDE").ds("REG").de("SER"));
			criteria.add("NBR").copyFrom(doc.ds("IDE").ds("REG").de("NBR"));
			criteria.add("DAT").copyFrom(doc.ds("IDE").ds("REG").de("DAT"));

			TransactionEvent te = null;
			// Transaction 3058 is sent with an empty data set, so the declarant flag does not
			// depend on this declaration's identifiers.
			te = doc.applyMiddleEvent(3058, new DataSet());

			// A failed or empty 3058 answer rejects all three operations before any field state is
			// changed.
			if ((te.getException() != null) || (te.getResult() == null)) {

				setError(md, lng("There is no active query for this declaration"), md, event);
				event.consume();
				return;
			}

			//Declarant flag is retrieved after sending 3058 transaction
			boolean isDeclarant = te.getResult().de("DeclarantFlag").getBoolean(false);

			//Excluded declarations from query request
			String excludedSads = GlobalConfigUtilities.getProperty("Client.asysad.DeclarationsExcludedFromQueryRequest");
			// A missing property is treated as an empty list, so no declaration type is excluded
			// by a real value.
			if (excludedSads == null) {
				excludedSads = "";
			}

			// Entries are compared exactly, without trimming, so a configured value with a space
			// after a comma will not match.
			final List<String> excludedSadList = Arrays.asList(excludedSads.split(",", -1));

			// Type and procedure are joined with no separator; for example SAD "IM" and PRC "4"
			// give "IM4", which matches a configured entry "IM4".
			final String sad = doc.ds("IDE").ds("TYP").de("SAD").getString("") + doc.ds("IDE").ds("TYP").de("PRC").getString("");

			// An excluded type opened by a non-declarant skips the colour checks and 5372 entirely
			// and gets the full field set enabled.
			if (excludedSadList.contains(sad) && !isDeclarant) {

				enableDocumentFields(doc, vd);

				//ITEM TEM should be enabled if user doesn't have query request rights
				doc.ds("TEM").de("COD").setEnabled(true);
				// These five TEM fields are not in the enable lists, so they are opened explicitly
				// here, just as the 5372 loop does for the extended procedure.
				doc.ds("TEM").de("DAT").setEnabled(true);
				doc.ds("TEM").de("SER").setEnabled(true);
				doc.ds("TEM").de("RNB").setEnabled(true);
				doc.ds("TEM").de("ART").setEnabled(true);

				// Returning keeps the disable-then-selectively-enable path below from undoing the
				// full enable.
				return;
			}

			//All fileds are disabled by default
			disableDocumentFields(doc, vd);

			//Execute following when user is Declarant and is having query response operation
			if (isDeclarant && "Query response".equals(doc.getStartedOperation().getName())) {

				//Colour indicator of the declaration
				String currentColorInd = doc.ds("PTY").ds("COL").de("IND").getString("-1");

				//Verify if the COL value is 4 or 8
				if (!currentColorInd.trim().equals("4") && !currentColorInd.trim().equals("8")) {

					// A missing colour indicator defaults to "-1", which fails this test, so only
					// indicators 4 and 8 let a declarant answer a query.
					setError(md, lng("This declaration was not queried"), md, event);
					event.consume();
					return;
				}

				//Send 5372 Transaction to check that queried fields exist
				te = doc.applyMiddleEvent(5372, criteria);

				DataSet result = te.getResult();
				// The whole document is locked and the event consumed, but there is no return, so
				// the checks below and the second 5372 call after the branch chain still run.
				if((te.getException() != null) || (result == null)){
					doc.setEnabled(false);
					setError(md, lng("There is no active query for this declaration"), md, event);
					event.consume();
				}

				if(result != null){
					if(result.de("FIELDS") != null){
						// FIELDS holds a list of rows; an empty list is treated the same as no
						// active query.
						List<Object[]> fields = (List)result.de("FIELDS").getContent();
						if(fields.size() < 1){
							doc.setEnabled(false);
							setError(md, lng("There is no active query for this declaration"), md, event);
							event.consume();
						}
					}
					else{
						// A result without a FIELDS element also locks the document and rejects
						// the operation.
						doc.setEnabled(false);
						setError(md, lng("There is no active query for this declaration"), md, event );
						event.consume();
					}
				}
				
			} else if (!isDeclarant && "Query response".equals(doc.getStartedOperation().getName())) {

				//If logged user is not allowed as declarant and trying to answer to a query
				setError(md, lng("Logged user is not  authorized to perform this operation"), md, event);
				// Every Query response is caught by this branch or the one above, so the two
				// branches below only ever see Retrieve or Validate query response.
				event.consume();
				return;

			} else if (doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("4")
					&& ("Retrieve".equals(doc.getStartedOperation().getName())
							|| "Validate query response".equals(doc.getStartedOperation().getName()))) {

				//Do not allow the operation if the custom clearing agent has not yet responded to the queries set into the existing document
				setError(md, lng("The customs clearing agent has not responded to the queries on this declaration"), md, event);
				// Indicator 4 blocks Retrieve and Validate query response until the agent has
				// answered.
				event.consume();
				return;

			} else if (!doc.ds("PTY").ds("COL").de("DSC").getString("").equals("Response")
					&& !"Query response".equals(doc.getStartedOperation().getName())) {

				//Do not allow the operation if this declaration has not been queried.
				DebugOutput.print("Color Description:\t" + doc.ds("PTY").ds("COL").de("DSC").getString(""));

				// Because Query response never reaches this branch, the second condition is always
				// true here; the rejection depends only on the colour description not being
				// "Response".
				setError(md, lng("This declaration has not been queried "), md, event);
				event.consume();
				return;
			}

			//Sending 5372 Transaction should return the Document attributes/DataFields to be enabled
			te = doc.applyMiddleEvent(5372, criteria);

			// Reached by a declarant's Query response and by Retrieve or Validate query response
			// that passed the checks; if this call fails, every field stays disabled and no error
			// is raised.
			if ((te.getException() == null) && (te.getResult() != null) && (te.getResult().de("FIELDS") != null)) {

				List<Object[]> fields = (List)te.getResult().de("FIELDS").getContent();
				// Each row holds the segment name, a dotted field path and an item number; the
				// casts require a String, a String and a non-null Integer.
				for (Object[] row : fields) {
					String seg = (String)row[0];
					String dom = (String)row[1];
					int item = (Integer)row[2];

					// General segment paths are resolved from the declaration root; a path the
					// model does not know returns null and is skipped.
					if (seg.equals("General segment") || seg.equals("Valuation note-GS")) {
						if (dom != null && !dom.equals("")) {

							DataField df = doc.de(dom);
							if (df != null) {
								df.setEnabled(true);
							}
							
							// Enabling the transport container flag also opens the containers
							// panel when that form exists.
							if (dom.equals("TPT.CTF") && isFormAdded(vd, "Containers")) {
								VF_Ctn ctn = (VF_Ctn)vd.getForm(lng("Containers"));
								VP_Ctn ctnVP = (VP_Ctn)ctn.getPage(0);
								ctnVP.enableContainersPanel(true);
							}
						
						}
					}

					if (seg.equals("Item segment") || seg.equals("Valuation note-item")) {
						if (dom != null && !dom.equals("")) {

							// The first path part names the numbered item set, for example
							// "ITM.TAR.PRC.EXT" gives set "ITM" and the item-relative path
							// "TAR.PRC.EXT".
							List<String> domList = new ArrayList<String>(Arrays.asList(dom.split("[.]")));


							KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds(domList.get(0));

							domList.remove(0);
							String newDomString = String.join(".", domList);

							DataSet item_normal = null;
							try{
								// Any NullPointerException while getting the numbered item's
								// normal part, such as an item number that does not exist, skips
								// only this row.
								item_normal = itm_sds.getDocument(item).ds("normal");
							}
							catch(NullPointerException ex){
								continue;
							}

							// The supplementary quantity is opened only in supplementary unit
							// number 1 of the item, not in the other units.
							if (newDomString.equalsIgnoreCase("TAR.SUP.QTY")) {
								KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) item_normal.ds("TAR").ds("SUP");
								DataSet normal = sup_sds.getDocument(1).ds("normal");
								normal.de("QTY").setEnabled(true);
							} else {
								DataField df = item_normal.de(newDomString);
								if (df != null) {
									df.setEnabled(true);
								}
							}

							// Opening the extended procedure code also opens the five TEM fields
							// at the declaration root.
							if (newDomString.equalsIgnoreCase("TAR.PRC.EXT")) {
								doc.ds("TEM").de("COD").setEnabled(true);
								doc.ds("TEM").de("DAT").setEnabled(true);
								doc.ds("TEM").de("SER").setEnabled(true);
								doc.ds("TEM").de("RNB").setEnabled(true);
								doc.ds("TEM").de("ART").setEnabled(true);
							}

						}
					}

					// A container segment row opens both the containers panel and the whole CTN
					// data set, not single fields.
					if (seg.equals("Container segment") && isFormAdded(vd, "Containers")) {

						VF_Ctn ctn = (VF_Ctn)vd.getForm(lng("Containers"));
						VP_Ctn ctnVP = (VP_Ctn)ctn.getPageAtTabbedPane(0);

						ctnVP.enableContainersPanel(true);

						//Enable all container fields
						DataSet ctnlist = doc.ds("CTN");
						if (ctnlist != null) {
							ctnlist.setEnabled(true);
						}

					}

					// Vehicle and attachment rows only re-enable their panels, since their data
					// sets are not listed field by field.
					if (seg.equals("Vehicle Segment") && isFormAdded(vd, "Vehicle(s) information")) {
						VF_Vehicle vehVF = (VF_Vehicle)vd.getForm(lng("Vehicle(s) information"));
						VP_Vehicle vehVP = (VP_Vehicle)vehVF.getPageAtTabbedPane(0);

						vehVP.enableVehiclesPanel(true);
					}

					if (seg.equals("Attachment segment") && isFormAdded(vd, "Att. Doc.")) {
						VF_AttDoc attDoc = (VF_AttDoc)vd.getForm(lng("Att. Doc."));
						VP_AttDoc attDocVP = (VP_AttDoc)attDoc.getPageAtTabbedPane(0);
						
						attDocVP.enableAttachedDocPanel(true);
					}
				}
			}
		}
	}
	
	/**
     * Check if form already added into the view document
     */
    private boolean isFormAdded(VD_asysad vd, String formTitle) {
		// Any exception from getForm counts as the form being absent, so callers can test before
		// casting and using the form.
		boolean isFormAdded = false;
		try {
			isFormAdded = vd.getForm(lng(formTitle)) != null;
		}
		catch(Exception e) {
			isFormAdded = false;
		}
		return isFormAdded;
    }
	
	
	/**
	 * Enables every listed root field, the listed fields of each item, the code and quantity of
	 * every supplementary unit, and the four optional panels.
	 */
	private void enableDocumentFields(D_asysad doc, VD_asysad vd) {

		DebugOutput.print("__________________________ Enable all declaration fields __________________________________");
		DebugOutput.print("____________________________________________________________________________________________");

		// This list leaves out release, colour, registration, assessment, receipt and examination
		// fields, so those stay disabled after the full enable.
		String[] gsgFields = { "PTY.FRM.NBR", "PTY.FRM.TOT", "PTY.NBR.LDL", "PTY.NBR.ITM", "PTY.NBR.PCK", "PTY.PLC",
				"PTY.CDE", "PTY.FAC", "PTY.LAS", "IDE.CUO.COD", "IDE.CUO.NAM", "IDE.TYP.SAD", "IDE.TYP.PRC", "PTY.FLW",
				"IDE.TYP.TRS", "IDE.MAN", "CMP.EXP.COD", "CMP.EXP.NAM", "CMP.CON.COD", "CMP.CON.NAM", "CMP.FIS.COD",
				"CMP.FIS.NAM", "DEC.FLG", "DEC.COD", "DEC.NAM", "GEN.CTY.FLT", "GEN.CTY.TRD", "GEN.CTY.EPT.COD",
				"GEN.CTY.EPT.NAM", "GEN.CTY.EPT.CRG", "GEN.CTY.DES.COD", "GEN.CTY.DES.NAM", "GEN.CTY.DES.CRG",
				"GEN.CTY.ORG", "GEN.VDT", "GEN.CAP", "GEN.FRE", "TPT.MOT.DPA.NAM", "TPT.MOT.DPA.CTY", "TPT.MOT.BRD.NAM",
				"TPT.MOT.BRD.CTY", "TPT.MOT.BRD.COD", "TPT.MOT.INL", "TPT.CTF", "TPT.TOD.COD", "TPT.TOD.PLC",
				"TPT.TOD.SIT", "TPT.CUO.COD", "TPT.CUO.NAM", "TPT.LOP.COD", "TPT.LOP.NAM", "TPT.LOP.CTY", "TPT.LOC",
				"TPT.T1", "FIN.TRA.NA1", "FIN.TRA.NA2", "FIN.BNK.COD", "FIN.BNK.NAM", "FIN.BNK.BRA", "FIN.BNK.FRE",
				"FIN.TOP.COD", "FIN.TOP.NAM", "FIN.ACC", "FIN.MPN", "FIN.AMT.MNL", "FIN.AMT.FEE", "FIN.AMT.DTY",
				"FIN.AMT.TBP", "FIN.GTY.NAM", "FIN.GTY.AMT", "FIN.GTY.DAT", "FIN.GTY.CTY.COD", "FIN.GTY.CTY.NAM",
				"WHS.COD", "WHS.TIM", "TRS.RSP.COD", "TRS.RSP.NAM", "TRS.RSP.REP", "TRS.SGT.PLC", "TRS.SGT.DAT",
				"TRS.DES.CUO", "TRS.DES.NAM", "TRS.DES.CTY", "TRS.SLS.NBR", "TRS.SLS.IDE", "TRS.CTL", "TRS.LIM",
				"TRS.COF", "VGS.WRK", "VGS.WGT.GRS", "VGS.CST", "VGS.CIF", "VGS.TOT.NMU", "VGS.TOT.FCX", "VGS.TOT.GRS",
				"VGS.INV.AMT.NMU", "VGS.INV.AMT.FCX", "VGS.INV.CUR.COD", "VGS.INV.CUR.NAM", "VGS.INV.CUR.RAT",
				"VGS.INV.CUR.REF", "VGS.EFR.AMT.NMU", "VGS.EFR.AMT.FCX", "VGS.EFR.CUR.COD", "VGS.EFR.CUR.NAM",
				"VGS.EFR.CUR.RAT", "VGS.EFR.CUR.REF", "VGS.IFR.AMT.NMU", "VGS.IFR.AMT.FCX", "VGS.IFR.CUR.COD",
				"VGS.IFR.CUR.NAM", "VGS.IFR.CUR.RAT", "VGS.IFR.CUR.REF", "VGS.INS.AMT.NMU", "VGS.INS.AMT.FCX",
				"VGS.INS.CUR.COD", "VGS.INS.CUR.NAM", "VGS.INS.CUR.RAT", "VGS.INS.CUR.REF", "VGS.OTC.AMT.NMU",
				"VGS.OTC.AMT.FCX", "VGS.OTC.CUR.COD", "VGS.OTC.CUR.NAM", "VGS.OTC.CUR.RAT", "VGS.OTC.CUR.REF",
				"VGS.DED.AMT.NMU", "VGS.DED.AMT.FCX", "VGS.DED.CUR.COD", "VGS.DED.CUR.NAM", "VGS.DED.CUR.RAT",
				"VGS.DED.CUR.REF", "FIN.PIN.PIN" };
		for (String field : gsgFields) {
			DataField df = doc.de(field);
			if (df != null) {
				df.setEnabled(true);
			}
		}

		// The same item-relative names that disableDocumentFields switches off, resolved under
		// each item's normal part.
		String[] itemSgsFields = { "PCK.NBR", "PCK.MRK.MK1", "PCK.MRK.MK2", "PCK.TYP.COD", "PCK.TYP.NAM", "TAR.HSC.NB1",
				"TAR.HSC.NB2", "TAR.HSC.NB3", "TAR.HSC.NB4", "TAR.HSC.NB5", "TAR.HSC.TSC.DAT", "TAR.HSC.TSC.STA",
				"TAR.PRF", "TAR.PRC.EXT", "TAR.PRC.NAT", "TAR.QTA.COD", "TAR.QTA.INSTANCE_ID", "TAR.QTA.ITM.NBR",
				"TAR.PRI", "TAR.VMT", "TAR.VDT", "TAR.ATT", "TAR.AIC", "GDS.ORG.CTY", "GDS.ORG.CRG", "GDS.CTN.CT1",
				"GDS.CTN.CT2", "GDS.CTN.CT3", "GDS.CTN.CT4", "GDS.DSC", "GDS.DS3", "LNK.TPT", "LNK.SLN", "LNK.PRV.DOC",
				"LNK.PRV.WHS", "LIC.COD", "LIC.YER", "LIC.AMT.VAL", "LIC.AMT.QTY", "TXT.FRE", "TXT.RSV", "TAX.AMT",
				"TAX.GTY", "TAX.MOP", "TAX.CTR", "TAX.DTY", "VIT.WGT.GRS", "VIT.WGT.NET", "VIT.CST", "VIT.CIF",
				"VIT.ADJ", "VIT.ALP", "VIT.STV", "VIT.INV.AMT.NMU", "VIT.INV.AMT.FCX", "VIT.INV.CUR.COD",
				"VIT.INV.CUR.NAM", "VIT.INV.CUR.RAT", "VIT.INV.CUR.REF", "VIT.EFR.AMT.NMU", "VIT.EFR.AMT.FCX",
				"VIT.EFR.CUR.COD", "VIT.EFR.CUR.NAM", "VIT.EFR.CUR.RAT", "VIT.EFR.CUR.REF", "VIT.IFR.AMT.NMU",
				"VIT.IFR.AMT.FCX", "VIT.IFR.CUR.COD", "VIT.IFR.CUR.NAM", "VIT.IFR.CUR.RAT", "VIT.IFR.CUR.REF",
				"VIT.INS.AMT.NMU", "VIT.INS.AMT.FCX", "VIT.INS.CUR.COD", "VIT.INS.CUR.NAM", "VIT.INS.CUR.RAT",
				"VIT.INS.CUR.REF", "VIT.OTC.AMT.NMU", "VIT.OTC.AMT.FCX", "VIT.OTC.CUR.COD", "VIT.OTC.CUR.NAM",
				"VIT.OTC.CUR.RAT", "VIT.OTC.CUR.REF", "VIT.DED.AMT.NMU", "VIT.DED.AMT.FCX", "VIT.DED.CUR.COD",
				"VIT.DED.CUR.NAM", "VIT.DED.CUR.RAT", "VIT.DED.CUR.REF", "VIT.MKT.RAT", "VIT.MKT.CUR", "VIT.MKT.AMT",
				"VIT.MKT.BSE.DSC", "VIT.MKT.BSE.AMT", "BLK.VIN", "BLK.SRP", "BLK.FOB", "SCN.DAT", "SCN.REF",
				"WRI.SUP.COD", "WRI.SUP.NAM", "WRI.SUP.QTY", "WRI.PRG" };

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		// The flag is on only when the property is "Y" in any letter case; a missing property
		// turns it off.
		boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.AW.DecStd.3ItemsPerPage"));
		
		Enumeration<?> elements = itm_sds.getAllElements();
		while (elements.hasMoreElements()) {
			DataSet itm = (DataSet) elements.nextElement();

			DataSet normal = itm.ds("normal");
			for (String field : itemSgsFields) {
				// The test does not depend on field, so with the flag on an item with a blank
				// first HS code has every field skipped, while its supplementary units below are
				// still enabled.
				if(is3ItemPage && normal.de("TAR.HSC.NB1").getString("").trim().equals("")) {
					//if the item's 1st HS code is empty - no need to check the other DFs
					continue;
				}
					
				DataField df = normal.de(field);
				if (df != null) {
					df.setEnabled(true);
				}
			}

			// Unlike the field loop, COD and QTY are looked up without a null check, so every
			// supplementary unit must have both.
			KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) normal.ds("TAR").ds("SUP");
			Enumeration<?> supElements = sup_sds.getAllElements();
			while (supElements.hasMoreElements()) {
				DataSet sup = (DataSet) supElements.nextElement();
				DataSet supDocument = sup.ds("normal");

				supDocument.de("COD").setEnabled(true);
				supDocument.de("QTY").setEnabled(true);
			}
		}

		// Each panel is toggled only if its form is present, which isFormAdded confirms before the
		// cast.
		if (isFormAdded(vd, "Containers")) {
			VF_Ctn ctn = (VF_Ctn)vd.getForm(lng("Containers"));
			VP_Ctn ctnVP = (VP_Ctn)ctn.getPageAtTabbedPane(0);

			ctnVP.enableContainersPanel(true);
		}

		if (isFormAdded(vd, "Vehicle(s) information")) {
			VF_Vehicle vehVF = (VF_Vehicle)vd.getForm(lng("Vehicle(s) information"));
			VP_Vehicle vehVP = (VP_Vehicle)vehVF.getPageAtTabbedPane(0);

			vehVP.enableVehiclesPanel(true);
		}
		
		if (isFormAdded(vd, "Att. Doc.")) {
			VF_AttDoc attDoc = (VF_AttDoc)vd.getForm(lng("Att. Doc."));
			VP_AttDoc attDocVP = (VP_AttDoc)attDoc.getPageAtTabbedPane(0);
			
			attDocVP.enableAttachedDocPanel(true);
		}
		
		// The item selectivity panel is toggled only by the enable and disable methods, never by
		// the 5372 rows in apply.
		if (isFormAdded(vd, "Items administrations selectivity")) {
			VF_SadAdmItmSel admSelVF = (VF_SadAdmItmSel)vd.getForm(lng("Items administrations selectivity"));
			VP_SadAdmItmSel admSelVP = (VP_SadAdmItmSel)admSelVF.getPageAtTabbedPane(0);
			
			admSelVP.enableAdmSelPanel(true);
		}

	}

	/**
	 * Mirror of enableDocumentFields with false, used by apply before re-enabling only the fields
	 * returned by 5372.
	 */
	private void disableDocumentFields(D_asysad doc, VD_asysad vd) {

		DebugOutput.print("__________________________ Disable all declaration fields __________________________________");
		DebugOutput.print("____________________________________________________________________________________________");

		// This root list is wider than the enable list, adding release, colour, registration,
		// assessment, receipt, examination and statement fields.
		String[] gsgFields = { "RLS.CUO.COD", "RLS.CUO.NAM", "RLS.REF", "RLS.INF", "RLS.DAT", "RLS.TIM", "PRV.DTY",
				"PTY.COL.DSC", "PTY.COL.IND", "PTY.COL.ORG", "PTY.COL.QUE", "PTY.OAS", "PTY.BLU", "PTY.RED", "PTY.YEL",
				"PTY.GRE", "PTY.QUE", "PTY.WDE", "PTY.FRM.NBR", "PTY.FRM.TOT", "PTY.NBR.LDL", "PTY.NBR.ITM",
				"PTY.NBR.PCK", "PTY.PLC", "PTY.CDE", "PTY.FAC", "PTY.LAS", "IDE.CUO.COD", "IDE.CUO.NAM", "IDE.TYP.SAD",
				"IDE.TYP.PRC", "PTY.FLW", "IDE.TYP.TRS", "IDE.MAN", "IDE.BAR", "IDE.REG.SER", "IDE.REG.NBR",
				"IDE.REG.DAT", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT",
				"IDE.RCP.TYP", "IDE.RCP.CUO", "IDE.PST.NBR", "IDE.PST.DAT", "IDE.PST.TMP.PRE", "IDE.PST.TMP.TY1",
				"IDE.PST.TMP.TY2", "IDE.PST.AUD", "CMP.EXP.COD", "CMP.EXP.NAM", "CMP.CON.COD", "CMP.CON.NAM",
				"CMP.FIS.COD", "CMP.FIS.NAM", "DEC.FLG", "DEC.COD", "DEC.NAM", "DEC.REF.YER", "DEC.REF.NBR", "DEC.REP",
				"GEN.CTY.FLT", "GEN.CTY.TRD", "GEN.CTY.EPT.COD", "GEN.CTY.EPT.NAM", "GEN.CTY.EPT.CRG",
				"GEN.CTY.DES.COD", "GEN.CTY.DES.NAM", "GEN.CTY.DES.CRG", "GEN.CTY.ORG", "GEN.VDT", "GEN.CAP", "GEN.FRE",
				"TPT.MOT.DPA.NAM", "TPT.MOT.DPA.CTY", "TPT.MOT.BRD.NAM", "TPT.MOT.BRD.CTY", "TPT.MOT.BRD.COD",
				"TPT.MOT.INL", "TPT.CTF", "TPT.TOD.COD", "TPT.TOD.PLC", "TPT.TOD.SIT", "TPT.CUO.COD", "TPT.CUO.NAM",
				"TPT.LOP.COD", "TPT.LOP.NAM", "TPT.LOP.CTY", "TPT.LOC", "TPT.T1", "FIN.TRA.NA1", "FIN.TRA.NA2",
				"FIN.BNK.COD", "FIN.BNK.NAM", "FIN.BNK.BRA", "FIN.BNK.FRE", "FIN.TOP.COD", "FIN.TOP.NAM", "FIN.ACC",
				"FIN.MPN", "FIN.AMT.MNL", "FIN.AMT.FEE", "FIN.AMT.DTY", "FIN.AMT.TBP", "FIN.GTY.NAM", "FIN.GTY.AMT",
				"FIN.GTY.DAT", "FIN.GTY.CTY.COD", "FIN.GTY.CTY.NAM", "WHS.COD", "WHS.TIM", "TRS.RSP.COD", "TRS.RSP.NAM",
				"TRS.RSP.REP", "TRS.SGT.PLC", "TRS.SGT.DAT", "TRS.DES.CUO", "TRS.DES.NAM", "TRS.DES.CTY", "TRS.SLS.NBR",
				"TRS.SLS.IDE", "TRS.CTL", "TRS.LIM", "TRS.COF", "VGS.WRK", "VGS.WGT.GRS", "VGS.CST", "VGS.CIF",
				"VGS.TOT.NMU", "VGS.TOT.FCX", "VGS.TOT.GRS", "VGS.INV.AMT.NMU", "VGS.INV.AMT.FCX", "VGS.INV.CUR.COD",
				"VGS.INV.CUR.NAM", "VGS.INV.CUR.RAT", "VGS.INV.CUR.REF", "VGS.EFR.AMT.NMU", "VGS.EFR.AMT.FCX",
				"VGS.EFR.CUR.COD", "VGS.EFR.CUR.NAM", "VGS.EFR.CUR.RAT", "VGS.EFR.CUR.REF", "VGS.IFR.AMT.NMU",
				"VGS.IFR.AMT.FCX", "VGS.IFR.CUR.COD", "VGS.IFR.CUR.NAM", "VGS.IFR.CUR.RAT", "VGS.IFR.CUR.REF",
				"VGS.INS.AMT.NMU", "VGS.INS.AMT.FCX", "VGS.INS.CUR.COD", "VGS.INS.CUR.NAM", "VGS.INS.CUR.RAT",
				"VGS.INS.CUR.REF", "VGS.OTC.AMT.NMU", "VGS.OTC.AMT.FCX", "VGS.OTC.CUR.COD", "VGS.OTC.CUR.NAM",
				"VGS.OTC.CUR.RAT", "VGS.OTC.CUR.REF", "VGS.DED.AMT.NMU", "VGS.DED.AMT.FCX", "VGS.DED.CUR.COD",
				"VGS.DED.CUR.NAM", "VGS.DED.CUR.RAT", "VGS.DED.CUR.REF", "FIN.PIN.PIN", "AST.RYR", "AST.AYR", "AST.TOT",
				"AST.AMT", "AST.STN", "AST.STD", "AST.STS", "RLO.NBR", "EXA.SEC", "EXA.EXA", "EXA.CEX", "EXA.WGT",
				"LST.RCP.AMT", "STM.BRO", "STM.CUS", "SCN.DAT", "SCN.REF" };
		for (String field : gsgFields) {
			DataField df = doc.de(field);
			if (df != null) {
				df.setEnabled(false);
			}
		}

		String[] itemSgsFields = { "PCK.NBR", "PCK.MRK.MK1", "PCK.MRK.MK2", "PCK.TYP.COD", "PCK.TYP.NAM", "TAR.HSC.NB1",
				"TAR.HSC.NB2", "TAR.HSC.NB3", "TAR.HSC.NB4", "TAR.HSC.NB5", "TAR.HSC.TSC.DAT", "TAR.HSC.TSC.STA",
				"TAR.PRF", "TAR.PRC.EXT", "TAR.PRC.NAT", "TAR.QTA.COD", "TAR.QTA.INSTANCE_ID", "TAR.QTA.ITM.NBR",
				"TAR.PRI", "TAR.VMT", "TAR.VDT", "TAR.ATT", "TAR.AIC", "GDS.ORG.CTY", "GDS.ORG.CRG", "GDS.CTN.CT1",
				"GDS.CTN.CT2", "GDS.CTN.CT3", "GDS.CTN.CT4", "GDS.DSC", "GDS.DS3", "LNK.TPT", "LNK.SLN", "LNK.PRV.DOC",
				"LNK.PRV.WHS", "LIC.COD", "LIC.YER", "LIC.AMT.VAL", "LIC.AMT.QTY", "TXT.FRE", "TXT.RSV", "TAX.AMT",
				"TAX.GTY", "TAX.MOP", "TAX.CTR", "TAX.DTY", "VIT.WGT.GRS", "VIT.WGT.NET", "VIT.CST", "VIT.CIF",
				"VIT.ADJ", "VIT.ALP", "VIT.STV", "VIT.INV.AMT.NMU", "VIT.INV.AMT.FCX", "VIT.INV.CUR.COD",
				"VIT.INV.CUR.NAM", "VIT.INV.CUR.RAT", "VIT.INV.CUR.REF", "VIT.EFR.AMT.NMU", "VIT.EFR.AMT.FCX",
				"VIT.EFR.CUR.COD", "VIT.EFR.CUR.NAM", "VIT.EFR.CUR.RAT", "VIT.EFR.CUR.REF", "VIT.IFR.AMT.NMU",
				"VIT.IFR.AMT.FCX", "VIT.IFR.CUR.COD", "VIT.IFR.CUR.NAM", "VIT.IFR.CUR.RAT", "VIT.IFR.CUR.REF",
				"VIT.INS.AMT.NMU", "VIT.INS.AMT.FCX", "VIT.INS.CUR.COD", "VIT.INS.CUR.NAM", "VIT.INS.CUR.RAT",
				"VIT.INS.CUR.REF", "VIT.OTC.AMT.NMU", "VIT.OTC.AMT.FCX", "VIT.OTC.CUR.COD", "VIT.OTC.CUR.NAM",
				"VIT.OTC.CUR.RAT", "VIT.OTC.CUR.REF", "VIT.DED.AMT.NMU", "VIT.DED.AMT.FCX", "VIT.DED.CUR.COD",
				"VIT.DED.CUR.NAM", "VIT.DED.CUR.RAT", "VIT.DED.CUR.REF", "VIT.MKT.RAT", "VIT.MKT.CUR", "VIT.MKT.AMT",
				"VIT.MKT.BSE.DSC", "VIT.MKT.BSE.AMT", "BLK.VIN", "BLK.SRP", "BLK.FOB", "SCN.DAT", "SCN.REF",
				"WRI.SUP.COD", "WRI.SUP.NAM", "WRI.SUP.QTY", "WRI.PRG" };

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		// The same configuration flag and blank HS code skip apply here, so such items keep their
		// previous field states.
		boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.AW.DecStd.3ItemsPerPage"));
		
		Enumeration<?> elements = itm_sds.getAllElements();
		while (elements.hasMoreElements()) {
			DataSet itm = (DataSet) elements.nextElement();

			DataSet normal = itm.ds("normal");
			for (String field : itemSgsFields) {
				// With the flag on, a blank first HS code skips all listed fields of this item,
				// though its supplementary units are still disabled below.
				if(is3ItemPage && normal.de("TAR.HSC.NB1").getString("").trim().equals("")) {
					//if the item's 1st HS code is empty - no need to check the other DFs
					continue;
				}
					
				DataField df = normal.de(field);
				if (df != null) {
					df.setEnabled(false);
				}
			}

			// COD and QTY of every supplementary unit are disabled; the 5372 rows can later
			// re-enable only the quantity of unit 1.
			KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) normal.ds("TAR").ds("SUP");
			Enumeration<?> supElements = sup_sds.getAllElements();
			while (supElements.hasMoreElements()) {
				DataSet sup = (DataSet) supElements.nextElement();
				DataSet supDocument = sup.ds("normal");

				supDocument.de("COD").setEnabled(false);
				supDocument.de("QTY").setEnabled(false);
			}
		}

		// Panels are disabled here and re-enabled by the container, vehicle and attachment rows of
		// the 5372 result.
		if (isFormAdded(vd, "Containers")) {
			VF_Ctn ctn = (VF_Ctn)vd.getForm(lng("Containers"));
			VP_Ctn ctnVP = (VP_Ctn)ctn.getPageAtTabbedPane(0);

			ctnVP.enableContainersPanel(false);
		}

		if (isFormAdded(vd, "Vehicle(s) information")) {
			VF_Vehicle vehVF = (VF_Vehicle)vd.getForm(lng("Vehicle(s) information"));
			VP_Vehicle vehVP = (VP_Vehicle)vehVF.getPageAtTabbedPane(0);

			vehVP.enableVehiclesPanel(false);
		}

		if (isFormAdded(vd, "Att. Doc.")) {
			VF_AttDoc attDoc = (VF_AttDoc)vd.getForm(lng("Att. Doc."));
			VP_AttDoc attDocVP = (VP_AttDoc)attDoc.getPageAtTabbedPane(0);
			
			attDocVP.enableAttachedDocPanel(false);
		}
		
		if (isFormAdded(vd, "Items administrations selectivity")) {
			VF_SadAdmItmSel admSelVF = (VF_SadAdmItmSel)vd.getForm(lng("Items administrations selectivity"));
			VP_SadAdmItmSel admSelVP = (VP_SadAdmItmSel)admSelVF.getPageAtTabbedPane(0);
			
			admSelVP.enableAdmSelPanel(false);
		}
		
	}

	/**
	 * Walks a dotted path through nested data sets and returns the last part as a field, for
	 * example "A.B.C" gives parent.ds("A").ds("B").de("C").
	 */
	private DataField stringToDataField(DataSet parent, String field) {

		String[] dom = field.split("[.]");
		int cnt = dom.length;

		if (cnt == 1)
			return parent.de(dom[0]);

		DataSet ds = parent.ds(dom[0]);
		// The loop descends through the middle parts only: with three parts it runs once, for part
		// index 1, and then the last part is read as a field.
		for (int idx = 0; (idx + 1) < (cnt - 1); ++idx) {

			ds = ds.ds(dom[idx + 1]);
		}
		return ds.de(dom[cnt - 1]);
	}
	
	/**
	 * Builds the localized text for an English key from the un.asybrk messages; error texts and
	 * form titles both go through it, so getForm lookups use the localized title.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage (
				"un.asybrk",
				property);
	}

}
