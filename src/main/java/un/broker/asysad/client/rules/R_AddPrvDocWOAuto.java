/*
 * Automatically reloads the INT list of previous documents for a D_asysad document, but only when
 * the writing-off configuration enables automatic listing. apply first scans the ITM items for one
 * that qualifies by its procedures or its program reference. It then calls listOfIntrant, which
 * runs a middle transaction and returns the loaded input lines, or null after it has already shown
 * a message. On a non-null result, apply deletes all INT rows and rebuilds them one by one through
 * ajouterdstableau. listOfIntrant also refills INT_REQ and writes a program reference onto ITM
 * items as side effects.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.sharedUtils.WritingOffConfig;

public class R_AddPrvDocWOAuto extends Rule
{
	D_asysad doc;

	public R_AddPrvDocWOAuto(D_asysad doc, VD_asysad vd)
	{
		this.doc = doc;
	}

	public void apply(KernelEvent e)
	{
		WritingOffConfig config = WritingOffConfig.getInstance();

		if ( !config.isListAttAuto() )
			return;

		boolean isAutoListATT = false;
		KNumberedSubDataSet itm_sds_ = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itm_= null;
		// The loop stops at the first qualifying item, and ranks are 1-based, so index 0 reads
		// rank 1.
		for (int i=0; i < itm_sds_.countDocuments() && !isAutoListATT; i++)
		{
			itm_ = itm_sds_.at(i+1);
			// .ext du PRC de la procedure de sortie de l'intrant
			String prcExt = itm_.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

			// Procedure PRV
			String prcPrv = WritingOffConfig.getPreviousProcedure(prcExt);

			// Si la procedure précédente est valide
			if (WritingOffConfig.isValidProc(prcPrv))
			{
				// Si elle correspond à une procedure de sortie
				if ( config.isInListATTOut(prcPrv)
				  && !config.isInListProcOutPrvDoc(prcExt) )
				{
					// The item qualifies only if the previous procedure is in the ATT-out list and
					// the exit procedure is not in the previous-document exit list. It must then
					// also either have its previous procedure in the WofUnt list or a RSV program
					// whose type is a product data sheet.
					String prgCode = itm_.ds("normal").ds("TXT").de("RSV").getString("");
					// Si elle correspond à une procedure de proprité
					isAutoListATT = config.isInListProcWofUnt(prcPrv) == true
								|| WritingOffConfig.isPrgTypeProductDataSheet(doc, prgCode);
				}
			}
		}
		
		if ( !isAutoListATT )
			return;


		ArrayList<HashMap<String, Object>> retList = listOfIntrant(e, doc);

		// A failed load leaves the existing INT rows untouched.
		if (retList == null) return;

		// J'enleve tout les champs INT existant
		KNumberedSubDataSet prvDocWO_sds_ = (KNumberedSubDataSet) doc.ds("INT");
		int nbrPrvDocs = prvDocWO_sds_.countDocuments();
		// Deleting from the last rank down means every rank passed to deleteDocument still exists
		// when it is reached; with 3 rows the order is 3, 2, 1.
		for (int i = nbrPrvDocs ; i > 0; i--)
		{
			prvDocWO_sds_.deleteDocument(i);
		}
		System.out.println(" list of intrant size = " + Integer.toString(retList.size()));
		for (int indice = 0; indice < retList.size(); indice++)
		{
			HashMap<String, Object> intLine = retList.get(indice);

			KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");

			// Each line is appended after the rows already rebuilt, so the INT order follows the
			// order of retList.
			ajouterdstableau(prvDocWO_sds, intLine);

		}
		// The confirmation dialog appears only during DOCUMENT_VERIFY and only when at least one
		// line was loaded.
		if (e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID() && retList.size()>0)
		{
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Previous documents automatically loaded. Please check Intrants List"));
		}
	}

	/**
	 * Compares nine identifying fields against every row of int_, treating absent values as empty
	 * strings. At the first full match it shows a message and returns true; otherwise, including
	 * when int_ is empty, it returns false.
	 */
	public boolean checkInList(String ser, String rnb, String cod, String yer, String cty,
			String nb1, String nb2, String nb5, String art, KNumberedSubDataSet
			int_,	String artC)
	{
		boolean found = false;
		for (int i =0; i < int_.countDocuments(); i++)
		{
			KNumberedSubDocument sub_itm = int_.at(i+1);

			String comp_nb1 = sub_itm.ds("TAR").ds("HSC").de("NB1").getString("");
			String comp_nb2 = sub_itm.ds("TAR").ds("HSC").de("NB2").getString("");
			String comp_nb5 = sub_itm.ds("TAR").ds("HSC").de("NB5").getString("");
			String comp_cty = sub_itm.ds("GDS").ds("ORG").de("CTY").getString("");
			String comp_cod = sub_itm.ds("IDE").ds("CUO").de("COD").getString("");
			String comp_ser = sub_itm.ds("IDE").ds("REG").de("SER").getString("");
			String comp_rnb = sub_itm.ds("IDE").ds("REG").de("NBR").getString("");
			String comp_yer = sub_itm.ds("DEC").ds("REF").de("YER").getString("");
			String comp_art =sub_itm.ds("TAR").ds("HSC").de("ART").getString("");

			if (ser.equals(comp_ser) && rnb.equals(comp_rnb) && cod.equals(comp_cod) &&
					yer.equals(comp_yer) && cty.equals(comp_cty) &&
					nb1.equals(comp_nb1) && nb2.equals(comp_nb2) && nb5.equals(comp_nb5) &&
					art.equals(comp_art))
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Item already in the list") );
				found = true;
				return found ;
			}
		}
		return found ;
	}

	public void ajouterdstableau(KNumberedSubDataSet prvDocWO_sds, HashMap<String, Object> intLine)
	{
		// Addresses the rank just after the last existing row, so each call fills a new row at the
		// end.
		int rnk_new = prvDocWO_sds.countDocuments() + 1 ;
		KNumberedSubDocument sub_int = prvDocWO_sds.at(rnk_new);
		DataSet sub_doc = sub_int.ds("normal");

		sub_doc.ds("TAR").ds("HSC").de("NB1").tryToSetContent( (String)intLine.get("TAR.HSC.NB1"));
		sub_doc.ds("TAR").ds("HSC").de("NB2").tryToSetContent( (String)intLine.get("TAR.HSC.NB2"));
		sub_doc.ds("TAR").ds("HSC").de("NB5").tryToSetContent( (String)intLine.get("TAR.HSC.NB5"));
		// The casts must match the types the server put under each dotted key, or a
		// ClassCastException is thrown.
		sub_doc.ds("TAR").ds("HSC").de("ART").tryToSetContent( (Integer)intLine.get("TAR.HSC.ART"));

		sub_doc.ds("GDS").ds("ORG").de("CTY").tryToSetContent((String) intLine.get("GDS.ORG.CTY"));

		sub_doc.ds("VIT").ds("WGT").de("NET").tryToSetContent((BigDecimal) intLine.get("VIT.WGT.NET"));

		sub_doc.ds("SUP").de("QTY").tryToSetContent((BigDecimal) intLine.get("SUP.QTY"));

		sub_doc.ds("IDE").ds("REG").de("SER").tryToSetContent((String) intLine.get("IDE.REG.SER"));
		// IDE.REG.NBR arrives as a String and is converted here, so a non-numeric value throws
		// NumberFormatException.
		sub_doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(new Integer((String) intLine.get("IDE.REG.NBR")));
		sub_doc.ds("IDE").ds("CUO").de("COD").tryToSetContent((String) intLine.get("IDE.CUO.COD"));
		sub_doc.ds("IDE").ds("REG").de("DAT").tryToSetContent((Integer) intLine.get("IDE.REG.DAT"));

		sub_doc.ds("PCK").de("NBR").tryToSetContent((Integer) intLine.get("PCK.NBR"));
		sub_doc.de("ARC").tryToSetContent((Integer) intLine.get("ARC"));

		sub_doc.ds("VIP").ds("WGT").de("NET").tryToSetContent((BigDecimal) intLine.get("VIP.WGT.NET"));
		sub_doc.ds("SPP").de("QTY").tryToSetContent((BigDecimal)intLine.get("SPP.QTY"));
		sub_doc.ds("PCP").de("NBR").tryToSetContent((Integer) intLine.get("PCP.NBR"));
		sub_doc.ds("SUP").de("WST").tryToSetContent((BigDecimal)intLine.get("SUP.WST"));
		sub_doc.ds("SUP").de("QTYN").tryToSetContent((BigDecimal)intLine.get("SUP.QTYN"));
		sub_doc.ds("PRD").de("QTY").tryToSetContent((BigDecimal)intLine.get("PRD.QTY"));
		// The TEM ARC and ART fields on the main document are cleared after every appended row.
		this.doc.ds("TEM").de("ARC").tryToSetContent(null);
		this.doc.ds("TEM").de("ART").tryToSetContent(null);
	}

	public ArrayList<HashMap<String, Object>> listOfIntrant(KernelEvent e, D_asysad doc)
	{
		TransactionEvent te = doc.applyMiddleEvent(7095, doc);
		// A null result means the transaction failed; the user is told and null is returned,
		// leaving INT as it was.
		DataSet dest= te.getResult();
		if (dest == null)
		{
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Cannot load Previous document for this product(s)") );

			return null;
		}
		// When RES is missing or empty, the server's ERR text is shown if it has one, and a
		// generic "none found" message otherwise.
		if (dest.de("RES") == null || dest.de("RES").getContent()==null)
		{
			if (dest.de("ERR").getString("").equals(""))
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("No previous documents found for this product(s)") );
			}
			else
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						dest.de("ERR").getString(""));
			}

			return null;
		}
		else
		{
			
			// INT_REQ is emptied by deleting rank 1 once for each row it held before.
			KNumberedSubDataSet reqIntQty_sds = (KNumberedSubDataSet) doc.ds("INT_REQ");
			int nbrIntReqQty = reqIntQty_sds.countDocuments();
			for (int i = 0; i < nbrIntReqQty; i++)
				reqIntQty_sds.deleteDocument(1);
			// Each QTY entry is a pair of product code and required BigDecimal quantity, copied
			// into an INT_REQ row and added to the message. Every entry adds a "\n", so any
			// non-empty QTY list produces the dialog and returns null. For example, one entry
			// ("A", 5) gives "\nA : 5".
			if (dest.de("QTY").getContent()!=null)
			{
				ArrayList<Object[]> arrIntr = (ArrayList<Object[]>) dest.de("QTY").getContent();
				String sQtyList = "";
				for (int indice = 0; indice < arrIntr.size(); indice++)
				{
					Object[] intLine= arrIntr.get(indice);
					DataSet dsReqIntQty = reqIntQty_sds.at( indice + 1);
					dsReqIntQty.de("ECC").tryToSetContent( String.valueOf(intLine[0]));
					dsReqIntQty.de("QTY").tryToSetContent( (BigDecimal)intLine[1] );
					sQtyList = sQtyList + "\n" + intLine[0] + " : " + intLine[1];
				}
				if( sQtyList.length() != 0 )
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Insufficient quantity for the following products, required quantities for each product is") + " " + sQtyList );
					return null;
				}
			}
			KNumberedSubDataSet sds_itm = (KNumberedSubDataSet)doc.ds("ITM");
			// Each PRG entry pairs a 1-based ITM rank with a reference, and that reference is
			// written to the item's WRI.PRG.
			if (dest.de("PRG").getContent()!=null)
			{
				ArrayList<Object[]> arrPrg= (ArrayList<Object[]>) dest.de("PRG").getContent();
				for (int indice = 0; indice < arrPrg.size(); indice++)
				{
					Object[] prgLine= arrPrg.get(indice);
					Integer itmNbr = (Integer) prgLine[0]; 
					String prgRef  = (String) prgLine[1];
					KNumberedSubDocument itm__ = sds_itm.at(itmNbr);
					itm__.ds("normal").ds("WRI").de("PRG").tryToSetContent(prgRef);
				}
			}
			ArrayList<HashMap<String, Object>> listIntrants;
			// The RES content is a list of maps keyed by the dotted paths that ajouterdstableau
			// reads.
			listIntrants= (ArrayList<HashMap<String, Object>>) dest.de("RES").getContent();
			return listIntrants;
		}
	}
	

	/**
	 * Builds a localized message for the given property from the "un.asybrk" bundle.
	 */
	public static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
