/*
 * Checks a previous-document write-off line typed into the TEM template of a declaration and, if
 * the checks pass, adds it as a new entry in the INT numbered sub-dataset. apply first scans the
 * declaration's items to set procATT and a warehouse-transfer flag. It then checks the template
 * fields and uses checkInList to reject duplicates. Next it fetches the previous declaration
 * through middle event 2049 and matches the template against that declaration's items by HS code
 * parts, origin and rank. Any failed check before the insertion shows a translated message from
 * lng and returns without touching INT; ajouterdstableau copies the template into the new entry
 * and clears ARC and ART. procATT is state shared by apply and checkInList, so it must be set by
 * the item scan before checkInList runs.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;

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
import un.broker.sharedUtils.ServerDate;
import un.broker.sharedUtils.WritingOffConfig;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/*
Purpose : Manage 'Previous document WO' lines.
*/

public class R_AddPrvDocWO extends Rule
{
	/**
	 * Declaration this rule reads and writes: its TEM template, ITM items, INT write-off list, and
	 * its LNK, CMP and WHS segments.
	 */
	D_asysad doc;
	/**
	 * Becomes true once an item's previous procedure is in the ATT-out list while its extended
	 * procedure is not in the previous-document out list; checkInList reads it to let one
	 * declaration item write off several previous lines.
	 */
	private boolean procATT = false;

	//***********************************************************************************************
	public R_AddPrvDocWO(D_asysad doc)
	{
		this.doc = doc;
	}

	//***********************************************************************************************
	public void apply(KernelEvent e)
	{
		// Reset on every run so the result of an earlier apply never carries over into this one.
		procATT = false;
		WritingOffConfig config = WritingOffConfig.getInstance();
		boolean whsTransfert = false;

// Check if there is at least one item attached to ATT procedure out or a warehouse transfer item
		KNumberedSubDataSet itm_sds_ = (KNumberedSubDataSet)doc.ds("ITM");
		KNumberedSubDocument itm_ = null;
		// Items are numbered from 1, hence at(i+1); the loop stops at the first ATT item, so
		// whsTransfert only reflects the items scanned before that point.
		for(int i=0;i<itm_sds_.countDocuments() && !procATT ;i++)
		{
			itm_ = itm_sds_.at(i+1);
			String prcExt = itm_.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

			// The previous procedure is derived from the item's extended procedure, and an item
			// whose derived procedure is not valid is skipped entirely.
			String prcPrv = WritingOffConfig.getPreviousProcedure(prcExt);

			//CHECK IF PROCEDURE IS VALID
			if( WritingOffConfig.isValidProc( prcPrv ) )
			{
				if (config.isInListATTOut(prcPrv) && !config.isInListProcOutPrvDoc(prcExt) )
					procATT = true;
				else
				{
					// The item counts as a warehouse transfer only when both returned flags are
					// true; this is tested only for items that did not set procATT.
					Object[] bool = sadUtil.isWhsActCodeServer(prcExt,doc);
					if((Boolean)bool[0] && (Boolean)bool[1]) whsTransfert = true;
				}
			}


		}

		//Wich value are mandatory for identification
		String ser = doc.ds("TEM").de("SER").getString("");
		String rnb = doc.ds("TEM").de("RNB").getString("");
		String cod = doc.ds("TEM").de("COD").getString("");
		String dat = doc.ds("TEM").de("DAT").getString("");

		//Wich values are mandatory for item criteria
		String nbr = doc.ds("TEM").de("NBR").getString("");
		String net = doc.ds("TEM").de("NET").getString("");

		// CTY and NB1 are read here but are only required once NBR and NET are both filled.
		String cty = doc.ds("TEM").de("CTY").getString("");

		//Building HS code in order to compare it to item (written off item(nb1,nb2,nb5,cty)) and item of DEC
		String nb1 = doc.ds("TEM").de("NB1").getString("");
		String nb2 = doc.ds("TEM").de("NB2").getString("");
		String nb5 = doc.ds("TEM").de("NB5").getString("");
		String sup = doc.ds("TEM").de("QTY").getString("");
		// sup is the template QTY text; it must be non-empty later when the matched previous item
		// has a supplementary unit. art is compared with the previous item's rank.
		String art = doc.ds("TEM").de("ART").getString("");
		//Empty string
		String art_dec="";

		//Create template
		KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet)doc.ds("INT");

