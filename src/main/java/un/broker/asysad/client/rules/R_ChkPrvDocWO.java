/*
 * Checks a declaration's links to earlier documents whose quantities it writes off, then prorates
 * those documents' taxes into the declaration's ATX table. apply drives the run: it scans the
 * items to decide whether a previous document is needed, then checks the INT write-off rows
 * against the items (through checkItemsAndPrvDocs), groups the rows by reference (through
 * getPrvDocWOHash), and looks up each referenced document to compare warehouses and remaining
 * quantities. Any failed check shows a dialog and consumes the event, which ends the run with
 * nothing written to ATX. The taxes map is shared: getItemTaxes adds to it for each row,
 * saveAllTaxes writes it out last, and apply replaces it at the start of every run.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.WritingOffConfig;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Check written off quantities of previous doc.
 */
public class R_ChkPrvDocWO extends Rule {

	double rapport;

	double quantite;

	double poids_net;

	double nb_colis;
	

	/**
	 * Declaration that every check reads and that saveAllTaxes writes into; set once by the
	 * constructor.
	 */
	private D_asysad doc;
	/**
	 * Maps a tax code to its summed prorated amount over all written-off rows of the current run.
	 */
	HashMap<String, Double> taxes = new HashMap<String, Double>();

	public R_ChkPrvDocWO(D_asysad doc) {
		this.doc = doc;
	}

