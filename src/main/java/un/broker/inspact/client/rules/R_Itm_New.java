/*
 * A client rule handles four event IDs on an inspection-act document: adding fraud items, adding
 * an information item, adding a query/response, and updating the selected query/response. Each
 * branch stamps a temporary dataset (FTMP, ITMP or QTMP) with the date from middle event 8678, the
 * user name and a flag. It then validates the set with a check method, which looks first at
 * mandatory fields and then at field errors found by the CheckError walk. Only a set that passes
 * is copied into a new sub-document and added to JFRD, JINF or QINF. For a list of fraud items,
 * getItemList expands the typed list and createTempDataSet fetches each item's current and
 * previous declaration values through middle event 8704 and R_OCRetrieve. The static view vd is
 * shared by every instance and by CheckError, so the one-argument constructor must run before any
 * check meets an error field.
 */
package un.broker.inspact.client.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Message;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.KR_DataMandatory;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Ctn;
import un.broker.asysad.DS_Sup;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.DS_FrdItm;
import un.broker.inspact.DS_InfoItm;
import un.broker.inspact.DS_QueryResp;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.R_OCRetrieve;
import un.broker.inspact.client.VD_InspAct;
import un.broker.inspact.client.VP_InspAct;
import un.broker.inspact.client.VP_QueryResp;
import un.broker.sharedUtils.Utils;

public class R_Itm_New extends Rule implements C_InspAct {
	/**
	 * Static, so the view last passed to any constructor is the one every instance and CheckError
	 * read.
	 */
	private static VD_InspAct vd; 
	/**
	 * In the multi-item fraud branch this is replaced on each pass by the clone returned from
	 * createTempDataSet; elsewhere it points at the document's own temporary set.
	 */
	private DataSet tmp_itm;
	/**
	 * Set by the information-item branch; the update branch declares a local of the same name
	 * instead.
	 */
	int selectedRow;
	VisualPage vp;
	SubDataSet sds_itm;
	KNumberedSubDocument nSubDoc;
	/**
	 * Last validation message; null means the candidate passed.
	 */
	Object message;
	
	/**
	 * Visitor for doDownwards that records the message attached to the first field in error; check
	 * reports true only while no message has been found.
	 */
	private static class CheckError implements DataSet.RunnableOnData {
		private Object message = null;

		public boolean check(Data data) {
			return message == null;
		}

		public void applyBeforeTree(Data data) {
			if(data instanceof DataField)
				if(data.getErrorStatus() == Data.ERROR){
					Message msg;
					// Index advanced in step with the enumeration, so the destination at cpt
					// belongs to the message just read.
					int cpt = 0;
					for(Enumeration<Message> enume=vd.getDocument().getMessageContainer().getMessages(); enume.hasMoreElements();){
						msg = (Message)enume.nextElement();
						MessageDestination msg_dest=vd.getDocument().getMessageContainer().getMessageDestinationAt(cpt);
						// Identity comparison: the message must point at this exact field object,
						// not at an equal one.
						if (msg_dest.getShadowSource()==data){
							message = msg.getMessage();
							return;
						}
						cpt++;
					}
				}
		}

		public void applyAfterTree(Data data) {
						
		}
	}

	/**
	 * Leaves the shared vd as it was.
	 */
	public R_Itm_New() {
		super();
	}

	/**
	 * Writes the static field, so this view replaces the view of any earlier instance.
	 */
	public R_Itm_New(VD_InspAct vd) {
		R_Itm_New.vd = vd;
	}