		//Check if minimum criteria are filled
		if(!"".equals(ser) && !"".equals(rnb) && !"".equals(cod) && !"".equals(dat))
		{
			// With an ATT procedure, the current declaration item number is forced to 1 before
			// checkInList reads ARC, and the later ARC-empty checks then pass.
			if(procATT) doc.ds("TEM").de("ARC").tryToSetContent("1");
			//Now, we check if criteria for item are filled
			if(!"".equals(nbr) && !"".equals(net))
			{
				//We also check if optional values are mandatory
				if("".equals(cty)) {KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Origin of goods is mandatory"));return;}
				// NB2 and NB5 may stay empty; they are still compared as empty strings against the
				// list and the previous items.
				if("".equals(nb1)) {KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("HS code is mandatory"));return;}

				//Now we check if this item was already entered in the list
				if(checkInList(ser, rnb, cod, dat, cty, nb1, nb2, nb5, art, prvDocWO_sds, doc.ds("TEM").de("ARC").getString("")))return;

				// Creating a criterion
				DataSet criteria  = new DataSet();
				// The criteria layout IDE/CUO/COD, IDE/REG/SER+NBR and DEC/REF/YER identifies the
				// previous declaration; the template DAT value goes into YER.
				DataSet ide       = criteria.seg("IDE");
				DataSet cuo       = ide.seg("CUO"); cuo.add("COD");
				DataSet reg       = ide.seg("REG"); reg.add("SER"); reg.add("NBR");
				DataSet dec       = criteria.seg("DEC");
				DataSet ref       = dec.seg("REF"); ref.add("YER");


				criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(doc.ds("TEM").de("SER").getContent());
				criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(doc.ds("TEM").de("RNB").getContent());
				criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("TEM").de("COD").getContent());
				criteria.ds("DEC").ds("REF").de("YER").tryToSetContent(doc.ds("TEM").de("DAT").getContent());

				// Flow 1 filters by consignee and flow 0 by exporter; in both, a previous owner in
				// LNK/PRV/OWN takes precedence over the declaration's own company code. Other flow
				// values add no company filter.
				int sadFlow = sadUtil.getSADFlow(doc);
				if(sadFlow == 1)
				{
					if(!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals(""))
					{
						criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
					}
					else
					{
						criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("CMP").ds("CON").de("COD").getContent());
					}
				}
				else if(sadFlow == 0)
				{
					if(!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals(""))
					{
						criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
					}
					else
					{
						criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("CMP").ds("EXP").de("COD").getContent());
					}
				}
				// invoke the event
				final TransactionEvent te = doc.applyMiddleEvent(2049,criteria);
				// Import data
				DataSet dest = te.getResult();

				// A null result and a result without a normal segment both produce the same "does
				// not exist" message.
				if(dest == null) {KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration does not exist"));return;}
				DataSet item = dest.ds("normal");
				if(item == null) {KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration does not exist"));return;}

				//show details
				boolean found = false;
				boolean unitesup = false;
				// nbArt counts the previous items equal to the template on all five fields. found
				// stays false if none match, and unitesup becomes true if any match has a
				// supplementary unit code.
				KNumberedSubDataSet itm = (KNumberedSubDataSet)dest.ds("normal").ds("ITM");
				int nbArt = 0;
				for(int i=0;i<itm.countDocuments();i++){
					KNumberedSubDocument sub_itm = itm.at(i+1);
					String _nb1 = sub_itm.ds("TAR").ds("HSC").de("NB1").getString("");
					String _nb2 = sub_itm.ds("TAR").ds("HSC").de("NB2").getString("");
					String _nb5 = sub_itm.ds("TAR").ds("HSC").de("NB5").getString("");
					String _cty = sub_itm.ds("GDS").ds("ORG").de("CTY").getString("");
					String _art = sub_itm.ds("keys").de("RNK").getString("");
					String nb1_ = doc.ds("TEM").de("NB1").getString("");
					String nb2_ = doc.ds("TEM").de("NB2").getString("");
					String nb5_ = doc.ds("TEM").de("NB5").getString("");
					String cty_ = doc.ds("TEM").de("CTY").getString("");
					String art_ = doc.ds("TEM").de("ART").getString("");
					if(_nb1.equals(nb1_) && _nb2.equals(nb2_) && _nb5.equals(nb5_)&& _cty.equals(cty_) && _art.equals(art_)){
						found = true;
						nbArt ++;
						KNumberedSubDataSet sds_usp_itm = (KNumberedSubDataSet)sub_itm.ds("TAR").ds("SUP");
						// Only the first SUP entry is examined; a missing COD element means the HS
						// code has no supplementary unit, which leaves unitesup unchanged.
						if(sds_usp_itm.at(1).ds("normal").de("COD")!=null){//In case HS code does not have US
							if(!sds_usp_itm.at(1).ds("normal").de("COD").getString("").equals(""))
								unitesup = true;
						}
					}
				}
				if(!found){KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This item does not exist"));return;}
				// When a supplementary unit applies and QTY is empty, the field is enabled so the
				// user can fill it and the run stops; in every other case QTY is disabled.
				if(unitesup){
					if("".equals(sup))
					{KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Write-off should be done by U.S."));
					doc.ds("TEM").de("QTY").setEnabled(true);
					return;}
					else
						doc.ds("TEM").de("QTY").setEnabled(false);
				}else
					doc.ds("TEM").de("QTY").setEnabled(false);
				//if there is more than one article of the same goods, the doc
				//writer must enter the ITEM NB.
				if(nbArt > 1 && "".equals(art))
					{KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Item nb. mandatory"));return;}
				// Warehouse of the previous declaration, compared below with the previous or
				// destination warehouse.
				String whsCode = dest.ds("normal").ds("WHS").de("COD").getString("");
				String decl_itm_nb = doc.ds("TEM").de("ARC").getString("");
				if(decl_itm_nb.equals(""))
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input the current declaration item number"));
					return;
				}
				else
				{
					// ARC is a 1-based index into the current declaration's ITM; text that is not
					// an integer makes new Integer throw NumberFormatException.
					int decl_itm_nb_ = new Integer(decl_itm_nb).intValue();
					KNumberedSubDocument itm_decl = itm_sds_.at(decl_itm_nb_);
					// proc must have at least four characters, because substring(2,4) later takes
					// its third and fourth characters, e.g. "ABCD" gives "CD".
					String proc = itm_decl.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

					if(whsTransfert)
					{
						// The previous warehouse is read from item 1 only, whichever item ARC
						// designates.
						String prv_whs =  itm_sds_.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS").getString("");
						String previousOwner = doc.ds("LNK").ds("PRV").de("OWN").getString("").trim();
						// An empty previous warehouse is tolerated only when a previous owner is
						// given, and it must then still equal whsCode.
						if(prv_whs == null || "".equals(prv_whs))
						{
							if(previousOwner.equals(""))
							{
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse is mandatory during warehouse transfer"));
								return;
							}
						}
						if(!prv_whs.equals(whsCode))
						{
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration"));
							return;
						}
						// The same previous and destination warehouse is allowed only when
						// ownership changes, i.e. a previous owner is set.
						if(prv_whs.equals(doc.ds("WHS").de("COD").getString("")) && previousOwner.equals(""))
						{
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse and destination warehouse must be different"));
							return;
						}
						String currentOwner = "";
						if(sadFlow == 1)
						{
							currentOwner = doc.ds("CMP").ds("CON").de("COD").getString("").trim();
						}
						else
						{
							currentOwner = doc.ds("CMP").ds("EXP").de("COD").getString("").trim();
						}
						// An ownership transfer requires a different consignee or exporter; this
						// is the only path that also consumes the event.
						if(!previousOwner.equals("") && currentOwner.equals(previousOwner))
						{
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous Consignee and destination Consignee must be different"));
							e.consume();
							return;
						}
					}
					else
					{
						// Outside warehouse transfers, a UN_CPP_TAB row valid at date WDE, whose
						// CPP_COD is the two extracted procedure characters and whose ACT_COD is
						// "07", forces the previous warehouse to match this declaration's.
						ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
						Date wde = (Date)doc.ds("PTY").de("WDE").getContent();
						boolean prvActEquals07 = verifier.contains("UN_CPP_TAB",wde,new String[] {"CPP_COD","ACT_COD"}, new Object[] {proc.substring(2,4),"07"});
						if (prvActEquals07 && !"".equals(whsCode) && !whsCode.equals(doc.ds("WHS").de("COD").getString("")))
						{
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration"));
							return;
						}
					}
				}

				//Checking delay
				Date delay = (Date)dest.ds("normal").ds("WHS").de("TIM").getContent();
				// The expiry date is checked against a server date built from the document and
				// event, not against the local clock.
				if(delay!=null)
				{
				    ServerDate s_date = new ServerDate();
				    s_date.initServerDate(doc,e);
				    if(delay.before(s_date))
				    {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Delay expired, please use the delay extension document"));
						return;
				    }
				}
				//refresh table
				ajouterdstableau(art_dec,prvDocWO_sds);

				//Date delay
				Date delay1 = (Date)dest.ds("normal").ds("WHS").de("TIM").getContent();
				if(delay1!=null){
					// A second expiry check against the local calendar with time fields cleared;
					// it runs after the line has been appended, so returning here does not remove
					// that line.
					Calendar cal = Calendar.getInstance();
					cal.clear(Calendar.MINUTE);
            		cal.clear(Calendar.HOUR);
            		cal.clear(Calendar.HOUR_OF_DAY);
					cal.clear(Calendar.SECOND);
					cal.clear(Calendar.MILLISECOND);
					if(delay1.before(cal.getTime())) {KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Delay expired, please use the delay extension document"));return;}
				}
			}
			else
			{
				// The message depends on ARC: an empty item number is reported first, before the
				// weight and package fields.
				String msg = "";
				if("".equals(doc.ds("TEM").de("ARC").getString("")))
					msg = lng("Please input the item number of the current declaration");
				else
					msg = lng("Please enter the weight/S.U. and the nb of packages for write-off purposes");
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
				return;
			}
		}
		else
		{
			// Reached when SER, RNB, COD or DAT is empty.
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration does not exist"));
			return;
		}
	}
	//***********************************************************************************************
	public boolean checkInList(String ser, String rnb, String cod, String dat, String cty, String nb1, String nb2, String nb5, String art,KNumberedSubDataSet int_, String artC)
	{
		// Returns true at the first conflict after showing its message; both rules are applied to
		// each existing entry in rank order.
		boolean found = false;
		for(int i=0;i<int_.countDocuments();i++)
		{
			KNumberedSubDocument sub_itm = int_.at(i+1);
			String comp_nb1 = sub_itm.ds("TAR").ds("HSC").de("NB1").getString("");
			String comp_nb2 = sub_itm.ds("TAR").ds("HSC").de("NB2").getString("");
			String comp_nb5 = sub_itm.ds("TAR").ds("HSC").de("NB5").getString("");
			String comp_cty = sub_itm.ds("GDS").ds("ORG").de("CTY").getString("");
			String comp_cod = sub_itm.ds("IDE").ds("CUO").de("COD").getString("");
			String comp_ser = sub_itm.ds("IDE").ds("REG").de("SER").getString("");
			String comp_rnb = sub_itm.ds("IDE").ds("REG").de("NBR").getString("");
			String comp_dat = sub_itm.ds("IDE").ds("REG").de("DAT").getString("");
			String comp_art = sub_itm.ds("TAR").ds("HSC").de("ART").getString("");

			// A full duplicate needs the identification, origin, HS code parts and rank to match;
			// DAT is compared as text against the stored integer's string form.
			if(ser.equals(comp_ser) && rnb.equals(comp_rnb) && cod.equals(comp_cod)&& dat.equals(comp_dat) && cty.equals(comp_cty) && nb1.equals(comp_nb1) && nb2.equals(comp_nb2) && nb5.equals(comp_nb5) && art.equals(comp_art)	)
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Item already in the list"));
				found = true;
				return found;
			}
			// Outside ATT, each current declaration item number may appear only once in the list,
			// e.g. ARC 3 already present blocks a second line for item 3.
			if((sub_itm.de("ARC").getString("")).equals(artC) && !procATT)
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Item "+sub_itm.de("ARC").getString("")+" of current declaration already writes-off another previous document"));
				found = true;
				return found;
			}
		}
		return found;
	}
	//***********************************************************************************************
	public void ajouterdstableau(String art_dec, KNumberedSubDataSet prvDocWO_sds)
	{
		// The next free rank is count plus one, e.g. three entries give rank 4, and at(rnk_new)
		// provides the entry that receives the copy.
		int rnk_new = prvDocWO_sds.countDocuments() + 1;
		// creation d'un nouveau sub document
		KNumberedSubDocument sub_int = prvDocWO_sds.at(rnk_new);
		DataSet sub_doc = sub_int.ds("normal");

		//Update with new values
		sub_doc.ds("TAR").ds("HSC").de("NB1").tryToSetContent(doc.ds("TEM").de("NB1").getContentString());
		sub_doc.ds("TAR").ds("HSC").de("NB2").tryToSetContent(doc.ds("TEM").de("NB2").getContentString());
		sub_doc.ds("TAR").ds("HSC").de("NB5").tryToSetContent(doc.ds("TEM").de("NB5").getContentString());

		String _ar = doc.ds("TEM").de("ART").getString("");
		// A non-empty ART is stored as an integer; otherwise art_dec is parsed, so it must then be
		// numeric text or new Integer throws.
		if(!"".equals(_ar))
			sub_doc.ds("TAR").ds("HSC").de("ART").tryToSetContent(new Integer(_ar));
		else
			// en fonction du cas soit on prend art_dec
			sub_doc.ds("TAR").ds("HSC").de("ART").tryToSetContent(new Integer(art_dec));
		sub_doc.ds("GDS").ds("ORG").de("CTY").tryToSetContent(doc.ds("TEM").de("CTY").getContentString());
		sub_doc.ds("VIT").ds("WGT").de("NET").tryToSetContent(doc.ds("TEM").de("NET").getContentDouble());
		sub_doc.ds("SUP").de("QTY").tryToSetContent(doc.ds("TEM").de("QTY").getContentDouble());
		sub_doc.ds("IDE").ds("REG").de("SER").tryToSetContent(doc.ds("TEM").de("SER").getContentString());
		// RNB, DAT, NBR and ARC are parsed with new Integer, so non-numeric template text throws
		// NumberFormatException midway through the copy.
		sub_doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(new Integer(doc.ds("TEM").de("RNB").getContentString()));
		sub_doc.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("TEM").de("COD").getContentString());
		sub_doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(new Integer(doc.ds("TEM").de("DAT").getContentString()));
		sub_doc.ds("PCK").de("NBR").tryToSetContent(new Integer(doc.ds("TEM").de("NBR").getContentString()));
		sub_doc.de("ARC").tryToSetContent(new Integer(doc.ds("TEM").de("ARC").getContentString()));
		// VLU and VLC default to 0.0 when empty.
		sub_doc.ds("VAL").de("PRC").tryToSetContent(doc.ds("TEM").de("VLU").getDouble(0.0));
		sub_doc.ds("VAL").de("CUR").tryToSetContent(doc.ds("TEM").de("VLC").getDouble(0.0));
		sub_doc.ds("VIP").ds("WGT").de("NET").tryToSetContent(doc.ds("TEM").de("NETR").getContentDouble());
		sub_doc.ds("SPP").de("QTY").tryToSetContent(doc.ds("TEM").de("QTYR").getContentDouble());
		sub_doc.ds("PCP").de("NBR").tryToSetContent(doc.ds("TEM").de("NBRR").getContentInteger());


		//Clearing template
		doc.ds("TEM").de("ARC").tryToSetContent(null);
		doc.ds("TEM").de("ART").tryToSetContent(null);
	}

//	****************************************************************************************************
//	* Custom method for internationalization
//	* @param property the key name of property to load
//	* @return the translation of given property
//	****************************************************************************************************
	public static String lng(String property)
	{
		// Looks the key up in the "un.asybrk" message resource and returns the localized text.
		return IntlObj.createMessage("un.asybrk",property);
	}

}