	/**
	 * Validation runs in order, and the first failure returns after consuming the event. Taxes are
	 * saved only when some item needs a previous document and STP handling does not apply.
	 */
	public void apply(KernelEvent e) {
		boolean procATT = false;
		taxes = new HashMap<String, Double>();
		// When IDE/AST/NBR holds any content, the rule does nothing at all.
		if (doc.ds("IDE").ds("AST").de("NBR").getContent() != null) {
			return;
		}
			WritingOffConfig config = WritingOffConfig.getInstance();
			String decCode = doc.ds("DEC").de("COD").getString("");
			// A declarant code on the configured exclusion list skips every check.
			if (config.isInExcludedDeclarants(decCode))
				return;
			boolean isAutoListATT = false;
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			KNumberedSubDocument itm = null;
			boolean procOut = false;
			ArrayList<Integer> itemsToBeChecked = new ArrayList<Integer>();
			boolean whsTransfert = false;
			boolean stp = false;
				// Items are 1-based in the sub-dataset, hence at(i + 1). procOut, procATT, stp and
				// whsTransfert are never reset per item, so once an item sets one, it stays true
				// for the rest of the run.
				for (int i = 0; i < itm_sds.countDocuments(); i++) {
					itm = itm_sds.at(i + 1);
					// retrieve procedure and preceding procedure from configuration
					String extProc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
					// The preceding procedure is derived from the item's extended procedure code,
					// and only a valid one leads to any check.
					String prvProc = WritingOffConfig.getPreviousProcedure(extProc);
					if (WritingOffConfig.isValidProc(prvProc)) {
						// previous document must be declared
						if (config.isInListPrvDocOut(prvProc)
								|| config.isInListProcOutPrvDoc(extProc)) {
							// Only items on this path are recorded, by their 1-based number, as
							// needing their own INT row.
							procOut = true;
							itemsToBeChecked.add(i + 1);
						} else {
							// if not, greater attention
							// - procATT set to true
							// - automatic loading
							if (config.isInListATTOut(prvProc)) {
								// Items here still turn on the write-off checks, but they are not
								// added to itemsToBeChecked, so a missing INT row for them is not
								// reported.
								procOut = true;
								procATT = true;
							}
						}
						// Check if whsActCode
						Object[] bool = sadUtil.isWhsActCodeServer(extProc, doc);
						// Both flags returned by isWhsActCodeServer must be true to treat the
						// declaration as a warehouse transfer, which switches on the transfer
						// checks further down.
						boolean trueX2 = (Boolean)bool[0] && (Boolean)bool[1];
						if (trueX2)
							whsTransfert = true;
						if (procOut) {
							String tpt = itm.ds("normal").ds("LNK").de(
									"TPT").getString("");
							// STP transport on a declarant listed for STP sets stp, and that turns
							// off all later write-off checking.
							if ("STP".equals(tpt) && config
									.isInDeclarantsUsedSTP(doc.ds("DEC").de("COD").getString(""))) {
								stp = true;
							}
						}
						// Check goods to be directed after as normal loading
						if (procATT && !stp && config.isListAttAuto()) {
								// Each item that reaches this branch overwrites isAutoListATT, so
								// the value left is the one from the last such item.
								String prgCode = itm.ds("normal").ds("TXT").de("RSV").getString("");
								if (config.isInListProcWofUnt(prvProc)
										|| WritingOffConfig.isPrgTypeProductDataSheet(doc, prgCode)) {
									isAutoListATT = true;
								} else
									isAutoListATT = false;
						}
					}	
				}
				// Write-off checking runs only when at least one item needs a previous document
				// and STP handling does not apply.
				if (procOut && !stp) {
					// Previous documents are written off
					KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");
					// An empty INT table blocks the event outright. Under automatic ATT listing,
					// "Automatic Loading" is appended to the message.
					if (prvDocWO_sds.countDocuments() == 0) {
						String msg = lng("No previous document specified.");
						if (isAutoListATT)
							msg += " "+lng("Automatic Loading");
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
						e.consume();
						return;
					} else {
						ArrayList<Integer> missingItems = new ArrayList<Integer>();
						boolean found;
						// For each recorded item number, every INT row is searched for a matching
						// ARC value. Example: items 2 and 5 recorded and only ARC 2 present gives
						// the missing list [5], shown as ",5".
						for (int i=0;i<itemsToBeChecked.size();i++) {
							found = false;
							for (int j=0;j<prvDocWO_sds.countDocuments() && !found;j++) {
								KNumberedSubDocument prvDocWO = prvDocWO_sds.at(j+1);
								if (prvDocWO.ds("normal").de("ARC").getInt(0)==itemsToBeChecked.get(i)) {
									found = true;
								}
							}
							if (!found)
								missingItems.add(itemsToBeChecked.get(i));
						}
						// Under greater-attention handling, missing rows are tolerated.
						if (missingItems.size()>0 && !procATT) {
							String err = "";
							for (int i=0;i<missingItems.size();i++)	{
								err += ","+missingItems.get(i);
							}
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
									lng("Following items must write-off previous documents") + ": \n" + err);
							e.consume();
							return;
						}
					}
					
					// The match check shows its own dialog before returning false, so only the
					// event is consumed here. Greater-attention runs skip it.
					if (!procATT && !checkItemsAndPrvDocs((KNumberedSubDataSet)doc.ds("INT"), (KNumberedSubDataSet)doc.ds("ITM"), doc)) {
						// items and previous documents must match
							e.consume();
							return;
						}

					// Check if write-off limit is reached on each pet document
					// each prev doc is checked if enough remaining quantity can be written off				
					HashMap<String, ArrayList<Object[]>> prvDocs = getPrvDocWOHash(prvDocWO_sds);
					
					// Each key is NBR,SER,DAT,CUO of a previous document, and its list holds every
					// INT row written off against that document.
					for (String ref : prvDocs.keySet()) {
						ArrayList<Object[]> items = prvDocs.get(ref);
						// refSplit[0..3] are registration number, series, the REG/DAT value and
						// office code. Index 2 is used below as the year criterion.
						String[] refSplit = ref.split(",");
						// search the pet document
						DataSet criteria = new DataSet();
						DataSet ide = criteria.seg("IDE");
						DataSet reg = ide.seg("REG");
						DataSet cuo = ide.seg("CUO");
						reg.add("NBR");
						reg.add("SER");
						cuo.add("COD");
						criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
						criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
						criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
						DataSet dec = criteria.seg("DEC");
						DataSet ref_ = dec.seg("REF");
						ref_.add("YER").tryToSetContent(refSplit[2]);
						// In flow 1 the company criterion is the consignee code, and in flow 0 it
						// is the exporter code. A non-blank previous owner replaces either one.
						// Any other flow adds no company criterion.
						int sadFlow = sadUtil.getSADFlow(doc);
						if (sadFlow==1) {
							if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
								criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(
										doc.ds("LNK").ds("PRV").de("OWN").getContent());
							} else {
								criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(
										doc.ds("CMP").ds("CON").de("COD").getContent());
							}
						} else if (sadFlow==0) {
							if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
								criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(
										doc.ds("LNK").ds("PRV").de("OWN").getContent());
							} else {
								criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(
										doc.ds("CMP").ds("EXP").de("COD").getContent());
							}
						}

						TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
						DataSet prvDoc_ = te.getResult();
						// A null result, or one without a "normal" segment, means no document
						// matched the criteria.
						if (prvDoc_ == null || prvDoc_.ds("normal") == null) {
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
									lng("Previous document does not exist") + " :" + ref);
							e.consume();
							return;
						} else {
							DataSet prvDoc = prvDoc_.ds("normal");
							for (int j = 0; j < items.size(); j++) {
								Object[] wo = items.get(j);
								// wo[0] is the item number inside the previous document, wo[1] the
								// net weight written off, wo[3] the supplementary quantity written
								// off, wo[13] the starting supplementary quantity and wo[14] the
								// declaration item number (see getPrvDocWOHash).
								Integer art = (Integer) wo[0];
								BigDecimal netWeight = (BigDecimal) wo[1];

								// The written-off weight is normalised by the NETMASS setting, the
								// same way as the previous item's weight below, so that both sides
								// of the subtraction compare alike.
								netWeight = GlobalConfigUtilities.getBigDecimal(netWeight, "NETMASS");
								BigDecimal supUnit = (BigDecimal) wo[3];
								KNumberedSubDataSet prvDocItm_sds = ((KNumberedSubDataSet) prvDoc.ds("ITM"));
								KNumberedSubDocument prvDocItm = prvDocItm_sds.at(art);
								// Remaining weight is the previous item's net weight minus the
								// amount written off now. Example: 100 - 40 = 60 left, while 100 -
								// 120 = -20 fails later.
								BigDecimal resWeight = GlobalConfigUtilities.getBigDecimal(
										prvDocItm.ds("VIT").ds("WGT").de("NET"), "NETMASS").subtract(
										netWeight);
								BigDecimal resSup = new BigDecimal("0");
								boolean su=false;
								BigDecimal iniSupQty = (BigDecimal) wo[13];
								// verify if same warehouse
								String whsCode = prvDoc.ds("WHS").de("COD").getString("");
								int decl_itm_nb_ = (Integer) wo[14];
								KNumberedSubDocument itm_decl = itm_sds.at(decl_itm_nb_);
								String proc = itm_decl.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

								// For a warehouse transfer, the previous warehouse is always read
								// from declaration item 1, whichever item is being checked.
								if (whsTransfert) {
									// verify if previous warehouse was selected, different from destination if procedure
									// requires
									String prv_whs = itm_sds.at(1).ds("normal").ds("LNK").ds(
											"PRV").de("WHS").getString("");
									String previousOwner = doc.ds("LNK").ds("PRV").de("OWN").getString("").trim();
									// The previous warehouse may be blank only when a previous
									// owner is given.
									if ((prv_whs == null || "".equals(prv_whs)) && previousOwner.equals("")) {
										KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
												lng("Previous warehouse is mandatory during warehouse transfer"));
										e.consume();
										return;
									}
									// The previous warehouse on the item must equal the warehouse
									// of the previous document found.
									if (!prv_whs.equals(whsCode)) {
										KOptionPane.showMessageDialog(
												DesktopMain.sharedInstance(),
												lng("Warehouse on previous document is different than warehouse on declaration.")
														+ " " + lng("Itm.") + " " + decl_itm_nb_ + ")");
										e.consume();
										return;
									} else if (prv_whs.equals(doc.ds("WHS").de("COD").getString(""))) {
										KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
												lng("Previous warehouse and destination warehouse must be different"));
										e.consume();
										return;
									} else {
										String currentOwner = "";
										if (sadFlow==1) {
											currentOwner = doc.ds("CMP").ds("CON").de(
													"COD").getString("").trim();
										} else {
											currentOwner = doc.ds("CMP").ds("EXP").de(
													"COD").getString("").trim();
										}
										// When a previous owner is given, it must differ from the
										// current consignee (flow 1) or exporter (other flows).
										if (!previousOwner.equals("") && currentOwner.equals(previousOwner)) {
											KOptionPane.showMessageDialog(
													DesktopMain.sharedInstance(),
													lng("Previous Consignee and destination Consignee must be different"));
											e.consume();
											return;
										}
									}

								} else {
									// verify if same warehouse only if previous procedure requires warehouse
									Object[] bool = sadUtil.isWhsActCodeServer(proc, doc);
									boolean previousWithWarhouse = (Boolean)bool[0];
									if (!"".equals(whsCode) && !whsCode.equals(doc.ds("WHS").de("COD").getString(""))
										&& previousWithWarhouse) {
										KOptionPane.showMessageDialog(
												DesktopMain.sharedInstance(),
												lng("Warehouse on previous document is different than warehouse on declaration.")
														+ " " + lng("Itm.") + " " + decl_itm_nb_ + ")");
										e.consume();
										return;
									}
								}

								// Default prorata is the written-off weight divided by the
								// previous item's NETI weight, kept to 5 decimals and rounded up.
								// Example: 40 / 100 = 0.40000.
								BigDecimal prorata = netWeight.divide(
										prvDocItm.ds("VIT").ds("WGT").de("NETI").getBigDecimal(), 5, RoundingMode.UP);

								// When the previous item has a write-off supplementary unit, the
								// remaining quantity comes from the starting quantity in wo[13],
								// and prorata is recomputed from units. Example: 10 of QTYI 50
								// gives 0.20000.
								if (!"".equals(prvDocItm.ds("WRI").ds("SUP").de("COD").getString(""))) {
									resSup = iniSupQty.subtract(supUnit);
									resSup = GlobalConfigUtilities.getBigDecimal(resSup, "SUP");
									prorata = supUnit.divide(prvDocItm.ds("WRI").ds("SUP").de("QTYI").getBigDecimal(), 5, RoundingMode.CEILING);
								} else {
									// Otherwise the first tariff supplementary-unit row is used,
									// and su is set only on this path. This makes the "weight
									// left, units used up" check below apply only here.
									DataSet unite_sup = ((KNumberedSubDataSet) prvDocItm.ds("TAR").ds("SUP"))
										.at(1).ds("normal");
									if (unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString(""))) {
										su = true;
										resSup = unite_sup.de("QTY").getBigDecimal().subtract(supUnit);
										resSup = GlobalConfigUtilities.getBigDecimal(resSup, "SUP");
										prorata = supUnit.divide(unite_sup.de("QTYI").getBigDecimal(), 5, RoundingMode.CEILING);
									}
								}
									// The reference is reordered as year-office-series-number for
									// display in messages.
									String ref_with_dash = refSplit[2] + "-" + refSplit[3] + "-" + refSplit[1] + "-" + refSplit[0];
									// Remaining-quantity checks are skipped under automatic ATT
									// listing, but the taxes are still accumulated.
									if (!isAutoListATT) {
										// A negative remainder in weight or in supplementary units
										// means the previous document cannot cover this write-off.
										if (resWeight.compareTo(new BigDecimal(0)) == -1
												|| resSup.compareTo(new BigDecimal(0)) == -1) {
											KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
													lng("Previous document") + ": " + ref_with_dash + " "	+ lng("item") + " " + art + ": " + lng("not enough remaining quantities"));
											e.consume();
											return;
										}
										else if (resWeight.compareTo(new BigDecimal(0)) == 0 && resSup.compareTo(new BigDecimal(0)) == 1) {
											KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),	
											lng("Previous document") + ": " + ref_with_dash + " "	+ lng("item") + " " + art
											+ ": "+lng("weight totally written-off, please write-off the s.u."));
											e.consume();
											return;
										}
										else if (su && resSup.compareTo(new BigDecimal(0)) == 0 && resWeight.compareTo(new BigDecimal(0)) == 1) {
											KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
											lng("Previous document") + ": " + ref_with_dash + " "	+ lng("item") + " " + art
											+ ": "+lng("s.u. totally written-off, please write-off the weight"));
											e.consume();
											return;
										}
									}
									// Taxes of the previous item are added to the shared map,
									// scaled by whichever prorata was chosen above.
									getItemTaxes((KNumberedSubDataSet) prvDocItm.ds("TAX").ds("LIN"), prorata.doubleValue());
							}

						}
					}
					// all taxes recovered
					saveAllTaxes();
					
				}				
	}

	/**
	 * taxes are saved in doc
	 * 
	 */
	public void saveAllTaxes() {
		// Codes fill rows 1 to n in HashMap order, which is unspecified, so code order across rows
		// can change. Rows after the n-th, left over from a previous run, are emptied.
		KNumberedSubDataSet atx_sds = (KNumberedSubDataSet) doc.ds("ATX");
		// Counts the rows written, which marks where clearing starts. Example: 3 codes over 5 rows
		// leaves rows 4 and 5 to clear.
		int index = 0;
		for (String code : taxes.keySet()) {
			index++;
			Double amt = taxes.get(code);
			atx_sds.at(index).ds("normal").de("COD").tryToSetContent(code);
			atx_sds.at(index).ds("normal").de("AMT").tryToSetContent(amt);
		}
		// Clears from the last row down to index + 1.
		for (int i = atx_sds.countDocuments(); i > index; --i) {
			atx_sds.at(i).ds("normal").de("COD").tryToSetContent(null);
			atx_sds.at(i).ds("normal").de("AMT").tryToSetContent(null);
		}
	}

	/**
	 * Tax recovery for a given item (prorata)
	 * 
	 * @param sds_prvDoc_taxes
	 * @param prorata
	 */
	public void getItemTaxes(KNumberedSubDataSet sds_prvDoc_taxes, double prorata) {
		// Each tax line of the previous item is multiplied by prorata and added to the total for
		// its code. Example: 200 * 0.4 = 80, added to an existing 30, gives 110. A missing amount
		// counts as 0, and a blank code becomes the key "".
		for (int i = 0; i < sds_prvDoc_taxes.countDocuments(); i++) {
			DataSet tax = sds_prvDoc_taxes.at(i + 1).ds("normal");
			String code = tax.de("COD").getString("");
			double amt = tax.de("AMT").getDouble(0.0) * prorata;
			// if code exists in existing taxes, sum amount
			// else create tax
			if (taxes.containsKey(code)) {
				Double value = taxes.get(code);
				Double result = value + amt;
				taxes.put(code, result);
			} else {
				taxes.put(code, amt);
			}
		}
	}

	/**
	 * retrieve all pet doc with same reference in a single array items: pet item nbr mass weight departure customs
	 * office departure date departure year departure nbr
	 * 
	 * @param prvDocWO
	 */
	static public HashMap<String, ArrayList<Object[]>> getPrvDocWOHash(KNumberedSubDataSet prvDocWO) {

		// The key joins NBR, SER, DAT and the office code with commas. A missing part appears as
		// "null" in the key, so rows whose four values are equal share one key.
		HashMap<String, ArrayList<Object[]>> prvDocs = new HashMap<String, ArrayList<Object[]>>();
		for (int i = 0; i < prvDocWO.countDocuments(); i++) {
			DataSet prvDoc_ = prvDocWO.at(i + 1).ds("normal");
			String ref = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent() + "," + prvDoc_.ds("IDE").ds(
					"REG").de("SER").getContent() + "," + prvDoc_.ds("IDE").ds("REG").de("DAT").getContent() + "," + prvDoc_.ds("IDE")
					.ds("CUO").de("COD").getContent();
			// Both branches build the same 19-slot row, and the only difference is whether its
			// list already exists. apply reads slots 0, 1, 3, 13 and 14.
			if (prvDocs.containsKey(ref)) {
				ArrayList<Object[]> items = prvDocs.get(ref);
				Object[] wo = new Object[19];
				wo[0] = prvDoc_.ds("TAR").ds("HSC").de("ART").getContentInteger();
				wo[1] = prvDoc_.ds("VIT").ds("WGT").de("NET").getBigDecimal();
				wo[2] = prvDoc_.ds("PCK").de("NBR").getContentInteger();
				wo[3] = prvDoc_.ds("SUP").de("QTY").getBigDecimal();
				wo[4] = prvDoc_.ds("IDE").ds("CUO").de("COD").getContent();
				wo[5] = prvDoc_.ds("IDE").ds("REG").de("DAT").getContent();
				wo[6] = prvDoc_.ds("IDE").ds("REG").de("SER").getContent();
				wo[7] = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent();
				wo[8] = prvDoc_.ds("TAR").ds("HSC").de("NB1").getContent();
				wo[9] = prvDoc_.ds("TAR").ds("HSC").de("NB2").getContent();
				wo[10] = prvDoc_.ds("GDS").ds("ORG").de("CTY").getContent();
				wo[11] = prvDoc_.ds("PCP").de("NBR").getContentInteger();
				wo[12] = prvDoc_.ds("VIP").ds("WGT").de("NET").getBigDecimal();
				wo[13] = prvDoc_.ds("SPP").de("QTY").getBigDecimal();
				wo[14] = prvDoc_.de("ARC").getContentInteger();
				wo[15] = prvDoc_.ds("VAL").de("CUR").getBigDecimal();
				wo[16] = prvDoc_.ds("VAL").de("PRC").getBigDecimal();
				wo[17] = prvDoc_.ds("TAR").ds("HSC").de("NB5").getContent();
				wo[18] = prvDoc_.ds("PRD").de("QTY").getBigDecimal();
				items.add(wo);
				prvDocs.put(ref, items);
			} else {
				ArrayList<Object[]> items = new ArrayList<Object[]>();
				Object[] wo = new Object[19];
				wo[0] = prvDoc_.ds("TAR").ds("HSC").de("ART").getContentInteger();
				wo[1] = prvDoc_.ds("VIT").ds("WGT").de("NET").getBigDecimal();
				wo[2] = prvDoc_.ds("PCK").de("NBR").getContentInteger();
				wo[3] = prvDoc_.ds("SUP").de("QTY").getBigDecimal();
				wo[4] = prvDoc_.ds("IDE").ds("CUO").de("COD").getContent();
				wo[5] = prvDoc_.ds("IDE").ds("REG").de("DAT").getContent();
				wo[6] = prvDoc_.ds("IDE").ds("REG").de("SER").getContent();
				wo[7] = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent();
				wo[8] = prvDoc_.ds("TAR").ds("HSC").de("NB1").getContent();
				wo[9] = prvDoc_.ds("TAR").ds("HSC").de("NB2").getContent();
				wo[10] = prvDoc_.ds("GDS").ds("ORG").de("CTY").getContent();
				wo[11] = prvDoc_.ds("PCP").de("NBR").getContentInteger();
				wo[12] = prvDoc_.ds("VIP").ds("WGT").de("NET").getBigDecimal();
				wo[13] = prvDoc_.ds("SPP").de("QTY").getBigDecimal();
				wo[14] = prvDoc_.de("ARC").getContentInteger();
				wo[15] = prvDoc_.ds("VAL").de("CUR").getBigDecimal();
				wo[16] = prvDoc_.ds("VAL").de("PRC").getBigDecimal();
				wo[17] = prvDoc_.ds("TAR").ds("HSC").de("NB5").getContent();
				wo[18] = prvDoc_.ds("PRD").de("QTY").getBigDecimal();
				items.add(wo);
				prvDocs.put(ref, items);
			}
		}
		return prvDocs;
	}

	/**
	 * check if items of the current declaration match the linked previous documents
	 * 
	 * @param prvDocs
	 *            Previous docs linked
	 * @param sds_itm
	 *            Current Doc Itm_sds
	 */
	static public boolean checkItemsAndPrvDocs(KNumberedSubDataSet prvDocs, KNumberedSubDataSet sds_itm,D_asysad doc) {

		// The setting gives the end index of the national tariff part: "2" gives 10, "3" gives 11,
		// and anything else gives 9.
		String tarConfig = GlobalConfigUtilities.getProperty(".tar.config.NP");
		int length = "2".equals(tarConfig) ? 10 : ("3".equals(tarConfig)?11:9);
		boolean ret = true;
		char e_aigu = Character.toChars(233)[0];

		DataSet itm = null;
		DataSet prvDoc = null;
		String errorMsg = "";
		boolean spec = false;
		

		// Items and INT rows are paired when the item's keys/RNK equals the row's ARC. The
		// defaults -1 and -2 keep two missing values from matching each other.
		for (int i = 0; i < sds_itm.countDocuments(); i++) {
			itm = sds_itm.at(i + 1).ds("normal");
			int artDec = sds_itm.at(i + 1).ds("keys").de("RNK").getInt(-1);

			for (int j = 0; j < prvDocs.countDocuments(); j++) {
				prvDoc = prvDocs.at(j + 1).ds("normal");
				int artPrcPrvDoc = prvDoc.de("ARC").getInt(-2);
				if (artDec == artPrcPrvDoc) {
					spec = false;
					// An HS code mismatch is accepted only when LNK/PRV/DOC holds three
					// "&"-separated parts whose second part, cut as 6 + 2 + rest up to length,
					// equals the previous row's codes. Example with length 10: "1234567890" gives
					// "12345678" and "90".
					if (!itm.ds("TAR").ds("HSC").de("NB1").getString("") .equals(prvDoc.ds("TAR").ds("HSC").de("NB1").getString(""))
							|| !itm.ds("TAR").ds("HSC").de("NB2").getString("").equals(prvDoc.ds("TAR").ds("HSC").de("NB2").getString(""))) {
						String[] value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
						if (value==null || value.length!=3) {
							errorMsg = lng("HS Code on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), errorMsg);
							return false;
						} else {
							String hs6_cod = value[1].trim().substring(0, 6);
							String tar_pr1 = value[1].trim().substring(6, 8);
							String tar_pr2 = value[1].trim().substring(8, length);
							String hsCode=hs6_cod+tar_pr1;
							if ( !hsCode.equals(prvDoc.ds("TAR").ds("HSC").de("NB1").getString("")) || !tar_pr2.equals(prvDoc.ds("TAR").ds("HSC").de("NB2").getString(""))) {
								errorMsg = lng("HS Code on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), errorMsg);
								return false;
							}
							// spec records an accepted HS change, so the quantity checks below
							// compare against the third part of LNK/PRV/DOC.
							spec = true;
						}
					}
					// From here, mismatches only set errorMsg. A later one overwrites an earlier
					// one, and the last is shown once at the end.
					if (!itm.ds("GDS").ds("ORG").de("CTY").getString("").equals(prvDoc.ds("GDS").ds("ORG").de("CTY").getString(""))) {
						errorMsg = lng("Country of origin on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
					}
					if (itm.ds("PCK").de("NBR").getInt(0) != prvDoc.ds("PCK").de("NBR").getInt(0)) {
						errorMsg =  lng("Nb. of packages on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
					}
					// Without an HS change, net weight and supplementary quantities must each
					// match within 0.5.
					if (!spec) {
						if ((Math.abs(itm.ds("VIT").ds("WGT").de("NET").getDouble(0)
							- prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5d)) {
								errorMsg = lng("Net weight on item No.") +" "+ artDec + " " + lng("is different than the one in the previous doc. table");
						}
						if (!"".equals(itm.ds("WRI").ds("SUP").de("COD").getString(""))) {
							DataSet unite_sup = prvDoc.ds("SUP");
							if (Math.abs(unite_sup.de("QTY").getDouble(0) - itm.ds("WRI").ds("SUP").de(
																									"QTY")
									.getDouble(0)) > 0.5) {
								errorMsg = lng("Write off Qty on item No.")+" " + artDec + " " + lng("is different than the one in the previous doc. table");
							}
						} else {
							DataSet unite_sup_decl = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP"))
									.at(1).ds("normal");
							if (unite_sup_decl.de("COD") != null
									&& !"".equals(unite_sup_decl.de("COD").getString(""))) {
								DataSet unite_sup = prvDoc.ds("SUP");
								if (Math.abs(unite_sup.de("QTY").getDouble(0) - unite_sup_decl.de(
										"QTY").getDouble(0)) > 0.5) {
									errorMsg = lng("Sup. Unit on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
								}
							}
						}
						KNumberedSubDataSet sds_usp_itm = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
						BigDecimal uniteSup = null;
						BigDecimal weight=itm.ds("VIT").ds("WGT").de("NET").getBigDecimal(new BigDecimal("0"));
						boolean unitesup=false;
						if (sds_usp_itm.at(1).ds("normal").de("COD") != null
							&& !sds_usp_itm.at(1).ds("normal").de("COD").getString("").equals("")) {
							unitesup=true;
							uniteSup = sds_usp_itm.at(1).ds("normal").de("QTY")
								.getBigDecimal(new BigDecimal("0"));
						}
						BigDecimal valCur=itm.ds("VIT").de("CIF").getBigDecimal(new BigDecimal("0"));
						// Unit CIF is the CIF value divided by the supplementary quantity when the
						// item has a unit, otherwise by net weight. Example: 1000 / 40 = 25.00000,
						// compared with VAL/CUR within 0.5.
						BigDecimal valCurUnit=unitesup?valCur.divide(uniteSup, 5, RoundingMode.CEILING):valCur.divide(weight, 5, RoundingMode.CEILING);
						if (Math.abs(valCurUnit.doubleValue()-prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
							errorMsg = lng("CIF value on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
						}
					} else {
						// With an HS change, a middle-tier lookup returns "it", and a non-blank
						// "it" marks that the new code has a unit of measure.
						String[] value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
						
						if (value!=null && value.length==3) {
							String hs6_cod = value[1].trim().substring(0, 6);
							String tar_pr1 = value[1].trim().substring(6, 8);
							String tar_pr2 = value[1].trim().substring(8, length);
							boolean uom=false;
							DataSet criteria = new DataSet();
							criteria.add("HS6_COD").tryToSetContent(hs6_cod);
							criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
							criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
							criteria.add("S3").tryToSetContent("UOM_COD1");
							criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
							TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
							if (te.getResult().de("it")!=null && te.getResult().de("it").getString("").trim().length()>0) {
								uom=true;
							}
							// With a unit of measure, the third part divides CIF and is compared
							// with the previous supplementary quantity. Without one, it is
							// compared with the previous net weight.
							if (uom) {
								BigDecimal valCur=itm.ds("VIT").de("CIF").getBigDecimal(new BigDecimal("0"));
								BigDecimal valCurUnit=valCur.divide(new BigDecimal(new Double(value[2]).doubleValue()), 5, RoundingMode.CEILING);
								if (Math.abs(valCurUnit.doubleValue()-prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
									errorMsg = lng("CIF value on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
								}
								if (Math.abs(itm.ds("VIT").ds("WGT").de("NET").getDouble(0)-prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5) {
									errorMsg = lng("Net weight on item No.")+" "+ artDec + " " + lng("is different than the one is the previous doc. table");
								}
								if (!"".equals(itm.ds("WRI").ds("SUP").de("COD").getString(""))) {
									DataSet unite_sup = prvDoc.ds("SUP");
									if (Math.abs(unite_sup.de("QTY").getDouble(0) - itm.ds("WRI").ds("SUP").de(
																											"QTY")
											.getDouble(0)) > 0.5) {
										errorMsg = lng("Write off Qty on item No.")+" " + artDec + " " + lng("is different than the one in the previous doc. table");
									}
								} else {
									DataSet unite_sup = prvDoc.ds("SUP");
									if (Math.abs(unite_sup.de("QTY").getDouble(0) - new Double(value[2]).doubleValue()) > 0.5) {
										errorMsg = lng("Sup. Unit on item No.")+" " + artDec + " ("+lng("change of HS code")+") " + lng("is different than the one is the previous doc. table");
									}
								}
							} else {
								BigDecimal valCur=itm.ds("VIT").de("CIF").getBigDecimal(new BigDecimal("0"));
								BigDecimal valCurUnit=valCur.divide(new BigDecimal(new Double(value[2]).doubleValue()), 5, RoundingMode.CEILING);
								if (Math.abs(valCurUnit.doubleValue()-prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
									errorMsg = lng("CIF value on item No.")+" " + artDec + " " + lng("is different than the one is the previous doc. table");
								}
								if (Math.abs(new Double(value[2]).doubleValue() - prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5) {
									errorMsg = lng("Net weight on item No.")+" "+ artDec + " ("+lng("change of HS code")+") " + lng("is different than the one is the previous doc. table");
								}
							}
						}
					}
				}
			}
		}

		
		// Reverse check: every INT row must still point at an existing item. Otherwise the result
		// is false.
		for (int i = 0; i < prvDocs.countDocuments(); i++) {
			prvDoc = prvDocs.at(i + 1).ds("normal");
			int artPrcPrvDoc = prvDoc.de("ARC").getInt(-2);
			boolean found = false;

			for (int j = 0; j < sds_itm.countDocuments(); j++) {
				itm = sds_itm.at(j + 1).ds("normal");
				int artDec = sds_itm.at(j + 1).ds("keys").de("RNK").getInt(-1);
				if (artDec == artPrcPrvDoc) {
					found = true;
				}
			}

			if (!found) {
				ret = false;
				errorMsg = "Un document pr" + e_aigu + "c" + e_aigu + "dent fait r" + e_aigu + "f" + e_aigu + 
					"rence a l'article courant No" + artPrcPrvDoc + " qui n'existe plus";
				errorMsg = lng("A previous document is linked to the current item No")+" " + artPrcPrvDoc + " " + lng("which does not exist anymore");
			}
		}
		// Any recorded message fails the check and is shown in one dialog.
		if (!errorMsg.equals("")) {
			ret = false;
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), errorMsg);
		}
		return ret;
	}

	/**
	 * Looks up the translated text for the key in the "un.asybrk" message set, and apply and
	 * checkItemsAndPrvDocs route every message through it.
	 */
	static public String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