	protected final void apply(KernelEvent e) {
		TransactionEvent te;
		DataSet result;
		D_InspAct doc = (D_InspAct) e.getData();
		// Runs for every event ID; the result's DAT (empty string if unset) is the transaction
		// date stamped on new rows.
		te = doc.applyMiddleEvent(8678, doc);
		result = te.getResult();
		String dat = result.de("DAT").getString("");
		// Decides how fillQueryRespItm copies the data and whether an update stamps the responder
		// and date.
		boolean isDecl = Utils.isDeclarant(doc);
		VisualForm vf = null;
		String sadItem;
		
		if (e.getData() instanceof D_InspAct) {
			switch (e.getID()) {

			case 1044: // add fraud item(s)

				vf = vd.getForm(lng("Inspection Act"));
				vp = vf.getSelectedPage();

				tmp_itm = doc.ds("FTMP");
				// ITM may hold a list such as "5,1-3", which getItemList turns into [1,2,3,5].
				sadItem = tmp_itm.de("ITM").getString("");
				Integer[] items;
				try {
					items = getItemList(sadItem);
				} catch (NumberFormatException nfe) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
							"Item list ( " + sadItem + " ) is not valid",
							lng("Item incorrect"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Only lists of two or more entries get the per-item SAD lookup; a single number
				// or a blank field (empty array) falls to the else branch, which uses FTMP exactly
				// as typed.
				if (items.length > 1) {					
					for (Integer item : items){
						// Items are checked one at a time, so a bad item stops the loop after the
						// earlier items were already added to JFRD.
						if (item <= 0 || item > doc.ds("SAD").de("ITM").getInt(0)){
							KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
									"Item ( " + item + " ) does not exist on the declaration",
									lng("Item incorrect"),
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						// createTempDataSet writes the item number into FTMP.ITM and returns a
						// clone, or null if the lookup found nothing.
						tmp_itm = createTempDataSet(doc, item.toString());
						if (tmp_itm == null) {
							KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
									"Invalid Fraud Record for item ( " + item + " )",
									lng("Item incorrect"),
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						sds_itm = (SubDataSet) doc.ds("JFRD");
						nSubDoc = (DS_FrdItm) sds_itm.createDocument();			
						// DOM is read from FTMP, where createTempDataSet stored the path returned
						// by the lookup.
						tmp_itm.de("DOM").tryToSetContent(doc.ds("FTMP").de("DOM").getString(""));
						tmp_itm.de("USR").tryToSetContent(DesktopMain.getUserName());
						tmp_itm.de("TDAT").tryToSetContent(dat);
						tmp_itm.de("FLG").setInteger(1);

						// Validation comes before fillFrdItm, so a rejected item leaves no
						// sub-document behind.
						message = checkFrdItm(sds_itm, tmp_itm);

						if (message != null) {
							KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
									message,
									lng("Item incorrect"),
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						D_InspAct.fillFrdItm(tmp_itm, nSubDoc);
						sds_itm.addDocument(nSubDoc);
						tmp_itm.de("CHK").tryToSetContent(1);		    					    					
					}					
					((VP_InspAct) vp).clearFraudFacets();
				}else{
					// Single-entry path: no range check and no SAD lookup, only the user's FTMP
					// entries.
					sds_itm = (SubDataSet) doc.ds("JFRD");
					nSubDoc = (DS_FrdItm) sds_itm.createDocument();			
					tmp_itm.de("DOM").tryToSetContent(doc.ds("FTMP").de("DOM").getString(""));
					tmp_itm.de("USR").tryToSetContent(DesktopMain.getUserName());
					tmp_itm.de("TDAT").tryToSetContent(dat);
					tmp_itm.de("FLG").setInteger(1);

					message = checkFrdItm(sds_itm, tmp_itm);

					if (message != null) {
						KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
								message,
								lng("Item incorrect"),
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					D_InspAct.fillFrdItm(tmp_itm, nSubDoc);
					sds_itm.addDocument(nSubDoc);
					tmp_itm.de("CHK").tryToSetContent(1);
					((VP_InspAct) vp).clearFraudFacets();	    					    					
				}				
				break;

			case 1045: // add information item

				vf = vd.getForm(lng("Inspection Act"));
				vp = vf.getSelectedPage();
				tmp_itm = doc.ds("ITMP");

				// Get selected row
				selectedRow = ((VP_InspAct) vp).getInfoTable().getSelectedRow();
				sds_itm = (SubDataSet) doc.ds("JINF");
				nSubDoc = (DS_InfoItm) sds_itm.createDocument();

				tmp_itm.de("TDAT").tryToSetContent(dat);
				tmp_itm.de("USR").tryToSetContent(DesktopMain.getUserName());
				tmp_itm.de("FLG").tryToSetContent(1);

				message = checkInfoItm(sds_itm, tmp_itm);
				if (message != null) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
							message,
							lng("Item incorrect"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					D_InspAct.fillInfoItm(tmp_itm, nSubDoc);
					sds_itm.addDocument(nSubDoc);
					tmp_itm.de("CHK").tryToSetContent(1);
					// Called after addDocument with a null source and the temp as target, so
					// whatever it writes into ITMP cannot reach the sub-document already filled
					// and added.
					D_InspAct.fillInfoItm(null, tmp_itm);
				}
				break;

			case 1054: // add query/response
				KNumberedSubDataSet frdDs = (KNumberedSubDataSet) doc.ds("JFRD");
				// Needs at least one fraud item whose NEW is still empty; otherwise no query can
				// be raised.
				if (!checkQueryBoxes(frdDs)) {
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Please add 1 or more fraud item(s) to the inspection act"), 
							lng("Item incorrect"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				vf = vd.getForm(lng("Query - Response"));
				vp = vf.getSelectedPage();

				tmp_itm = doc.ds("QTMP");
				sds_itm = (SubDataSet) doc.ds("QINF");
				nSubDoc = (DS_QueryResp) sds_itm.createDocument();
				
				tmp_itm.ds("QRY").de("DAT").tryToSetContent(
						tmp_itm.ds("QRY").de("DAT").getContent());
				tmp_itm.ds("QRY").de("FLG").setInteger(1); 

				KNumberedSubDataSet qinf_sds = (KNumberedSubDataSet)doc.ds("QINF");					
				// checkInListAdd shows its own message, so a duplicate INF just returns.
				if (checkInListAdd(qinf_sds, tmp_itm.ds("QRY").de("INF").getString(""))){
					return;
				}

				// INF and DAT are mandatory, then any field error in QTMP blocks the add.
				message = checkQueryRespItm(sds_itm, tmp_itm);
				if (message != null) {

					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
							message,
							lng("Item incorrect"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					D_InspAct.fillQueryRespItm(tmp_itm, nSubDoc, isDecl);
					sds_itm.addDocument(nSubDoc);
					((VP_QueryResp) vp).clearQueryRespFacets();
				}
				break;

			case 1056: // update selected query/response
				vf = vd.getForm(lng("Query - Response"));
				vp = vf.getSelectedPage();

				// Local shadowing the field of the same name.
				int selectedRow = ((VP_QueryResp)vp).queryRespTable.getSelectedRow();
				if (selectedRow!=-1){
					// The table row index is used directly as the position in QINF's all view, so
					// both must list the rows in the same order.
					DataSet sdsAll=doc.ds("QINF").getDataSet("all");
					DataSet toDS = ((DataSet)sdsAll.getDataPos(selectedRow)).ds("normal");

					if (isDecl){
						doc.ds("QTMP").ds("RSE").de("REP").tryToSetContent(DesktopMain.getUserName());
						doc.ds("QTMP").ds("RSE").de("DAT").tryToSetContent(dat);
					}

					qinf_sds = (KNumberedSubDataSet)doc.ds("QINF");					
					// The selected row is excluded, so saving a row with its own INF unchanged is
					// allowed.
					if (checkInListUpd(qinf_sds, doc.ds("QTMP").ds("QRY").de("INF").getString(""), selectedRow)){
						return;
					}

					// Overwrites the existing row in place instead of adding a sub-document.
					D_InspAct.fillQueryRespItm(doc.ds("QTMP"), toDS, isDecl);
					toDS.ds("QRY").de("FLG").tryToSetContent(1);
					((VP_QueryResp)vp).clearQueryRespFacets();
				}
				else {
					JOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Nothing selected to update", "Error", JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
		}
	}

	/**
	 * Splits on commas, and each part on a hyphen; "a-b" adds a through b inclusive, so "3-1" adds
	 * nothing and "1-2-3" adds 1 and 2. Duplicates are kept and the result is sorted ascending. A
	 * blank input gives an empty array, and a non-numeric or empty part throws
	 * NumberFormatException.
	 */
	private Integer[] getItemList(String input) {

		List<Integer> items = new ArrayList<>();
		if(input == null || input.trim().equals("")){//no need to tokenise
			return items.toArray(new Integer[items.size()]);
		}
		String[] parts = input.split("[,]");
		for(String s : parts){
			String[] range = s.split("[-]");
			if(range.length > 1){
				//split by hyphen and add the range
				int startValue = new Integer(range[0].trim());
				int endValue = new Integer(range[1].trim());
				for(int i = startValue; i <= endValue; i++){
					items.add(i);
				}	
			}else{
				items.add(new Integer(s.trim()));
			}		
		}		
		Integer[] sorted = items.toArray(new Integer[items.size()]);// List to Array
		Arrays.sort(sorted); //Sort Array using Array.sort(...)
		return sorted;
	}

	/**
	 * SEG and COD are always required. FLD and DOM are required unless the segment is attachment,
	 * vehicle or container, and ITM only for "Item segment". The first missing field wins; field
	 * errors are checked only after every mandatory check passes.
	 */
	public static Object checkFrdItm(SubDataSet sds_itm, DataSet tmp_itm) {
		Object message = getMandatoryMessage(tmp_itm.de("SEG"));
		if (message == null)
			message = getMandatoryMessage(tmp_itm.de("COD"));
		if ((message == null) && (!tmp_itm.de("SEG").getString("").equals("Attachment segment")) 
				&& (!tmp_itm.de("SEG").getString("").equals("Vehicle segment"))
				&& (!tmp_itm.de("SEG").getString("").equals("Container segment")))
			message = getMandatoryMessage(tmp_itm.de("FLD"));
		if ((message == null) && (!tmp_itm.de("SEG").getString("").equals("Attachment segment")) 
				&& (!tmp_itm.de("SEG").getString("").equals("Vehicle segment"))
				&& (!tmp_itm.de("SEG").getString("").equals("Container segment")))
			message = getMandatoryMessage(tmp_itm.de("DOM"));
		if ((message == null) && (tmp_itm.de("SEG").getString("").equals("Item segment")))
			message = getMandatoryMessage(tmp_itm.de("ITM"));
		if (message == null) {
			DataSet.RunnableOnData chk_error = new CheckError();
			tmp_itm.doDownwards(chk_error);
			message = ((CheckError) chk_error).message;
		}
		return message;
	}

	/**
	 * INF is the only mandatory field; then the first field error in the set, if any.
	 */
	protected Object checkInfoItm(SubDataSet sds_itm, DataSet tmp_itm) {
		Object message = getMandatoryMessage(tmp_itm.de("INF"));
		if (message == null) {
			DataSet.RunnableOnData chk_error = new CheckError();
			tmp_itm.doDownwards(chk_error);
			message = ((CheckError)chk_error).message;
		}
		return message;
	}

	/**
	 * Same pattern with QRY as the mandatory element.
	 */
	protected Object checkInstItm(SubDataSet sds_itm, DataSet tmp_itm) {
		Object message = getMandatoryMessage(tmp_itm.de("QRY"));
		if (message == null) {
			DataSet.RunnableOnData chk_error = new CheckError();
			tmp_itm.doDownwards(chk_error);
			message = ((CheckError) chk_error).message;
		}

		return message;
	}

	/**
	 * Same pattern with RES as the mandatory element.
	 */
	protected Object checkQryItm(DataSet sds_itm, DataSet tmp_itm) {
		Object message = getMandatoryMessage(tmp_itm.de("RES"));
		if (message == null) {
			DataSet.RunnableOnData chk_error = new CheckError();
			tmp_itm.doDownwards(chk_error);
			message = ((CheckError) chk_error).message;
		}

		return message;
	}

	/**
	 * Returns the translated mandatory-field text for a field whose content is null or only
	 * whitespace, naming it by its human name or else its internal name; returns null when the
	 * field has a value.
	 */
	protected static String getMandatoryMessage(DataField df) {
		String message = null;
		if (df.getContent() == null || df.getString("").trim().equals("")) {
			Object name = df.getHumanName();
			if (name == null) {
				name = df.getName();
			}
			message = KR_DataMandatory.lng(name).getTranslation();
		}
		return message;
	}

	/**
	 * INF then DAT of the QRY part must be filled, checked in that order.
	 */
	public static Object checkQueryRespItm(SubDataSet sds_itm, DataSet tmp_itm) {			
		Object message = getMandatoryMessage(tmp_itm.ds("QRY").de("INF"));
		if (message == null) {
			message = getMandatoryMessage(tmp_itm.ds("QRY").de("DAT"));
		}
		if (message == null) {
			DataSet.RunnableOnData chk_error = new CheckError();
			tmp_itm.doDownwards(chk_error);
			message = ((CheckError) chk_error).message;
		}
		return message;
	}

	/**
	 * False for an empty JFRD; otherwise true as soon as one fraud item has a null or empty NEW.
	 * Example: two items with NEW "x" and "" give true.
	 */
	public boolean checkQueryBoxes(KNumberedSubDataSet itm){
		if (itm.countDocuments() < 1)
			return false;

		boolean hasOpenBoxes = false;
		DataSet normal;
		for(Enumeration<?> elements = itm.getAllElements(); elements.hasMoreElements(); ){
			normal=((DataSet)elements.nextElement()).ds("normal");

			if (normal.de("NEW").getContent()==null || normal.de("NEW").getString("").equals("")){						
				hasOpenBoxes = true;
				break;
			}
		}
		return hasOpenBoxes;
	}

	/**
	 * Rows are fetched with at(i+1) because the numbered set starts at 1. The INF match is exact
	 * and case-sensitive, and a blank INF matches another blank.
	 */
	public boolean checkInListAdd(KNumberedSubDataSet itm, String qry_inf) {
		KNumberedSubDocument sub_itm ;
		String q_inf;

		for(int i = 0; i<itm.countDocuments(); i++){
			sub_itm = itm.at(i+1);
			q_inf =sub_itm.ds("QRY").de("INF").getString("");

			if (q_inf.equals(qry_inf)){
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Query information already in the list"));
				return true;
			}
		}

		return false;
	}

	/**
	 * i is zero-based like the table row, so the row being edited is skipped and only a match on
	 * another row counts.
	 */
	public boolean checkInListUpd(KNumberedSubDataSet itm, String qry_inf, int selectedRow) {
		KNumberedSubDocument sub_itm ;
		String q_inf;

		for(int i = 0; i<itm.countDocuments(); i++){
			sub_itm = itm.at(i+1);
			q_inf =sub_itm.ds("QRY").de("INF").getString("");

			if (q_inf.equals(qry_inf) && selectedRow!=i){
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Updated Query information already in the list"));
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the localized message for a key in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * This method retrieves the data from the SAD using the Item number and
	 * segment.field coming from the Fraud Act and populates a temporary fraud
	 * item.
	 */
	private DataSet createTempDataSet(D_InspAct doc, String sadItem) {
		String sadSegment = doc.ds("FTMP").de("SEG").getString("").trim();
		String sadField = doc.ds("FTMP").de("FLD").getString("").trim();
		// Written first so the clone returned at the end carries this item number.
		doc.ds("FTMP").de("ITM").tryToSetContent(sadItem);

		// The general and valuation-note-GS flags need an empty item, and the other flags a
		// non-empty one; from the multi-item loop the item is never empty, so the first two flags
		// are false there.
		boolean isGeneralSegment = !"".equals(sadSegment) && "General segment".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && "".equals(sadItem);
		boolean isValueNoteGSSegment = !"".equals(sadSegment) && "Valuation note-GS".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && "".equals(sadItem);		
		boolean isItemSegment = !"".equals(sadSegment) && "Item segment".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && !"".equals(sadItem);
		boolean isCtnSegment = !"".equals(sadSegment) && "Container segment".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && !"".equals(sadItem);
		boolean isvehSegment = !"".equals(sadSegment) && "Vehicle segment".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && !"".equals(sadItem);
		boolean isAttSegment = !"".equals(sadSegment) && "Attachment segment".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && !"".equals(sadItem);
		boolean isValueNoteItemSegment = !"".equals(sadSegment) && "Valuation note-item".equalsIgnoreCase(sadSegment) && !"".equals(sadField) && !"".equals(sadItem);
		
		// The lookup gets segment, field and the declaration's registration date, and returns the
		// path in DOM.
		DataSet source = new DataSet();
		source.add("SEG").tryToSetContent(sadSegment);
		source.add("FLD").tryToSetContent(sadField);
		source.add("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
		TransactionEvent te = doc.applyMiddleEvent(8704, source);
		DataSet dest = te.getResult();

		// The caller reports this as an invalid fraud record for the item.
		if (dest == null) {
			return null;

		} else {

			DataSet sad = null;
			DataSet sad2 = null;
			// With AGR set, sad is the previous declaration and sad2 the current one, so values
			// can be compared; otherwise sad is the current declaration and sad2 stays null.
			if (doc.ds("FTMP").de("AGR").getBoolean(false)) {				
				sad = R_OCRetrieve.getPreviousSAD().ds("normal");
				sad2 = R_OCRetrieve.getCurrentSAD();				
			} else{
				sad = R_OCRetrieve.getCurrentSAD();
			}

			if (sad != null ) {

				doc.ds("FTMP").de("DOM").tryToSetContent(dest.de("DOM").getString("").trim());

				// Looks at the segment and decides which data to read from the SAD.
				if(!isGeneralSegment && !isValueNoteGSSegment){ 

					// Example: DOM "ITM.TAR.SUP.QTY" gives subDS "ITM" and element "TAR.SUP.QTY".
					String[] dbDOM = dest.de("DOM").getString("").trim().split("[.]");
					String subDS = dbDOM[0];
					ArrayList<String> domList = new ArrayList<>(Arrays.asList(dbDOM));
					domList.remove(0);
					String element = String.join(".", domList);

					KNumberedSubDataSet itm_sds = null;
					KNumberedSubDataSet itm_sds2 = null;
					Object o1 = null;//value source from the current SAD
					Object o2 = null;//value source from the previous SAD, when comparing
					// Cleared so that only a supplementary-unit match below sets the rank.
					doc.ds("FTMP").de("SDS_RNK").tryToSetContent(null);

					// Container rows are read by item number; the vehicle branch leaves o1 null,
					// so CUR and NEW stay unchanged.
					if(!isItemSegment && !isValueNoteItemSegment && !isAttSegment){
						//SAD.CTN.
						if (isCtnSegment && "CTN".equals(subDS)){
							KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");
							// isValidItemOrRow rejects an item number beyond the row count, e.g.
							// item 4 with 3 containers.
							if(ctn_sds.countDocuments() == 0 || !isValidItemOrRow(ctn_sds, sadItem)){
								return null;
							}
							DS_Ctn ctn = (DS_Ctn) (Object) ctn_sds.at(Integer.parseInt(sadItem));
							o1 = ctn;
							if(dbDOM.length == 1){
								element = dbDOM[dbDOM.length - 1];
							}
						}else if (isvehSegment && "VEH".equals(subDS)){
							// nothing is read for the vehicle segment
						}
					}else{
						//SAD.ITM.  
						if (doc.ds("FTMP").de("AGR").getBoolean(false)){
							itm_sds = (KNumberedSubDataSet) sad2.ds(subDS);//sad2 = new
							o1 = itm_sds.at(Integer.parseInt(sadItem));
							itm_sds2 = (KNumberedSubDataSet) sad.ds(subDS);//sad = old
							o2 = itm_sds2.at(Integer.parseInt(sadItem));							
						}else{
							itm_sds = (KNumberedSubDataSet) sad.ds(subDS);
							o1 = itm_sds.at(Integer.parseInt(sadItem));
						}
						//SAD.ITM.SUP
						if(element.equalsIgnoreCase("TAR.SUP.QTY")||
								element.equalsIgnoreCase("TAR.SUP.COD")){

							// o1 becomes the matching supplementary row, and the element is cut to
							// its last part, e.g. "QTY". o2 is replaced only when the same item,
							// segment and field is already a fraud item.
							if((sadSegment.equalsIgnoreCase("Item Segment") 
									|| sadSegment.equalsIgnoreCase("Valuation note-item"))){

								if (doc.ds("FTMP").de("AGR").getBoolean(false)){
									if(inPreviousFraudList(doc, sadSegment, sadField, sadItem)){
										o2 = getSupplementaryUnits(doc,itm_sds2,element, sadItem, sadField); //sad = old
										o1 = getSupplementaryUnits(doc,itm_sds,element,sadItem, sadField); //sad2 = new
									}else{
										o1 = getSupplementaryUnits(doc,itm_sds,element,sadItem, sadField); //sad2 = new
										if(o1 == null){
											return null;
										}	
									}
								}else{
									o1 = getSupplementaryUnits(doc,itm_sds,element,sadItem, sadField); //sad = current
									if(o1 == null){
										return null;
									}	
								}

								//set element here
								element = dbDOM[dbDOM.length - 1];
							}
						}

						// Uses the first DOC row of the item's attachment list; dbDOM[3] is the
						// field name in the four-part path.
						if (isAttSegment){	//SAD.ITM.ATD.DOC.REF
							KNumberedSubDataSet att_sds = (KNumberedSubDataSet) ((KNumberedSubDocument) o1).ds("ATD").ds("DOC");
							if(att_sds.countDocuments()==0){
								return null;
							}
							itm_sds.at(Integer.parseInt(sadItem));
							//set element here DOM is SAD.ITM.ATD.DOC.REF
							element = dbDOM[3];
							o1 = itm_sds.at(1);
							for(int j=1 ;j<=att_sds.countDocuments();j++){
								DS_Att att = (DS_Att) att_sds.at(j);
								o1 = att;
								break;
							}														
						}
					}

					//SAD.GEN.field
					if(dbDOM.length == 1){
						element = dbDOM[dbDOM.length - 1];
					}
					try{
						// Values are copied only when an element, a source row and non-empty
						// content exist.
						if(element != null && !element.isEmpty() &&  o1 != null && !"".equals(((KNumberedSubDocument) o1).ds("normal").de(element).getContent())){
							if(doc.ds("FTMP").de("AGR").getBoolean(false) && o2 != null){

								// FLP1 takes the scan code list instead of a field value.
								if (element.equals("FLP1")){
									String scans_cur = getScans(doc, sad2);
									String scans_new = getScans(doc, sad);//sad = old
									doc.ds("FTMP").de("CUR").tryToSetContent(scans_cur);
									doc.ds("FTMP").de("NEW").tryToSetContent(scans_new);
								}else{
									doc.ds("FTMP").de("CUR").tryToSetContent(((KNumberedSubDocument) o1).ds("normal").de(element).getString(""));
									doc.ds("FTMP").de("NEW").tryToSetContent(((KNumberedSubDocument) o2).ds("normal").de(element).getString(""));
								}

							}else{
								if (element.equals("FLP1")){
									String scans = getScans(doc, sad2 != null ? sad2 : sad);
									doc.ds("FTMP").de("CUR").tryToSetContent(scans);
								}else
									doc.ds("FTMP").de("CUR").tryToSetContent(((KNumberedSubDocument) o1).ds("normal").de(element).getString(""));									
							}
						}
					}catch(NullPointerException e){
						// missing element: CUR/NEW are left unchanged
					}
				}else {

					//This section deals with general segment
					if (doc.ds("FTMP").de("AGR").getBoolean(false)){
						doc.ds("FTMP").de("CUR").tryToSetContent(sad.de(dest.de("DOM").getString("")).getContent());
						doc.ds("FTMP").de("NEW").tryToSetContent(sad2.de(dest.de("DOM").getString("")).getContent());																			
					}else{
						doc.ds("FTMP").de("CUR").tryToSetContent(sad.de(dest.de("DOM").getString("")).getContent());																			
					}

				}
			}
		}
		// The caller stamps and marks this clone, not FTMP.
		return (DataSet) doc.ds("FTMP").clone();
	}

	private String getScans(D_InspAct doc, DataSet sad){
		// Shown on every call, before middle event 5370 runs.
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Getting Media list");
		String mediaCodes = "FLP1";
		TransactionEvent te = doc.applyMiddleEvent(5370, sad);
		if (te.getResult() != null) {
			DataSet rs = null;
			// Takes the normal sub-set when the result has one.
			if(te.getResult().ds("normal") != null)
				rs = te.getResult().ds("normal");
			else
				rs = te.getResult();

			// The set drops repeated codes; HashSet order is unspecified, so entries coded A, B, A
			// give "A,B" or "B,A".
			Set<String> codes = new HashSet<>();
			List<String[]> mediaInfo = (List)rs.de("SCAN_INFO").getContent();

			for (String[] info : mediaInfo) {
				codes.add(info[1]) ;
			}
			mediaCodes = String.join(",",codes);


			return mediaCodes;
		}else{
			// "FLP1" is returned unchanged when the event gives no result.
			return mediaCodes;
		}


	}


	/**
	 * Case-insensitive match on ITM, SEG and FLD against every JFRD row, counted from 1.
	 */
	private boolean inPreviousFraudList(DataSet insp_doc, String sad_segment, String sad_field, String sad_item){ 

		KNumberedSubDataSet fraud_sds = (KNumberedSubDataSet) insp_doc.ds("JFRD");
		DS_FrdItm fraud_item;
		for(int i=1; i<=fraud_sds.countDocuments();i++){
			fraud_item = (DS_FrdItm) fraud_sds.at(i);
			if(fraud_item.de("ITM").getString("").equalsIgnoreCase(sad_item)&&
					fraud_item.de("SEG").getString("").equalsIgnoreCase(sad_segment)&&
					fraud_item.de("FLD").getString("").equalsIgnoreCase(sad_field)){
				return true;
			}

		}

		return false;

	}

	/**
	 * The field name selects the supplementary row: rank 1 for unit or quantity, 2 for value-1 or
	 * code-1, 3 for value-2 or code-2. The rank is saved in FTMP.SDS_RNK. Null means the row is
	 * missing or the name is not listed, e.g. code-2 with only two rows.
	 */
	private DS_Sup getSupplementaryUnits(D_InspAct doc, KNumberedSubDataSet item_sds, String data_element, String sad_item, String sad_field){

		KNumberedSubDocument itmsd = item_sds.at(Integer.parseInt(sad_item));
		KNumberedSubDataSet sup_sds=(KNumberedSubDataSet)(itmsd.ds("TAR").ds("SUP"));
		for(int j=1 ;j<=sup_sds.countDocuments();j++){
			if(j==1 && (sad_field.equalsIgnoreCase("Supplementary unit")
					|| sad_field.equalsIgnoreCase("41. Supplementary quantity")
					|| sad_field.equalsIgnoreCase("Supplementary quantity")) ) {

				DS_Sup sup = (DS_Sup) (Object) sup_sds.at(j);
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			}else if(j==2 && (sad_field.equalsIgnoreCase("Supplementary value-1")
					|| sad_field.equalsIgnoreCase("Supplementary code-1")) ) {

				DS_Sup sup = (DS_Sup) (Object) sup_sds.at(j);
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			}else if(j==3 && (sad_field.equalsIgnoreCase("Supplementary value-2")
					|| sad_field.equalsIgnoreCase("Supplementary code-2") )) {

				DS_Sup sup = (DS_Sup) (Object) sup_sds.at(j);
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			}
		}
		return null;
	}

	/**
	 * True when the row count reaches the item number, e.g. 3 rows and item "3"; a non-numeric
	 * item throws NumberFormatException.
	 */
	private boolean isValidItemOrRow(KNumberedSubDataSet sds, String sad_item){
		if(sds==null) return false;
		if(sds.countDocuments() >= Integer.parseInt(sad_item)){
			return true;
		}else{
			return false;
		}
		
		
	} 
	
}
