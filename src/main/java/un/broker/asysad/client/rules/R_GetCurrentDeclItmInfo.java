/*
 * Checks an item of the current declaration, chosen by the number in TEM field ARC, against the
 * previous document item described in the other TEM fields, then fills the TEM summary fields from
 * it. It reads the item's net weight, its supplementary units or write-off quantity, and its CIF
 * value, and writes a unit value to VLC. It then scans all items through WritingOffConfig to
 * decide whether an ATT-type procedure is present. Only without one does it compare remaining
 * quantities, HS code, country of origin and regime with the previous document. Each failed check
 * shows a dialog and returns, and most of them also clear ARC.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
import un.broker.sharedUtils.WritingOffConfig;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWBigDecimal;

public class R_GetCurrentDeclItmInfo extends Rule {

	/**
	 * Every read and write in apply goes through this document.
	 */
	private D_asysad doc;

	public R_GetCurrentDeclItmInfo(D_asysad doc) {
		super();
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itm = null;
		int nbItm = itm_sds.countDocuments();
		// An empty ARC counts as item 0; any other non-numeric text makes the Integer parse throw
		// NumberFormatException.
		String nbArt_ = doc.ds("TEM").de("ARC").getString("").isEmpty() ? "0" : doc.ds("TEM").de("ARC").getString("");
		int nbArt = new Integer(nbArt_);
		// Item 0 clears the summary fields and returns before any validation.
		if (nbArt == 0) {
			/* Si le numero d'article saisie "0", on vide les champ suivant. */
			doc.ds("TEM").de("N1C").tryToSetContent(null);
			doc.ds("TEM").de("N2C").tryToSetContent(null);
			doc.ds("TEM").de("CTC").tryToSetContent(null);
			doc.ds("TEM").de("NBR").tryToSetContent(null);
			doc.ds("TEM").de("NET").tryToSetContent(null);
			doc.ds("TEM").de("QTY").tryToSetContent(null);
			doc.ds("TEM").de("VLC").tryToSetContent(null);
			return;
		}
		// Items are numbered from 1, so only 1 to nbItm are accepted; a larger number shows a
		// dialog but leaves ARC as typed.
		if (nbArt > nbItm) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Item does not exist in current declaration"));
			return;
		}
		boolean uom = false;
		boolean spec = false;
		/* item info setup */
		KNumberedSubDocument currentItm = itm_sds.at(nbArt);
		// Only the first entry of this supplementary-unit subset is ever read.
		KNumberedSubDataSet sds_usp_itm = (KNumberedSubDataSet) currentItm.ds("TAR").ds("SUP");
		BigDecimal uniteSup = null;
		// The weight defaults to zero when the field is empty, and zero is rejected by the weight
		// check below.
		BigDecimal weight = new AWBigDecimal(currentItm.ds("VIT").ds("WGT").de("NET").getBigDecimal(BigDecimal.ZERO),
				"NETMASS");
		BigDecimal uniteSupOrg = null;
		BigDecimal weightOrg = null;
		// The stored original content may be a Long, a String or something else; the three
		// branches turn each into a NETMASS-scaled BigDecimal, and any other type is cast to
		// Double, with null giving zero.
		Object originalContent = currentItm.ds("VIT").ds("WGT").de("NET").getOriginalContent();
		if (originalContent instanceof Long) {
			weightOrg = currentItm.ds("VIT").ds("WGT").de("NET").getOriginalContent() != null
					? new AWBigDecimal(new BigDecimal(((Long) originalContent).doubleValue()), "NETMASS")
					: BigDecimal.ZERO;
		} else if (originalContent instanceof String) {
			weightOrg = currentItm.ds("VIT").ds("WGT").de("NET").getOriginalContent() != null
					? new AWBigDecimal(new BigDecimal(new Double(((String) originalContent).trim()).doubleValue()), "NETMASS")
					: BigDecimal.ZERO;
		} else {
			weightOrg = currentItm.ds("VIT").ds("WGT").de("NET").getOriginalContent() != null
					? new AWBigDecimal(new BigDecimal(((Double) originalContent).doubleValue()), "NETMASS")
					: BigDecimal.ZERO;
		}
		/* units supplementaire et net weight restants du doc precedent */
		BigDecimal uniteSupRemPrvDoc = new AWBigDecimal(doc.ds("TEM").de("QTYR").getBigDecimal(BigDecimal.ZERO), "SUP");
		BigDecimal weightRemPrvDoc = new AWBigDecimal(doc.ds("TEM").de("NETR").getBigDecimal(BigDecimal.ZERO), "NETMASS");
		boolean unitesup = false;
		BigDecimal wriQty = null;
		boolean bWriUnit = false;
		// A write-off supplementary code takes precedence: unitesup then stays false, so the unit
		// value is computed per weight and the supplementary-unit checks are skipped.
		if (!"".equals(currentItm.ds("WRI").ds("SUP").de("COD").getString(""))) {
			wriQty = currentItm.ds("WRI").ds("SUP").de("QTY").getBigDecimal();
			bWriUnit = true;
		} else if (sds_usp_itm.at(1).ds("normal").de("COD") != null && !sds_usp_itm.at(1).ds("normal").de("COD").getString("").equals("")) {
			unitesup = true;
			/* current and original supplementary units */
			uniteSup = new AWBigDecimal(sds_usp_itm.at(1).ds("normal").de("QTY").getBigDecimal(BigDecimal.ZERO), "SUP");
			uniteSupOrg = sds_usp_itm.at(1).ds("normal").de("QTY").getOriginalContent() != null
					? new AWBigDecimal(new BigDecimal(((Double) sds_usp_itm.at(1).ds("normal").de("QTY").getOriginalContent()).doubleValue()), "SUP")
					: BigDecimal.ZERO;
		}
		BigDecimal valCur = currentItm.ds("normal").ds("VIT").de("CIF").getBigDecimal(new BigDecimal("0"));
		// Each validation failure from here on clears ARC, so the user has to enter the item
		// number again.
		if (weight == null || weight.signum() == 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input a weight on item") + " " + nbArt + " " + lng("of declaration"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		if (unitesup && (uniteSup == null || uniteSup.signum() == 0)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input a s.u. value on item") + " " + nbArt + " " + lng("of declaration"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		if (bWriUnit && (wriQty == null || wriQty.signum() == 0)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input a write-off quantity value on item") + " " + nbArt + " "
					+ lng("of declaration"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		// The loop stops at the first item whose extended procedure maps to a valid previous
		// procedure in the ATT out list while not being listed as needing a previous document.
		boolean procATT = false;
		WritingOffConfig config = WritingOffConfig.getInstance();
		for (int i = 0; i < itm_sds.countDocuments() && !procATT; i++) {
			itm = itm_sds.at(i + 1);
			String prcExt = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
			String prcPrv = WritingOffConfig.getPreviousProcedure(prcExt);
			if (WritingOffConfig.isValidProc(prcPrv) && config.isInListATTOut(prcPrv) && !config.isInListProcOutPrvDoc(prcExt)) {
				procATT = true;
			}
		}
		/* Without an ATT procedure on the current document, the previous document reference must be given. */
		if (!procATT && doc.ds("TEM").de("CTY").getString("").equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input the previous document reference and the item nb."));
			return;
		}
		// The quantity field stays editable only in the ATT case.
		if (procATT) {
			/* procedure ATT: les quantites sont modifiables */
			doc.ds("TEM").de("QTY").setEnabled(true);
		} else {
			doc.ds("TEM").de("QTY").setEnabled(false);
		}
		/* Unit value in the currency of the relevant transaction */
		BigDecimal valCurUnit = unitesup ? valCur.divide(uniteSup, 5, RoundingMode.CEILING) : valCur.divide(weight, 5, RoundingMode.CEILING);
		/*
		 * Si la procedure courante ne s'agit pas une procedure de type *Precedent document*, on doit verifier les quantites d'articles, car il est
		 * possible des incompatibilites.
		 */
		doc.ds("TEM").de("VLC").tryToSetContent(valCurUnit.doubleValue());
		// In the ATT case only VLC is set here; no quantity, HS, country or regime checks run, and
		// NBR, CTC, N1C and N2C are not filled.
		if (procATT) {
			return;
		} else {
			/* verifier les quantites de precedent document */
			if (unitesup) {
				// When both remainders are zero and there is no assessment number, the previous
				// item counts as fully written off.
				if (uniteSupRemPrvDoc.doubleValue() == 0 && weightRemPrvDoc.doubleValue() == 0 && doc.ds("IDE").ds("AST").de("NBR").getContent() == null) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Quantities on previous document item") + " " + doc.ds("TEM").de("ART").getString("") + " " + lng("have been already written off."));
					doc.ds("TEM").de("ARC").tryToSetContent(null);
					return;
				}
				// Without an assessment number, the whole declared amount must fit in the
				// remainder. With one, only an increase over the originally declared amount is
				// checked: an original of 40, a new value of 50 and a remainder of 8 give a
				// difference of 10 > 8, which is rejected, while a remainder of 12 passes.
				if (uniteSupRemPrvDoc.compareTo(uniteSup) < 0) {
					if (doc.ds("IDE").ds("AST").de("NBR").getContent() == null || doc.ds("IDE").ds("AST").de("NBR").getContent() == null) {
						/* pas de numero d'assessment: on compare directement au reste du doc precedent. */
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
								lng("Declared supplementary units on item") + " " + nbArt + " " +
										lng("cannot exceed remaining supplementary units on previous document item") + " " +
										doc.ds("TEM").de("ART").getString(""));
						doc.ds("TEM").de("ARC").tryToSetContent(null);
						System.out.println("Declared SupUnits " + uniteSup);
						System.out.println("Remaining SupUnits " + uniteSupRemPrvDoc);
						return;
					} else {
						/* modification d'un doc. */
						if (uniteSupOrg.compareTo(uniteSup) < 0) {
							BigDecimal diffSupp = new AWBigDecimal(uniteSup.subtract(uniteSupOrg), "SUP");
							if (uniteSupRemPrvDoc.compareTo(diffSupp) < 0) {
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
										lng("Declared supplementary units on item") + " " + nbArt + " " +
												lng("cannot exceed remaining supplementary units on previous document item") + " " +
												doc.ds("TEM").de("ART").getString(""));
								doc.ds("TEM").de("ARC").tryToSetContent(null);
								System.out.println("Declared SupUnits Originally " + uniteSupOrg);
								System.out.println("New Declared SupUnits " + uniteSup);
								System.out.println("Remaining SupUnits " + uniteSupRemPrvDoc);
								return;
							}
						}
					}
				}
			}
			// The weight check applies regardless of unitesup and follows the same rule: the full
			// weight without an assessment number, or only the increase over weightOrg when the
			// document already has one.
			if (weightRemPrvDoc.compareTo(weight) < 0) {
				if (doc.ds("IDE").ds("AST").de("NBR").getContent() == null || doc.ds("IDE").ds("AST").de("NBR").getContent() == null) {
					/* pas de numero d'assessment: on compare directement au reste du doc precedent. */
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Declared weight on item") + " " + nbArt + " " +
									lng("cannot exceed remaining weight on previous document item") + " " +
									doc.ds("TEM").de("ART").getString(""));
					doc.ds("TEM").de("ARC").tryToSetContent(null);
					System.out.println("Declared Weight " + weight);
					System.out.println("Remaining Weight " + weightRemPrvDoc);
					return;
				} else {
					/* modification d'un doc. */
					if (weightOrg.compareTo(weight) < 0) {
						BigDecimal diffWeight = new AWBigDecimal(weight.subtract(weightOrg), "NETMASS");
						if (weightRemPrvDoc.compareTo(diffWeight) < 0) {
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
									lng("Declared weight on item") + " " + nbArt + " " +
											lng("cannot exceed remaining weight on previous document item") + " " +
											doc.ds("TEM").de("ART").getString(""));
							doc.ds("TEM").de("ARC").tryToSetContent(null);
							System.out.println("Declared Weight Originally" + weightOrg);
							System.out.println("New Declared Weight " + weight);
							System.out.println("Remaining Weight " + weightRemPrvDoc);
							return;
						}
					}
				}
			}
			/* HS code correspondance with previous declaration */
			String hsc_nb1_current = currentItm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
			String hsc_nb2_current = currentItm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
			String hsc_nb1_prv = doc.ds("TEM").de("NB1").getString("");
			String hsc_nb2_prv = doc.ds("TEM").de("NB2").getString("");
			String cty_current = currentItm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
			String cty_prv = doc.ds("TEM").de("CTY").getString("");
			if (!hsc_nb1_current.equals(hsc_nb1_prv) || !hsc_nb2_current.equals(hsc_nb2_prv)) {
				if (!procATT) {
					/* HS code, au moins qq code n'est pas egal, il faut verifier si l'user fait une changement d'HS code? */
					boolean error = true;
					// The link is expected as three "&"-separated parts: the second holds the
					// tariff code, read as 6 HS characters, 2 TAR_PR1 characters, then TAR_PR2 up
					// to position 9, 10 or 11 depending on ".tar.config.NP"; the third is a
					// quantity parsed as Double.
					String[] value = currentItm.ds("normal").ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
					if (value != null && value.length == 3) {
						String hs6_cod = value[1].trim().substring(0, 6);
						String tar_pr1 = value[1].trim().substring(6, 8);
						String tarConfig = GlobalConfigUtilities.getProperty(".tar.config.NP");
						int length = "2".equals(tarConfig) ? 10 : 9;
						length = "3".equals(tarConfig) ? 11 : length;
						String tar_pr2 = value[1].trim().substring(8, length);
						String hsCode = hs6_cod + tar_pr1;
						// The mismatch is accepted only if the linked code equals the previous
						// item's code, and that code then replaces the current one for the N1C/N2C
						// autofill.
						if (hsCode.equals(hsc_nb1_prv) && tar_pr2.equals(hsc_nb2_prv)) {
							/* verifie si il y a changement d'unite, et valeur unitaire */
							spec = true;
							error = false;
							/* en cas de changement d'unite, il faut completes l'unite */
							hsc_nb1_current = hsCode;
							hsc_nb2_current = tar_pr2;
							DataSet criteria = new DataSet();
							criteria.add("HS6_COD").tryToSetContent(hs6_cod);
							criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
							criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
							criteria.add("S3").tryToSetContent("UOM_COD1");
							criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
							// This middle event looks up UOM_COD1 for the linked tariff line; a
							// non-blank "it" result means the line has a unit of measure, so
							// value[2] goes to QTY and the item's weight goes to NET; otherwise
							// value[2] goes to NET.
							TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
							if (te.getResult().de("it") != null && te.getResult().de("it").getString("").trim().length() > 0) {
								uom = true;
							}
							if (uom) {
								doc.ds("TEM").de("QTY").tryToSetContent(new Double(value[2]));
								doc.ds("TEM").de("NET").tryToSetContent(currentItm.ds("normal").ds("VIT").ds("WGT").de("NET").getContent());
							} else {
								doc.ds("TEM").de("NET").tryToSetContent(new Double(value[2]));
							}
							valCur = currentItm.ds("normal").ds("VIT").de("CIF").getBigDecimal(new BigDecimal("0"));
							// The unit value is recomputed over the linked quantity: a CIF of 500
							// and a value[2] of 4 give 125.00000.
							valCurUnit = valCur.divide(new BigDecimal(new Double(value[2]).doubleValue()), 5, RoundingMode.CEILING);
							doc.ds("TEM").de("VLC").tryToSetContent(valCurUnit.doubleValue());
						}
					}
					// A link that is missing, badly formed or does not match leaves error true and
					// rejects the item.
					if (error) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
								lng("HS code of previous document item is different, please use the change of HS code option on the current declaration"));
						doc.ds("TEM").de("ARC").tryToSetContent(null);
						return;
					}
				}
			}
			/* country of origine correspondance with previous declaration */
			if (!cty_current.equals(cty_prv) && !procATT) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Country of origin of previous document is different than the one on current item") + " " + nbArt);
				doc.ds("TEM").de("ARC").tryToSetContent(null);
				return;
			}
			// When the link branch has not already filled NET and QTY, NET is copied from the
			// item, and QTY from the write-off quantity or else from the first supplementary unit.
			if (!spec) {
				/* weight */
				doc.ds("TEM").de("NET").tryToSetContent(currentItm.ds("normal").ds("VIT").ds("WGT").de("NET").getContent());
				if (bWriUnit) {
					doc.ds("TEM").de("QTY").tryToSetContent(wriQty);
				} else {
					/* quantity */
					KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) currentItm.ds("TAR").ds("SUP");
					KNumberedSubDocument sup = sup_sds.at(1);
					doc.ds("TEM").de("QTY").tryToSetContent(sup.ds("normal").de("QTY").getContent());
				}
			}
			/* procedure compatibility */
			String prvDeclProc = doc.ds("TEM").de("EXT").getContentString();
			String test = currentItm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
			if (test.equals("")) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input the item regime"));
				doc.ds("TEM").de("ARC").tryToSetContent(null);
				return;
			}
			// Only characters 2 and 3 of the item's extended procedure are compared with TEM EXT;
			// for "ABCD" that is "CD".
			String currentDeclProc = currentItm.ds("normal").ds("TAR").ds("PRC").de("EXT").getContentString().substring(2, 4);
			/* Previous regime and current item regime must match. */
			if (!prvDeclProc.equals(currentDeclProc)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous declaration regime incompatible with current item regime"));
				doc.ds("TEM").de("ARC").tryToSetContent(null);
				return;
			}
			/* package quantity */
			doc.ds("TEM").de("NBR").tryToSetContent(currentItm.ds("normal").ds("PCK").de("NBR").getContentInteger());
			/* country combox */
			doc.ds("TEM").de("CTC").tryToSetContent(cty_current);
			/* HS_COD autofill */
			doc.ds("TEM").de("N1C").tryToSetContent(hsc_nb1_current);
			doc.ds("TEM").de("N2C").tryToSetContent(hsc_nb2_current);
		}
	}

	/**
	 * translated label
	 * 
	 * @param property
	 */
	public static String lng(String property) {
		// Returns the label resolved through IntlObj under the "un.asybrk" key set, so each dialog
		// text is looked up by its English key.
		return IntlObj.createMessage("un.asybrk", property);
	}
}
