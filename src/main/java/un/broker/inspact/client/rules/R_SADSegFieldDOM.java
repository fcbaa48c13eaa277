/*
 * Reads the segment, field and item chosen in FTMP and asks the middle tier (event 8704) for the
 * DOM path of that segment and field. It then copies the matching declaration value into FTMP.CUR,
 * and with AGR set also into FTMP.NEW. General and valuation-note-GS fields are read from the SAD
 * by the whole path. Item, valuation-note-item, attachment and container fields first pick the
 * numbered row given by the item number and read the rest of the path there. Supplementary-unit
 * fields go one row deeper through getSupplementaryUnits, and the FLP1 element is filled from
 * getScans.
 */
package un.broker.inspact.client.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Ctn;
import un.broker.asysad.DS_Sup;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.DS_FrdItm;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;

/**
 * Resolves the DOM path of the selected SAD segment and field and copies the
 * declaration value(s) into FTMP.CUR (and FTMP.NEW when AGR is set).
 */

public class R_SADSegFieldDOM extends Rule implements C_InspAct {

	private D_InspAct doc;
	private VD_InspAct vd;

	public R_SADSegFieldDOM(D_InspAct doc, VD_InspAct vd) {

		this.doc = doc;
		this.vd = vd;
	}

	@Override
	public void apply(KernelEvent e) {


		// Each selector is trimmed and defaults to an empty string, so an unset field behaves like
		// a blank one in every check below.
		String sadSegment = doc.ds("FTMP").de("SEG").getString("").trim();
		String sadField = doc.ds("FTMP").de("FLD").getString("").trim();
		String sadItem = doc.ds("FTMP").de("ITM").getString("").trim();
		
		// CUR is cleared before any early return, so a rejected selection never shows a value left
		// over from an earlier run.
		doc.ds("FTMP").de("CUR").tryToSetContentNull();

		if ("".equals(sadSegment) || "".equals(sadField)) {

			return;
		}
		
		// The item text may hold a list or range such as "2,5" or "1-3". Only a single item can be
		// resolved, so two or more parsed numbers end the rule with CUR empty.
		Integer[] items = getItemList(sadItem);
		
		if (items.length>1) {
			
			return;
		}

		// A single parsed item is written back in normalised form, e.g. " 03" becomes "3". Empty
		// item text yields no entries and stays empty.
		if (items.length == 1) {

			sadItem = String.valueOf(items[0]);
		}

		// At most one of these flags can hold, since each compares the segment to a different
		// name. The general and valuation-note-GS flags need an empty item, while the other five
		// need one.
		boolean isGeneralSegment = !"".equals(sadSegment)
				&& "General segment".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& "".equals(sadItem);

		boolean isValueNoteGSSegment = !"".equals(sadSegment)
				&& "Valuation note-GS".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& "".equals(sadItem);

		boolean isItemSegment = !"".equals(sadSegment)
				&& "Item segment".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& !"".equals(sadItem);

		boolean isCtnSegment = !"".equals(sadSegment)
				&& "Container segment".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& !"".equals(sadItem);

		boolean isvehSegment = !"".equals(sadSegment)
				&& "Vehicle segment".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& !"".equals(sadItem);

		boolean isAttSegment = !"".equals(sadSegment)
				&& "Attachment segment".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& !"".equals(sadItem);

		boolean isValueNoteItemSegment = !"".equals(sadSegment)
				&& "Valuation note-item".equalsIgnoreCase(sadSegment)
				&& !"".equals(sadField)
				&& !"".equals(sadItem);
		
		//Retrieve the DOM path of the selected segment and field
		DataSet source = new DataSet();
		// The request carries the segment name, the field name and the declaration registration
		// date. The answer's DOM element holds the path used below.
		source.add("SEG").tryToSetContent(sadSegment);
		source.add("FLD").tryToSetContent(sadField);
		source.add("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());

		TransactionEvent te = doc.applyMiddleEvent(8704,
				source);

		DataSet dest = te.getResult();

		// A missing result ends the rule with CUR empty and FTMP.DOM unchanged.
		if (dest == null) {
			
			return;
		}

		DataSet sad = null;
		DataSet sad2 = null;

		// With AGR set, sad holds the previous SAD and sad2 the current one
		if (doc.ds("FTMP").de("AGR").getBoolean(false)) {

			// The previous SAD is read through its "normal" subset, while the current SAD is used
			// as returned.
			sad = un.broker.inspact.R_OCRetrieve.getPreviousSAD().ds("normal");
			sad2 = un.broker.inspact.R_OCRetrieve.getCurrentSAD();
		} else {

			sad = un.broker.inspact.R_OCRetrieve.getCurrentSAD();
		}

		
		// With no SAD available nothing is written, not even FTMP.DOM.
		if (sad != null) {

			doc.ds("FTMP").de("DOM").tryToSetContent(dest.de("DOM").getString("").trim());

			if (isGeneralSegment || isValueNoteGSSegment) {
				
				if (doc.ds("FTMP").de("AGR").getBoolean(false)) {

					// Header-level fields are read by the whole path: the previous SAD fills CUR
					// and the current one fills NEW.
					doc.ds("FTMP").de("CUR").tryToSetContent(sad.de(dest.de("DOM").getString("")).getContent());
					doc.ds("FTMP").de("NEW").tryToSetContent(sad2.de(dest.de("DOM").getString("")).getContent());
					
				} else {

					doc.ds("FTMP").de("CUR").tryToSetContent(sad.de(dest.de("DOM").getString("")).getContent());
				}
				

			} else {

				// The first path part names the numbered sub data set; the remaining parts,
				// rejoined with dots, name the element inside each row. For example, "ITM.TAR.COD"
				// gives subDS "ITM" and element "TAR.COD".
				String[] dbDOM = dest.de("DOM").getString("").trim().split("[.]");// "ITM.TAR.COD" // "CTN.NBR"
				String subDS = dbDOM[0];// ITM, CTN, VEH

				ArrayList<String> domList = new ArrayList<>(Arrays.asList(dbDOM));

				domList.remove(0); // remove subDS
				
				String element = String.join(".", domList);
					
				KNumberedSubDataSet itm_sds = null;
				KNumberedSubDataSet itm_sds2 = null;
					
				Object itemDoc = null;
				Object itemDoc2 = null;
				
				// SDS_RNK is reset so that a rank is left only when this run picks a
				// supplementary-unit row.
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(null);
				
				if (isItemSegment || isValueNoteItemSegment || isAttSegment) {
					
					// With AGR set, itemDoc is taken from the current SAD and itemDoc2 from the
					// previous one, and the item number picks the row in both. sadItem is numeric
					// here, because these segments need a non-empty item that getItemList reduced
					// to one number.
					if (doc.ds("FTMP").de("AGR").getBoolean(false)) {

						itm_sds = (KNumberedSubDataSet) sad2.ds(subDS);// for current
						itemDoc = itm_sds.at(Integer.parseInt(sadItem));
						
						itm_sds2 = (KNumberedSubDataSet) sad.ds(subDS);// for previous
						itemDoc2 = itm_sds2.at(Integer.parseInt(sadItem));
						

					} else {

						itm_sds = (KNumberedSubDataSet) sad.ds(subDS);
						itemDoc = itm_sds.at(Integer.parseInt(sadItem));

					}

					// Supplementary quantity and code fields need one specific TAR.SUP row. Once
					// it is found, the element is cut to the last path part, e.g. "TAR.SUP.QTY"
					// becomes "QTY", and is read from that row.
					if ((element.equalsIgnoreCase("TAR.SUP.QTY") || element.equalsIgnoreCase("TAR.SUP.COD")) 
							&& (sadSegment.equalsIgnoreCase("Item Segment") || sadSegment.equalsIgnoreCase("Valuation note-item"))) {

						// With AGR set and the field already in the fraud list, read the
						// supplementary unit of both SADs; otherwise only the current one
						if (doc.ds("FTMP").de("AGR").getBoolean(false) && inPreviousFraudList(doc, sadSegment, sadField, sadItem)) {

							itemDoc2 = getSupplementaryUnits(itm_sds2, element, sadItem, sadField);
							itemDoc = getSupplementaryUnits(itm_sds, element, sadItem, sadField);
							
							

						} else {

							itemDoc2 = null;
							itemDoc = getSupplementaryUnits(itm_sds, element, sadItem, sadField);

							// A null row means the item has fewer supplementary rows than the
							// field's rank needs, or the field name matched none of the known
							// names. The user is told, the error is set on FLD, and the event is
							// consumed.
							if (itemDoc == null) {

								JOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(
										"Field " + sadField + " is empty on declaration!"),
										"Error", JOptionPane.ERROR_MESSAGE);

								setError(doc.ds("FTMP").de("FLD"),
										lng("Field " + sadField + " is empty on declaration!"),
										doc.ds("FTMP").de("FLD"), e);
										
								e.consume();
								return;
							}

						}

						element = dbDOM[dbDOM.length - 1];
					}

					if (isAttSegment) {

						// Extract document element from attachment subDS
						KNumberedSubDataSet att_sds = (KNumberedSubDataSet) ((KNumberedSubDocument) itemDoc)
								.ds("ATD").ds("DOC");

						// The count is taken from the attachments of the selected item, and an
						// item without attachments stops the rule with an error on FLD.
						if (att_sds.countDocuments() == 0) {

							JOptionPane.showMessageDialog(
									DesktopMain.sharedInstance(),
									lng("SAD has no attachments"), "Error", JOptionPane.ERROR_MESSAGE);

							setError(doc.ds("FTMP").de("FLD"),
									lng("SAD has no attachments"),
									doc.ds("FTMP").de("FLD"), e);
									
							e.consume();
							return;
						}
						
						
						itemDoc = itm_sds.at(Integer.parseInt(sadItem));
						// The fourth part of the DOM path names the element read from the
						// attachment row.
						element = dbDOM[3];
						itemDoc = itm_sds.at(1);

						// only the first attachment is used
						int j = 1;
						if (j <= att_sds.countDocuments()) {
							
							DS_Att att = (DS_Att) att_sds.at(j);
							itemDoc = att;
							
						}

						// The previous SAD's first attachment becomes the source for NEW. If that
						// item has none, itemDoc2 becomes null and only CUR is filled.
						if (itemDoc2 != null) {

							KNumberedSubDataSet att_sds2 = (KNumberedSubDataSet) ((KNumberedSubDocument) itemDoc2)
									.ds("ATD").ds("DOC");
							itemDoc2 = j <= att_sds2.countDocuments() ? att_sds2.at(j) : null;
						}
					}
				} else if (isCtnSegment && "CTN".equals(subDS)) {

					// Containers are read from sad, which is the previous SAD when AGR is set.
					// itemDoc2 stays null in this branch, so only CUR is filled.
					KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");

					if (ctn_sds.countDocuments() == 0) {

						JOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("SAD has no containers"), "Error", JOptionPane.ERROR_MESSAGE);

						setError(doc.ds("FTMP").de("FLD"),
								lng("SAD has no containers"),
								doc.ds("FTMP").de("FLD"), e);

						e.consume();
						return;
					}

					// The row number must not exceed the container count, e.g. item 4 with three
					// containers is rejected.
					if (!isValidItemOrRow(ctn_sds, sadItem)) {

						JOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("Field " + sadField + " is empty on container table on declaration!"),
								"Error", JOptionPane.ERROR_MESSAGE);

						setError(doc.ds("FTMP").de("FLD"),
								lng("Field " + sadField + " is empty on container table on declaration!"),
								doc.ds("FTMP").de("FLD"), e);

						e.consume();
						return;
					}

					DS_Ctn ctn = (DS_Ctn) ctn_sds.at(Integer.parseInt(sadItem));
					itemDoc = ctn;

					if (dbDOM.length == 1) {

						element = dbDOM[dbDOM.length - 1];
					}

				} else if (isvehSegment && "VEH".equals(subDS)) {

					// no value is read for the vehicle segment
				}

				// A one-part path leaves nothing after the first part is removed, so the element
				// falls back to that single part.
				if (dbDOM.length == 1) {

					element = dbDOM[dbDOM.length - 1];
				}

				try {

					// A value is copied only when there is an element, a selected row and
					// non-empty content for that element.
					if (element != null && !element.isEmpty() && itemDoc != null
							&& !"".equals(((KNumberedSubDocument) itemDoc).ds("normal").de(element).getContent())) {

						if (doc.ds("FTMP").de("AGR").getBoolean(false) && itemDoc2 != null) {

							// FLP1 is not copied from the row. Its value is the comma-joined set
							// of scan codes that getScans computes for the whole SAD.
							if ("FLP1".equals(element)) {

								String scans_cur = getScans(sad2);
								String scans_new = getScans(sad);

								doc.ds("FTMP").de("CUR").tryToSetContent(scans_cur);
								doc.ds("FTMP").de("NEW").tryToSetContent(scans_new);

							} else {

								doc.ds("FTMP").de("CUR").tryToSetContent(
										((KNumberedSubDocument) itemDoc).ds("normal").de(element).getString(""));

								doc.ds("FTMP").de("NEW").tryToSetContent(
										((KNumberedSubDocument) itemDoc2).ds("normal").de(element).getString(""));
							}

						} else if ("FLP1".equals(element)) {

							// Without AGR, sad2 is null and the scans come from sad. With AGR set
							// but no previous row, they come from the current SAD.
							String scans = getScans(sad2 != null ? sad2 : sad);

							doc.ds("FTMP").de("CUR").tryToSetContent(scans);
						} else {

							doc.ds("FTMP").de("CUR").tryToSetContent(((KNumberedSubDocument) itemDoc).ds("normal").de(element).getString(""));
						}
					}

				} catch (NullPointerException ex) {

					// a missing data element leaves CUR empty
				}
			}
		}
	}
	
	/*
	 * Collects the scan codes for the document reference extension "FLP1".
	 *
	 */
	private String getScans(DataSet sad) {

		String scans = "";
		// The whole SAD is sent as middle event 5370. When there is no result, the empty string is
		// returned.
		TransactionEvent te = doc.applyMiddleEvent(5370,
				sad);

		if (te.getResult() != null) {

			DataSet rs = null;

			// SCAN_INFO is read from the result's "normal" subset when it has one, and otherwise
			// from the result itself.
			if (te.getResult().ds("normal") != null) {

				rs = te.getResult().ds("normal");
			} else {

				rs = te.getResult();
			}

			// The second entry of each SCAN_INFO array is the code. A set keeps each code once,
			// and the join order is not fixed: rows with codes A, B, A give "A,B" or "B,A".
			Set<String> codes = new HashSet<>();
			
			List<String[]> mediaInfo = (List<String[]>) rs.de("SCAN_INFO").getContent();

			for (String[] info : mediaInfo) {

				codes.add(info[1]);
			}

			scans = String.join(",", codes);

			return scans;
		}

		return scans;
	}

	/*
	 * Loops through the JFRD list and checks whether a fraud item with the given
	 * item, segment and field exists.
	 * 
	 */
	private boolean inPreviousFraudList(DataSet insp_doc, String sad_segment, String sad_field, String sad_item) {

		KNumberedSubDataSet fraud_sds = (KNumberedSubDataSet) insp_doc.ds("JFRD");
		DS_FrdItm fraud_item;

		// Rows are numbered from 1. Item, segment and field are matched case-insensitively, and
		// the search stops at the first match.
		for (int i = 1; i <= fraud_sds.countDocuments(); i++) {

			fraud_item = (DS_FrdItm) fraud_sds.at(i);

			if (fraud_item.de("ITM").getString("").equalsIgnoreCase(sad_item)
					&& fraud_item.de("SEG").getString("").equalsIgnoreCase(sad_segment)
					&& fraud_item.de("FLD").getString("").equalsIgnoreCase(sad_field)) {

				return true;
			}

		}

		return false;
	}

	/*
	 * 
	 * Returns the TAR.SUP row of the item that matches the selected field and
	 * stores its rank in FTMP.SDS_RNK.
	 */
	private DS_Sup getSupplementaryUnits(KNumberedSubDataSet item_sds, String data_element, String sad_item,
			String sad_field) {

		// Get the item and its supplementary units
		KNumberedSubDocument itmsd = item_sds.at(Integer.parseInt(sad_item));

		KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) itmsd.ds("TAR").ds("SUP");
		DS_Sup sup;

		// Each field name maps to a fixed row: supplementary unit or quantity to row 1, value-1 or
		// code-1 to row 2, value-2 or code-2 to row 3. Row j is reached only when the set has that
		// many rows, so "Supplementary code-2" on an item with two rows returns null.
		for (int j = 1; j <= sup_sds.countDocuments(); j++) {

			if (j == 1 && (sad_field.equalsIgnoreCase("Supplementary unit")
					|| sad_field.equalsIgnoreCase("41. Supplementary quantity")
					|| sad_field.equalsIgnoreCase("Supplementary quantity"))) {

				sup = (DS_Sup) sup_sds.at(j);

				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			} else if (j == 2 && (sad_field.equalsIgnoreCase("Supplementary value-1")
					|| sad_field.equalsIgnoreCase("Supplementary code-1"))) {

				sup = (DS_Sup) sup_sds.at(j);
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			} else if (j == 3 && (sad_field.equalsIgnoreCase("Supplementary value-2")
					|| sad_field.equalsIgnoreCase("Supplementary code-2"))) {

				sup = (DS_Sup) sup_sds.at(j);
				doc.ds("FTMP").de("SDS_RNK").tryToSetContent(j);
				return sup;

			}

		}

		return null;
	}

	/**
	 * A row number passes when the data set is non-null and the number does not exceed its row
	 * count, e.g. with three rows 3 passes and 4 fails.
	 */
	private boolean isValidItemOrRow(KNumberedSubDataSet sds, String sad_item) {

		if (sds == null) {

			return false;
		} else if ((sds).countDocuments() >= Integer.parseInt(sad_item)) {

			return true;
		}

		return false;
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
	
	/*
	 * Just to aid the item range feature 1-9
	 * 
	 */
	private Integer[] getItemList(String input) {
		
        // Parses a comma-separated list whose parts are single numbers or inclusive ranges, e.g.
        // "5,1-3" gives [1, 2, 3, 5] after sorting. Null or blank input gives an empty array.
        // Duplicates are kept, a reversed range such as "3-1" adds nothing, and non-numeric text
        // throws NumberFormatException.
        List<Integer> items = new ArrayList<>();
        
        if (input == null || input.trim().equals("")) {
        	
        	return items.toArray(new Integer[items.size()]);
        	
        }
        
        String[] commaParts = input.split("[,]");
        
        for (String s : commaParts) {
            String[] range = s.split("[-]");
            
            if (range.length > 1) {
            	
            	int startValue = new Integer(range[0].trim());
                int endValue = new Integer(range[1].trim());
                
                for (int i = startValue; i <= endValue; i++) {
                    items.add(i);
                }
            } else {
            	
                items.add(new Integer(s.trim()));
            }
        }

        Integer[] sortedItems = items.toArray(new Integer[items.size()]);
        Arrays.sort(sortedItems);
                
        return sortedItems;
}
}
