/*
 * Builds a valuation-note page with an optional general segment and a fixed number of item blocks,
 * each block showing foreign-currency amounts, exchange rates and national-currency amounts for
 * invoice, freight, insurance, other costs and deductions. The constructor or loadDesktop calls
 * init, which sizes every per-item field array to the slot count and fills it with pooled fields.
 * initVisualControls then lays the fields out, and initFacets binds them to the document's data
 * elements. initRules and pageFocused disable the derived fields. The subDocuments list holds the
 * items shown on the page, kept sorted as items connect, and saveDesktop and loadDesktop persist
 * it.
 */
package un.broker.asysad.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Page component for the valuation note. When pageNumber is 1 the general segment sits at the top
 * and the item blocks are pushed down by 525 pixels each.
 */
public class VP_ValItm extends AWVisualTemplate {
	private static final long serialVersionUID = 1L;

	/**
	 * Looks up a translated message for the given key in the "un.asybrk" message bundle. Every
	 * visible label and tooltip on the page goes through this helper.
	 */
	private static String lng(String msg) {
		return IntlObj.createMessage("un.asybrk", msg);
	}

	/**
	 * General-segment fields, one instance each, taken from the shared field pool when the page
	 * object is created. They are laid out and bound only when pageNumber is 1.
	 */
	private transient ElfField Fcx_Vgs_Wrk = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Inv_Amt_Fcx = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Efr_Amt_Fcx = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ifr_Amt_Fcx = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ins_Amt_Fcx = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Otc_Amt_Fcx = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ded_Amt_Fcx = elfFieldPool.getElfField();
	/**
	 * Currency-code fields for the six general cost groups, bound to lookups on the UN_CUR_TAB
	 * model.
	 */
	private transient ElfField Fcx_Vgs_Inv_Cur_Cod = elfFieldPool.getElfField();
	private transient ElfField Fcx_Vgs_Efr_Cur_Cod = elfFieldPool.getElfField();
	private transient ElfField Fcx_Vgs_Ifr_Cur_Cod = elfFieldPool.getElfField();
	private transient ElfField Fcx_Vgs_Ins_Cur_Cod = elfFieldPool.getElfField();
	private transient ElfField Fcx_Vgs_Otc_Cur_Cod = elfFieldPool.getElfField();
	private transient ElfField Fcx_Vgs_Ded_Cur_Cod = elfFieldPool.getElfField();
	/**
	 * Exchange-rate fields for the six general cost groups. initRules and pageFocused disable
	 * them.
	 */
	private transient ElfField Fld_Vgs_Inv_Cur_Rat = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Efr_Cur_Rat = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ifr_Cur_Rat = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ins_Cur_Rat = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Otc_Cur_Rat = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ded_Cur_Rat = elfFieldPool.getElfField();
	/**
	 * National-unit amount fields for the six general cost groups. They are disabled, so they only
	 * show values and are never typed into.
	 */
	private transient ElfField Fld_Vgs_Inv_Amt_Nmu = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Efr_Amt_Nmu = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ifr_Amt_Nmu = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ins_Amt_Nmu = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Otc_Amt_Nmu = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Ded_Amt_Nmu = elfFieldPool.getElfField();
	/**
	 * Total costs, CIF total, gross mass and delivery-terms fields of the general segment.
	 */
	private transient ElfField Fld_Vgs_Cst = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Cif = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Wgt_Grs = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Tod_Cod = elfFieldPool.getElfField();
	private transient ElfField Fld_Vgs_Tod_Plc = elfFieldPool.getElfField();

	/**
	 * Label-style field that shows the national currency code in the general segment header. It is
	 * disabled right after binding.
	 */
	private transient ElfField Fld_Nat_Cur_CodG = elfFieldPool.getElfField();

	/**
	 * Per-item field arrays, one slot per item block on the page. init sizes each array to 1 on a
	 * one-item page and to DS_Itm.getNbrOfItemsInPage() otherwise, and initFields fills every
	 * slot. Index i in every array refers to the same item block.
	 */
	private transient ElfField Fld_Vit_Itm_nbr[];
	private transient ElfField Fld_Vit_Inv_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Inv_Cur_Cod[];
	private transient ElfField Fld_Vit_Inv_Cur_Rat[];
	private transient ElfField Fld_Vit_Inv_Amt_Nmu[];
	private transient ElfField Fld_Vit_Efr_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Efr_Cur_Cod[];
	private transient ElfField Fld_Vit_Efr_Cur_Rat[];
	private transient ElfField Fld_Vit_Efr_Amt_Nmu[];
	private transient ElfField Fld_Vit_Ifr_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Ifr_Cur_Cod[];
	private transient ElfField Fld_Vit_Ifr_Cur_Rat[];
	private transient ElfField Fld_Vit_Ifr_Amt_Nmu[];
	private transient ElfField Fld_Vit_Ins_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Ins_Cur_Cod[];
	private transient ElfField Fld_Vit_Ins_Cur_Rat[];
	private transient ElfField Fld_Vit_Ins_Amt_Nmu[];
	private transient ElfField Fld_Vit_Otc_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Otc_Cur_Cod[];
	private transient ElfField Fld_Vit_Otc_Cur_Rat[];
	private transient ElfField Fld_Vit_Otc_Amt_Nmu[];
	private transient ElfField Fld_Vit_Ded_Amt_Fcx[];
	private transient ElfField Fcx_Vit_Ded_Cur_Cod[];
	private transient ElfField Fld_Vit_Ded_Cur_Rat[];
	private transient ElfField Fld_Vit_Ded_Amt_Nmu[];
	private transient ElfField Fld_Vit_Cst[];
	private transient ElfField Fld_Vit_Tod_Cod[];
	private transient ElfField Fld_Vit_Tod_Plc[];
	private transient ElfField Fld_Vit_Cif[];
	private transient ElfField Fld_Vit_Stv[];
	/**
	 * Fields for the two supplementary units. Slot i is bound to entries 2 and 3 of the item's SUP
	 * dataset.
	 */
	private transient ElfField Fcx_Vit_Su1_Cod[];
	private transient ElfField Fcx_Vit_Su1_Nam[];
	private transient ElfField Fld_Vit_Su1_Qty[];
	private transient ElfField Fcx_Vit_Su2_Cod[];
	private transient ElfField Fcx_Vit_Su2_Nam[];
	private transient ElfField Fld_Vit_Su2_Qty[];
	/**
	 * Market-value rate, currency, basis description, basis amount and resulting amount for each
	 * item.
	 */
	private transient ElfField Fld_Vit_Mkt_Rat[];
	private transient ElfField Fld_Vit_Mkt_Cur_Cod[];
	private transient ElfField Fld_Vit_Mkt_Bas_Dsc[];
	private transient ElfField Fld_Vit_Mkt_Bas_Amt[];
	private transient ElfField Fld_Vit_Mkt_Amt_Nmu[];
	/**
	 * Per-item VIN amount field. initRules hides it together with its label through
	 * setVisibleBlackBook(false).
	 */
	private transient ElfField Fld_Srp_Vin[];
	/**
	 * Labels for the VIN field. Their text is set here instead of passing a plain string to add,
	 * so setVisibleBlackBook can hide them alongside the field.
	 */
	private transient JLabel Lab_vin[];
	/**
	 * Per-item national currency code labels, disabled after binding like the general one.
	 */
	private transient ElfField Fld_Nat_Cur_Cod[];

	/**
	 * Array of three strings. initFields writes an empty interned string into one entry per slot.
	 */
	private String value[];
	/**
	 * true if this is the page for ONE item page
	 */
	private boolean isOneItemPage = false;
	/** stores the page number*/
	private int pageNumber;
	/** helper variable for the desktop. stores the row order of items */
	private transient List <Integer> subDocumentsIndex = null;
	/** stores here a reference to the dataset for the current page of items */
	private transient List <KNumberedSubDocument> subDocuments = null;
	/** used to compare the order of the items */
	private transient ItemComparator itemComparator = null;
	
	/**
	 * Set by init from the ".AW.DecStd.3ItemsPerPage" configuration property. It decides whether
	 * the first item slot is bound to subDocuments.get(0) or to the page's attached dataset.
	 */
	private boolean is3ItemsPage = false;
        /**
         * No-argument constructor with a fixed 900 by 600 size. It does not call init, so the
         * field arrays and subDocuments stay null until loadDesktop restores them and calls init.
         */
        public VP_ValItm() {
            super("asybrk.SAD", 900, 600);
        }
	/** @param oneItemPage if there should be displayed ONLY one item, no matter how many items the VIN have
	 *  @param page the page number*/
	public VP_ValItm(boolean oneItemPage , int page) {
		// Height is 550 only for a one-item page numbered above 1; every other page gets 1000. For
		// example, (true, 2) gives 550, while (true, 1) and (false, 2) give 1000.
		super("asybrk.SAD", 890,(oneItemPage)?
				(page>1)?550 : 1000 : 1000);
		// The flag and page number must be assigned before init, because init and initFields size
		// their arrays from isOneItemPage.
		this.isOneItemPage = oneItemPage;
		pageNumber = page;
		// Starts with an empty item list. connectNewDocument fills it as the framework attaches
		// item sub-documents.
		subDocuments = new ArrayList <KNumberedSubDocument> ();
		// Builds the field arrays and the comparator now, so connectNewDocument can sort with
		// itemComparator.
		init();
	}
	
	/** 
	 * Adds the new sub document and keeps the sub documents sorted. */
	public void connectNewDocument(DocumentInterface doc) {
		// The cast assumes every connected document is a KNumberedSubDocument. A document of
		// another type throws ClassCastException before anything is added.
		subDocuments.add((KNumberedSubDocument)doc);
		// The list is re-sorted on every addition, so index i in subDocuments always matches field
		// slot i in item order, whatever order the documents arrive in.
		Collections.sort(subDocuments , itemComparator);
		// The superclass is told about the document only after the local list is updated and
		// sorted.
		super.connectNewDocument(doc);
	}

	/**
	 * Adds nothing to the superclass behaviour.
	 */
	public void destroy() {
		super.destroy();
	}
	/**
	 * Disconnects the sub document from the page. 
	 */
	public synchronized void disconnectSubDocument(DocumentInterface doc) {
		// The superclass disconnects first, then the document is dropped from the local list. The
		// method is synchronized on the page.
		super.disconnectSubDocument(doc);
		// Removing by equality leaves the rest of the list in sorted order, so no re-sort is
		// needed.
		subDocuments.remove(doc);
		
	}
	/**
	 * For the dynamic desktop. 
	 */
	private void updateSubDoc(D_asysad sad) {
		// Rebuilds the item list after a desktop load from the saved item ranks, with the initial
		// capacity set to the per-page item count.
		subDocuments = new ArrayList <KNumberedSubDocument> (DS_Itm.getNbrOfItemsInPage());
	        KNumberedSubDataSet items = (KNumberedSubDataSet)sad.ds("ITM");		
		DS_Itm itm = null;
		// Each saved rank is used as the key into the document's ITM dataset. The order of
		// subDocumentsIndex, which saveDesktop wrote from the sorted list, becomes the new list
		// order.
		for(int i=0 ; i <subDocumentsIndex.size(); i++) {
			// The cast assumes every entry of the ITM dataset is a DS_Itm.
			itm = (DS_Itm) items.getDocument(subDocumentsIndex.get(i)); 
			subDocuments.add(itm);
		}
		// Clearing the index makes initFacets skip this rebuild on later calls until another load
		// sets it again.
		subDocumentsIndex = null;
	}
	/**
	 * Facets les elements globaux de la page. 
	 */
	public void initFacetsG() {
        // Binds the general-segment fields to the document's VGS dataset and related data.
        // initFacets calls it only when pageNumber is 1.
        D_asysad sad = (D_asysad)getDocument();
        VD_asysad vd = (VD_asysad)getVisualDocument();
        // A language stored on the visual document by languageChanged takes priority over the
        // component locale.
        String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
        // getLngIndexes returns a pair: element 0 is an Integer, and element 1 is the String
        // suffix used to pick the language column in the lookup specifications below.
        Object indexes[] = sadUtil.getLngIndexes(sad, lng);
        int lang_index = ((Integer) indexes[0]).intValue();
        String index_ = (String) indexes[1];
        
        // VGS holds the general valuation data. Each cost group below is a child dataset with AMT
        // and CUR subsets.
        DataSet vgs = ds("VGS");
        // national currency code (1-16)
        addFacetLabel(Fld_Nat_Cur_CodG, vgs.de("DCU"));
        // The national currency code is shown for display only.
        Fld_Nat_Cur_CodG.setEnabled(false);
        DataSet inv = vgs.ds ("INV");
        DataSet amt = inv.ds ("AMT");
        DataSet cur = inv.ds ("CUR");


		// Foreign-currency invoice amount. The "Positive" facet variant is used for every
		// foreign-amount field on the page.
		addFacetNumericPositive(Fld_Vgs_Inv_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		// The default currency lookup shows the code column plus one description column chosen by
		// the language suffix, so suffix "2" selects CUR_DSC2. Suffixes "4" and "5" replace it
		// with two and three description columns.
		String cur_lookup1 = "CUR_COD [UN3] * 35; CUR_DSC"+index_+" [X35] 220";
		// This lookup string is built once here and reused for all six currency-code fields of the
		// general segment.
		if("4".equals(index_)) {
		cur_lookup1= "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220";
		}
		if("5".equals(index_)) {
		cur_lookup1= "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220; CUR_DSC3 [X35] 220";
		}
		// Currency codes take their values from column 0 of the UN_CUR_TAB model, shown with the
		// lookup columns built above.
		addFacetHistorize(Fcx_Vgs_Inv_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		// Exchange rate for the invoice group. initRules disables it, so it is bound but not typed
		// into.
		addFacetNumeric(Fld_Vgs_Inv_Cur_Rat, cur.de("RAT"), "RAT");
		// Only the general invoice national amount uses the BigDecimal facet. The other five
		// national amounts use addFacetNumeric.
		addFacetBigDecimal(Fld_Vgs_Inv_Amt_Nmu, amt.de("NMU"), "NMU");
        // The same four-field pattern repeats for external freight, internal freight, insurance,
        // other costs and deductions, with amt and cur reassigned for each group.
        DataSet efr = vgs.ds ("EFR");
        amt = efr.ds ("AMT");
        cur = efr.ds ("CUR");

		addFacetNumericPositive(Fld_Vgs_Efr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vgs_Efr_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vgs_Efr_Cur_Rat, cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vgs_Efr_Amt_Nmu, amt.de("NMU"), "NMU");
        DataSet ifr = vgs.ds ("IFR");
        amt = ifr.ds ("AMT");
        cur = ifr.ds ("CUR");

		addFacetNumericPositive(Fld_Vgs_Ifr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vgs_Ifr_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vgs_Ifr_Cur_Rat, cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vgs_Ifr_Amt_Nmu, amt.de("NMU"), "NMU");
        DataSet ins = vgs.ds ("INS");
        amt = ins.ds ("AMT");
        cur = ins.ds ("CUR");

		addFacetNumericPositive(Fld_Vgs_Ins_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vgs_Ins_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vgs_Ins_Cur_Rat, cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vgs_Ins_Amt_Nmu, amt.de("NMU"), "NMU");
        DataSet otc = vgs.ds ("OTC");
        amt = otc.ds ("AMT");
        cur = otc.ds ("CUR");

		addFacetNumericPositive(Fld_Vgs_Otc_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vgs_Otc_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vgs_Otc_Cur_Rat, cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vgs_Otc_Amt_Nmu, amt.de("NMU"), "NMU");
        DataSet ded = vgs.ds ("DED");
        amt = ded.ds ("AMT");
        cur = ded.ds ("CUR");

		addFacetNumericPositive(Fld_Vgs_Ded_Amt_Fcx, amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vgs_Ded_Cur_Cod, cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vgs_Ded_Cur_Rat, cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vgs_Ded_Amt_Nmu, amt.de("NMU"), "NMU");
        // Gross mass comes from the WGT child of VGS, with format key "WGT".
        DataSet wgt = vgs.ds ("WGT");

        // Total costs uses the "NMU" format and is disabled in initRules.
        addFacetNumeric(Fld_Vgs_Wgt_Grs, wgt.de("GRS"), "WGT");
        addFacetNumeric(Fld_Vgs_Cst, vgs.de("CST"), "NMU");
        // Delivery terms are read from the document's TPT/TOD dataset, not from VGS. pageFocused
        // later copies these same values into each non-empty item.
        DataSet TPT_TOD=  sad.ds ("TPT").ds ("TOD");

		// The delivery-terms code is a lookup on the UN_TOD_TAB model, with its display column
		// chosen by the language suffix.
		addFacetHistorize(Fld_Vgs_Tod_Cod, TPT_TOD.de("COD"), 
				DHMMapManager.getModel(sad, "UN_TOD_TAB", 0), 
				"TOD_CODNAM" + index_);
		addFacetText(Fld_Vgs_Tod_Plc, TPT_TOD.de("PLC"), "X35");

        // CIF total uses the positive-only numeric facet and is disabled in initRules.
        addFacetNumericPositive(Fld_Vgs_Cif, vgs.de("CIF"), "NMU");
		// The working mode is a choice field whose options come from the document's vgs_wrk
		// member.
		addFacetChoice(Fcx_Vgs_Wrk, vgs.de("WRK"), 
				sad.vgs_wrk);
	}

	/**
	 * Facets tous les elements de la page.
	 */
	public void initFacets() {
        // Binds every visible item slot to its item dataset. On page 1 it first binds the general
        // segment.
        D_asysad sad = (D_asysad)getDocument();
        // restore the items of the page after a desktop load
        if(subDocumentsIndex != null) 
        	updateSubDoc(sad);
        // Only the first page carries the general segment, matching the layout done in
        // initVisualControls.
        if(pageNumber ==1)
        	initFacetsG();
        VD_asysad vd = (VD_asysad)getVisualDocument();
        String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
        Object indexes[] = sadUtil.getLngIndexes(sad, lng);
        int lang_index = ((Integer) indexes[0]).intValue();
        String index_ = (String) indexes[1];
        
        // The ITM dataset is fetched here, but each slot is bound through subDocuments or the
        // attached dataset.
        DataSet itms = sad.ds("ITM");

        // The slot count is capped by the number of connected items, so missing items leave
        // trailing slots unbound. For example, with 3 slots and 2 connected items, max becomes 2
        // and slot 2 stays empty.
        int max = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();
        if(max > subDocuments.size()) 
        	max = subDocuments.size();
        // item is reassigned for every slot before any field is bound to it.
        DataSet item = null;
        for(int i=0 ; i<max ; i++) {
        	// Slot 0 normally shows the page's attached dataset. With the three-items-per-page
        	// setting it takes the first sorted sub-document, like every other slot.
        	if(i == 0) {
        		if(is3ItemsPage)
        			item = (DataSet)subDocuments.get(i);
        		else
        			item = getAttachedDataSet();
        	}
        	else {
        	// Slots 1 and above always come from the sorted subDocuments list, so slot i shows the
        	// i-th item in comparator order.
        	item = (DataSet)subDocuments.get(i);
        	}
        	
           Data local_data = new Data();
        // The item number is bound to the item's RNK element and disabled in initRules.
        addFacetNumeric(Fld_Vit_Itm_nbr[i], item.de("RNK"), "Itm_Nbr");
        // VIT holds the item valuation. It has the same six cost-group structure as the general
        // VGS dataset.
        DataSet vit = item.ds("VIT");
        // national currency code (1-16)                  
        addFacetLabel(Fld_Nat_Cur_Cod[i], vit.de("DCU"));
		// The per-item national currency label is display-only, like the general one.
		Fld_Nat_Cur_Cod[i].setEnabled(false);
		
        DataSet inv = vit.ds ("INV");
        DataSet amt = inv.ds ("AMT");
        DataSet cur = inv.ds ("CUR");

		addFacetNumericPositive(Fld_Vit_Inv_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		// The item lookups follow the same suffix rule as the general segment. The two unit
		// lookups differ only in where the "*" marker sits: on the code column in uom_lookup1 and
		// on the description column in uom_lookup2.
		String cur_lookup1 = "CUR_COD [UN3] * 35; CUR_DSC"+index_+" [X35] 220";
		String uom_lookup1 = "UOM_COD [UN3] * 35; UOM_DSC"+index_+" [X35] 200";
		String uom_lookup2 = "UOM_COD [UN3] 35; UOM_DSC"+index_+" [X35] * 200";
		// Suffixes "4" and "5" switch all three lookups to list two or three description columns
		// explicitly.
		if("4".equals(index_)) {
		cur_lookup1= "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220";
		uom_lookup1= "UOM_COD [UN3] * 35; UOM_DSC [X35] 200; UOM_DSC2 [X35] 200";
		uom_lookup2= "UOM_COD [UN3] 35; UOM_DSC [X35] * 200; UOM_DSC2 [X35] 200";
		}
		if("5".equals(index_)) {
			cur_lookup1= "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220; CUR_DSC3 [X35] 220";
			uom_lookup1= "UOM_COD [UN3] * 35; UOM_DSC [X35] 200; UOM_DSC2 [X35] 200; UOM_DSC3 [X35] 200";
			uom_lookup2= "UOM_COD [UN3] 35; UOM_DSC [X35] * 200; UOM_DSC2 [X35] 200; UOM_DSC3 [X35] 200";
			}
		// Each item currency code uses the same UN_CUR_TAB model and lookup columns as the general
		// segment.
		addFacetHistorize(Fcx_Vit_Inv_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Inv_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Inv_Amt_Nmu[i], amt.de("NMU"), "NMU");
        DataSet efr = vit.ds ("EFR");
        amt = efr.ds ("AMT");
        cur = efr.ds ("CUR");

		addFacetNumericPositive(Fld_Vit_Efr_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vit_Efr_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Efr_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Efr_Amt_Nmu[i], amt.de("NMU"), "NMU");
        DataSet ifr = vit.ds ("IFR");
        amt = ifr.ds("AMT");
        cur = ifr.ds("CUR");

		addFacetNumericPositive(Fld_Vit_Ifr_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vit_Ifr_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Ifr_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Ifr_Amt_Nmu[i], amt.de("NMU"), "NMU");
        DataSet ins = vit.ds ("INS");
        amt = ins.ds ("AMT");
        cur = ins.ds ("CUR");

		addFacetNumericPositive(Fld_Vit_Ins_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vit_Ins_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Ins_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Ins_Amt_Nmu[i], amt.de("NMU"), "NMU");
        DataSet otc = vit.ds ("OTC");
        amt = otc.ds ("AMT");
        cur = otc.ds ("CUR");

		addFacetNumericPositive(Fld_Vit_Otc_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vit_Otc_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Otc_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Otc_Amt_Nmu[i], amt.de("NMU"), "NMU");
        DataSet ded = vit.ds ("DED");
        amt = ded.ds ("AMT");
        cur = ded.ds ("CUR");

		addFacetNumericPositive(Fld_Vit_Ded_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
		addFacetHistorize(Fcx_Vit_Ded_Cur_Cod[i], cur.de("COD"), 
				DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), cur_lookup1);
		addFacetNumeric(Fld_Vit_Ded_Cur_Rat[i], cur.de("RAT"), "RAT");
		addFacetNumeric(Fld_Vit_Ded_Amt_Nmu[i], amt.de("NMU"), "NMU");
		// Item cost total, VIN amount, CIF and statistical value are all disabled in initRules and
		// only display data.
		addFacetNumeric(Fld_Vit_Cst[i], vit.de("CST"), "NMU");
		// The VIN amount comes from the item's BLK dataset, element SRP.
		addFacetNumeric(Fld_Srp_Vin[i], item.ds("BLK").de("SRP"), "NMU");
        // Item delivery terms are plain text fields, not lookups. pageFocused overwrites them from
        // the header delivery terms.
        DataSet tpt = item.ds ("TPT");
		DataSet TPT_TOD=  tpt.ds ("TOD");

		addFacetText(Fld_Vit_Tod_Cod[i], TPT_TOD.de("COD"),"X3");
		addFacetText(Fld_Vit_Tod_Plc[i], TPT_TOD.de("PLC"), "X35");
        addFacetNumeric(Fld_Vit_Cif[i], vit.de("CIF"), "NMU");
        addFacetNumeric(Fld_Vit_Stv[i], vit.de("STV"), "NMU");
        // Supplementary units sit under the item's TAR/SUP numbered dataset.
        DataSet tar = item.ds ("TAR");
        // each item has 2 supplementary units
         KNumberedSubDataSet sds_SUP = (KNumberedSubDataSet) tar.ds ("SUP");
         // The first displayed unit is entry 2 of SUP and the second is entry 3. The cast assumes
         // both entries are DS_Sup.
         DS_Sup sup;
         // Code and name bind to columns 0 and 1 of the UN_UOM_TAB model, so choosing either one
         // fills the other from the same table row.
         sup = (DS_Sup)sds_SUP.at(2);
         
		addFacetHistorize(Fcx_Vit_Su1_Cod[i], sup.de("COD"), 
				DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), uom_lookup1);
		addFacetHistorize(Fcx_Vit_Su1_Nam[i], sup.de("NAM"), 
				DHMMapManager.getModel(sad, "UN_UOM_TAB", 1), uom_lookup2);
         addFacetNumeric(Fld_Vit_Su1_Qty[i], sup.de("QTY"), "SUP");
         // Entry 3 supplies the second supplementary unit with the same lookup setup as the first.
         sup = (DS_Sup)sds_SUP.at(3);
         addFacetHistorize(Fcx_Vit_Su2_Cod[i], sup.de("COD"), 
				DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), uom_lookup1);
         addFacetHistorize(Fcx_Vit_Su2_Nam[i], sup.de("NAM"), 
				DHMMapManager.getModel(sad, "UN_UOM_TAB", 1), uom_lookup2);
         addFacetNumeric(Fld_Vit_Su2_Qty[i], sup.de("QTY"), "SUP");
		// Market value fields read the item's VIT/MKT dataset and its BSE child for the basis.
		DataSet mkt = vit.ds ("MKT");

		// The market rate uses the "OthCurVal" format, the same one as the foreign amounts.
		addFacetNumeric(Fld_Vit_Mkt_Rat[i], mkt.de("RAT"), "OthCurVal");
		addFacetText(Fld_Vit_Mkt_Cur_Cod[i], mkt.de("CUR"), "X17");
		
        // The basis description and amount come from MKT/BSE, and the resulting market amount
        // comes from MKT itself.
        DataSet bse = mkt.ds ("BSE");
		addFacetText(Fld_Vit_Mkt_Bas_Dsc[i], bse.de("DSC"),"X35");
		addFacetNumeric(Fld_Vit_Mkt_Bas_Amt[i], bse.de("AMT"), "NMU");
		addFacetNumeric(Fld_Vit_Mkt_Amt_Nmu[i], mkt.de("AMT"), "NMU");
        }
	}
	/**
	 * Initializes the rules for the page. 
	 */
	public void initRules() {

		// Derived general fields are disabled: the national-unit amounts and exchange rates of all
		// six cost groups, then total costs and CIF.
		Fld_Vgs_Inv_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Efr_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Ifr_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Ins_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Otc_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Ded_Amt_Nmu.setEnabled(false);
		Fld_Vgs_Inv_Cur_Rat.setEnabled(false);
		Fld_Vgs_Efr_Cur_Rat.setEnabled(false);
		Fld_Vgs_Ifr_Cur_Rat.setEnabled(false);
		Fld_Vgs_Ins_Cur_Rat.setEnabled(false);
		Fld_Vgs_Otc_Cur_Rat.setEnabled(false);
		Fld_Vgs_Ded_Cur_Rat.setEnabled(false);
		// Total costs and CIF are disabled with the derived amounts.
		Fld_Vgs_Cst.setEnabled(false);
		Fld_Vgs_Cif.setEnabled(false);
		// Uses the full slot count, not the connected-item count, so every allocated slot is
		// disabled even when it is unbound.
		int max = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();
		for(int i=0 ; i<max ; i++) {
			// Per item, the number, delivery terms, supplementary unit code and name, VIN,
			// national amounts, cost totals and rates are disabled. Foreign amounts, currency
			// codes and unit quantities stay editable.
			Fld_Vit_Itm_nbr[i].setEnabled(false);
			Fld_Vit_Tod_Cod[i].setEnabled(false);
			Fld_Vit_Tod_Plc[i].setEnabled(false);
			// Only the unit code and name are locked. The unit quantity fields are not disabled
			// here.
			Fcx_Vit_Su1_Cod[i].setEnabled(false);
			Fcx_Vit_Su1_Nam[i].setEnabled(false);
			Fcx_Vit_Su2_Cod[i].setEnabled(false);
			Fcx_Vit_Su2_Nam[i].setEnabled(false);
			Fld_Srp_Vin[i].setEnabled(false);
			Fld_Vit_Inv_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Efr_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Ifr_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Ins_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Otc_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Ded_Amt_Nmu[i].setEnabled(false);
			Fld_Vit_Cst[i].setEnabled(false);
			Fld_Vit_Cif[i].setEnabled(false);
			Fld_Vit_Stv[i].setEnabled(false);
			Fld_Vit_Inv_Cur_Rat[i].setEnabled(false);
			Fld_Vit_Efr_Cur_Rat[i].setEnabled(false);
			Fld_Vit_Ifr_Cur_Rat[i].setEnabled(false);
			Fld_Vit_Ins_Cur_Rat[i].setEnabled(false);
			Fld_Vit_Otc_Cur_Rat[i].setEnabled(false);
			Fld_Vit_Ded_Cur_Rat[i].setEnabled(false);
		}

        // The VIN field and its label start hidden. setVisibleBlackBook(true) shows them again.
        setVisibleBlackBook(false);
		

	}
	/**
	 * Constructs and  positions all display elements of the general segment. In this method, the visual controls will 
	 * be moved and positioned to their exact location on the page.
	 */
	public void initVisualControlsG() {
		int y;
		y = 0;
			// Lays out the general segment at the top of page 1. The y variable is always 0, so
			// every position is absolute.
			addTitleStripeAndFlag(0, 0, 890,25, lng("SAD") + " - " + lng("Valuation Note - General segment")); //$NON-NLS-1$ //$NON-NLS-2$
			add(20+y, 50, 110, 18, lng("Working mode")); //$NON-NLS-1$
			// The border spans the block from y=80 to y=480. Item blocks on page 1 start at 525 to
			// stay clear of it.
			addTitledBorder(10, 80, 880, 400, ""); //$NON-NLS-1$
			// Column headers for the cost table: foreign amount at x=240, currency code at 432,
			// rate at 530 and national amount at 700. Each field row below reuses these x
			// positions.
			add(240+y, 90, 100, 24, lng("Amount")); //$NON-NLS-1$
			add(432+y, 90, 60, 24, lng("FCX code")); //$NON-NLS-1$
			add(530+y, 90, 100, 24, lng("Exchange rate")); //$NON-NLS-1$
			add(700+y, 90, 141, 24, lng("Amount in")); //$NON-NLS-1$
			add(20+y, 135, 210, 24, lng("Invoice value ....................................................")); //$NON-NLS-1$
			add(20+y, 165, 210, 24, lng("External Freight ..........(import)...............")); //$NON-NLS-1$
			add(20+y, 195, 210, 24, lng("Internal Freight .................................................")); //$NON-NLS-1$
			add(20+y, 225, 210, 24, lng("Insurance ....................(import)...................")); //$NON-NLS-1$
			add(20+y, 255, 210, 24, lng("Other costs .................(import)..................")); //$NON-NLS-1$
			add(20+y, 285, 210, 24, lng("Deductions ......................................................")); //$NON-NLS-1$
			
			// The "in" labels sit between the amount column and the currency code column on each
			// cost row.
			add(390+y, 135, 20, 24, lng("in")); //$NON-NLS-1$
			add(390+y, 165, 20, 24, lng("in")); //$NON-NLS-1$
			add(390+y, 195, 20, 24, lng("in")); //$NON-NLS-1$
			add(390+y, 225, 20, 24, lng("in")); //$NON-NLS-1$
			add(390+y, 255, 20, 24, lng("in")); //$NON-NLS-1$
			add(390+y, 285, 20, 24, lng("in")); //$NON-NLS-1$
			add(20+y, 345, 220, 24, lng("Total gross mass")); //$NON-NLS-1$
			add(20+y, 375, 140, 24, lng("Delivery terms")); //$NON-NLS-1$
			add(540+y, 345, 100, 24, lng("Total Costs")); //$NON-NLS-1$
			add(540+y, 375, 100, 24, lng("CIF value")); //$NON-NLS-1$
			// Input fields follow, each placed with its own tooltip text.
			add(135+y, 50, 330, 18, Fcx_Vgs_Wrk, lng("Calculation working mode")); //$NON-NLS-1$
			add(240+y, 135, 135, 18, Fld_Vgs_Inv_Amt_Fcx, lng("Amount of the invoice in foreign currency")); //$NON-NLS-1$
			add(240+y, 165, 135, 18, Fld_Vgs_Efr_Amt_Fcx, lng("Amount of the external freight in foreign currency")); //$NON-NLS-1$
			add(240+y, 195, 135, 18, Fld_Vgs_Ifr_Amt_Fcx, lng("Amount of the internal freight in foreign currency")); //$NON-NLS-1$
			add(240+y, 225, 135, 18, Fld_Vgs_Ins_Amt_Fcx, lng("Amount of the insurance in foreign currency")); //$NON-NLS-1$
			add(240+y, 255, 135, 18, Fld_Vgs_Otc_Amt_Fcx, lng("Amount of the other costs in foreign currency")); //$NON-NLS-1$
			add(240+y, 285, 135, 18, Fld_Vgs_Ded_Amt_Fcx, lng("Amount of the deductions in foreign currency")); //$NON-NLS-1$
			add(432+y, 135, 45, 18, Fcx_Vgs_Inv_Cur_Cod, lng("Currency code for the invoice")); //$NON-NLS-1$
			add(530+y, 135, 141, 18, Fld_Vgs_Inv_Cur_Rat, lng("Currency rate for the invoice")); //$NON-NLS-1$
			add(432+y, 165, 45, 18, Fcx_Vgs_Efr_Cur_Cod, lng("Currency code for the external freight")); //$NON-NLS-1$
			add(530+y, 165, 141, 18, Fld_Vgs_Efr_Cur_Rat, lng("Exchange rate for the external freight")); //$NON-NLS-1$
			add(432+y, 195, 45, 18, Fcx_Vgs_Ifr_Cur_Cod, lng("Currency code for the internal freight")); //$NON-NLS-1$
			add(530+y, 195, 141, 18, Fld_Vgs_Ifr_Cur_Rat, lng("Exchange rate for the internal freight")); //$NON-NLS-1$
			add(432+y, 225, 45, 18, Fcx_Vgs_Ins_Cur_Cod, lng("Currency code for the insurance")); //$NON-NLS-1$
			add(530+y, 225, 141, 18, Fld_Vgs_Ins_Cur_Rat, lng("Exchange rate for the insurance")); //$NON-NLS-1$
			add(432+y, 255, 45, 18, Fcx_Vgs_Otc_Cur_Cod, lng("Currency code for the other costs")); //$NON-NLS-1$
			add(530+y, 255, 141, 18, Fld_Vgs_Otc_Cur_Rat, lng("Exchange rate for the other costs")); //$NON-NLS-1$
			add(432+y, 285, 45, 18, Fcx_Vgs_Ded_Cur_Cod, lng("Currency code for the deductions")); //$NON-NLS-1$
			add(530+y, 285, 141, 18, Fld_Vgs_Ded_Cur_Rat, lng("Exchange rate for the deductions")); //$NON-NLS-1$
			// The national currency label sits beside the "Amount in" header, at the top of the
			// national amount column.
			add(832+y, 90, 40, 24, Fld_Nat_Cur_CodG, lng("National currency")); //$NON-NLS-1$
			add(700+y, 135, 177, 18, Fld_Vgs_Inv_Amt_Nmu, lng("Amount of the invoice in national monetary units")); //$NON-NLS-1$
			add(700+y, 165, 177, 18, Fld_Vgs_Efr_Amt_Nmu, lng("Amount of the external freight in national monetary units")); //$NON-NLS-1$
			add(700+y, 195, 177, 18, Fld_Vgs_Ifr_Amt_Nmu, lng("Amount of the internal freight in national monetary units")); //$NON-NLS-1$
			add(700+y, 225, 177, 18, Fld_Vgs_Ins_Amt_Nmu, lng("Amount of the insurance in national monetary units")); //$NON-NLS-1$
			add(700+y, 255, 177, 18, Fld_Vgs_Otc_Amt_Nmu, lng("Amount of the other costs in national monetary units")); //$NON-NLS-1$
			add(700+y, 285, 177, 18, Fld_Vgs_Ded_Amt_Nmu, lng("Amount of the deductions in national monetary units")); //$NON-NLS-1$
			add(160+y, 375, 45, 18, Fld_Vgs_Tod_Cod, lng("Incoterms, code")); //$NON-NLS-1$
			add(220+y, 375, 252, 18, Fld_Vgs_Tod_Plc, lng("Incoterms, place")); //$NON-NLS-1$
			add(160+y, 345, 174, 18, Fld_Vgs_Wgt_Grs, lng("Gross mass")); //$NON-NLS-1$
			add(680+y, 345, 177, 18, Fld_Vgs_Cst, lng("Total amount of added costs in national monetary units")); //$NON-NLS-1$
			add(680+y, 375, 177, 18, Fld_Vgs_Cif, lng("Total CIF amount in national monetary units")); //$NON-NLS-1$
	}
	/**
	 * Constructs and  positions all display elements for the page. En soi, ce sera lance 
	 * AVANT initFacets.
	 */
	public void initVisualControls() {

			// offset moves the item title stripe below the general segment when both share page 1.
			int offset = 0;
		    // Page 1 lays out the general segment first, then uses 525 as the height it takes up.
		    if(pageNumber == 1) {
		    	initVisualControlsG();
		    	// 525 matches the per-slot offset in initVisualControls(int), so the first item
		    	// block on page 1 starts right under this stripe.
		    	offset = 525 ;
		    }
			// Item title stripe at y=0 on later pages and at y=525 on page 1.
			addTitleStripeAndFlag(0, 0 + offset, 890,25, lng("SAD") + " - " + lng("Valuation Note - Item")); //$NON-NLS-1$ //$NON-NLS-2$
    	// One block is laid out for each allocated slot, whether or not an item is connected to it
    	// yet.
    	int max = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();
    	for(int i=0 ; i<max ; i++) {
			// Slot i gets its own 525-pixel band, computed in initVisualControls(int).
			initVisualControls(i);
			
    	};
	}

	/**
	 * Reinitializes the internationalized controls.
	 */
	public void intermediateReinit() {
		// Re-runs only the internationalized control setup and leaves facets and layout alone.
		initVisualControlsI18n();
	}
	/**
	 * Reinitializes the internationalized controls if the language changes. 
	 */
    public void languageChanged(Locale l) {
        // Rebuilds the page after a language switch. It does nothing when either the document or
        // the visual document is missing.
        D_asysad doc =(D_asysad)getDocument();
        VD_asysad vd = (VD_asysad)getVisualDocument();
        // The early return comes before super.languageChanged, so a page that is not yet attached
        // ignores the change completely.
        if(vd==null || doc==null) return;
        // The superclass is notified before the page stores the language and rebuilds.
        super.languageChanged(l);
        // Storing the language here makes initFacetsG and initFacets pick lookup columns for the
        // new language rather than the component locale.
        vd.locale = l.getLanguage();
        // Removing all facets before reinit avoids binding the same fields a second time.
        removeAllFacets();
        // reinit rebuilds the page using the language stored just above.
        reinit();
    }
	/**
	 * The desktop should restore a number of items above all and then read the items for the page and 
	 * call for super 
	 */
	public void loadDesktop(DesktopInputStream sis) throws IOException,
			ClassNotFoundException {
		// Reads values in exactly the order saveDesktop writes them: rank list, one-item flag,
		// item list, page number. Any change to one side must be mirrored on the other.
		subDocumentsIndex = (ArrayList <Integer>) sis.readObject();
		// The flag must be restored before init, because init sizes every field array from it.
		isOneItemPage = sis.readBoolean();
		// The item list is read back here but is replaced later, when initFacets calls
		// updateSubDoc with the rank list read above.
		subDocuments = (ArrayList <KNumberedSubDocument>)  sis.readObject();
		// The page number restored here drives the layout and general-segment choices made during
		// init and later.
		pageNumber = sis.readInt();
		// Recreates the field arrays, lookup comparator and i18n controls, which the no-argument
		// constructor never built.
		init();
		// The superclass state is read last, after this page's own data, matching the write order.
		super.loadDesktop(sis);	
	}
	/**
	 * We should generate and write a serial number of items in the content of the page. 
	 * then write the items themselves before calling for super.  
	 */
	public void saveDesktop(DesktopOutputStream sos) throws IOException {
		
		// Collects the RNK key of every item in the current sorted order. The list is written so
		// updateSubDoc can rebuild subDocuments in that order after a load.
		subDocumentsIndex = new ArrayList <Integer> (subDocuments.size());
		DataSet item = null;
		for(int i=0 ; i<subDocuments.size() ; i++) {
			item = (DataSet) subDocuments.get(i);
			// -1 is passed to getInt when reading each item's key rank.
			subDocumentsIndex.add(item.ds("keys").de("RNK").getInt(-1));
		}
		// Write order: rank list, one-item flag, item list, page number, then superclass state.
		// loadDesktop reads in the same order.
		sos.writeObject(subDocumentsIndex);
		sos.writeBoolean(isOneItemPage);
		sos.writeObject(subDocuments);
		sos.writeInt(pageNumber);
		// The superclass data goes after this page's own values, so loadDesktop reads it last.
		super.saveDesktop(sos);
	}
	/**
	 * shows/hides VIN and VIN lable 
	 */
	public void setVisibleBlackBook(boolean visible) {
		// Toggles every allocated slot, including unbound ones, so hidden state stays consistent
		// when items connect later.
		int max = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();
		for(int i=0 ; i<max ; i++) {
			// The field and its label always change visibility together.
			Fld_Srp_Vin[i].setVisible(visible);
			Lab_vin[i].setVisible(visible);
		}
	}
	/**
	 * Utility method to call from constructor or when loadDesktop is activated
	 */
	private void init() {
		
		// Only a value of "Y", in any case, turns on the three-items-per-page mode. Any other
		// value or an absent property leaves it off.
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
		// A one-item page uses a single slot. Otherwise the slot count comes from DS_Itm and is
		// fixed for the life of the arrays.
		int numberOfFields = isOneItemPage ?  1: DS_Itm.getNbrOfItemsInPage();
		
		// Every per-item array is reallocated, so calling init again from loadDesktop replaces all
		// earlier slot fields.
		Fld_Vit_Itm_nbr = new ElfField[numberOfFields];
		Fld_Vit_Inv_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Inv_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Inv_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Inv_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Efr_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Efr_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Efr_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Efr_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Ifr_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Ifr_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Ifr_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Ifr_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Ins_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Ins_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Ins_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Ins_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Otc_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Otc_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Otc_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Otc_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Ded_Amt_Fcx = new ElfField[numberOfFields];
		Fcx_Vit_Ded_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Ded_Cur_Rat = new ElfField[numberOfFields];
		Fld_Vit_Ded_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Vit_Cst = new ElfField[numberOfFields];
		Fld_Vit_Tod_Cod = new ElfField[numberOfFields];
		Fld_Vit_Tod_Plc = new ElfField[numberOfFields];
		Fld_Vit_Cif = new ElfField[numberOfFields];
		Fld_Vit_Stv = new ElfField[numberOfFields];
		Fcx_Vit_Su1_Cod = new ElfField[numberOfFields];
		Fcx_Vit_Su1_Nam = new ElfField[numberOfFields];
		Fld_Vit_Su1_Qty = new ElfField[numberOfFields];
		Fcx_Vit_Su2_Cod = new ElfField[numberOfFields];
		Fcx_Vit_Su2_Nam = new ElfField[numberOfFields];
		Fld_Vit_Su2_Qty = new ElfField[numberOfFields];
		Fld_Vit_Mkt_Rat = new ElfField[numberOfFields];
		Fld_Vit_Mkt_Cur_Cod = new ElfField[numberOfFields];
		Fld_Vit_Mkt_Bas_Dsc = new ElfField[numberOfFields];
		Fld_Vit_Mkt_Bas_Amt = new ElfField[numberOfFields];
		Fld_Vit_Mkt_Amt_Nmu = new ElfField[numberOfFields];
		Fld_Srp_Vin = new ElfField[numberOfFields];
		// Labels are plain Swing components, created in initFields instead of taken from the field
		// pool.
		Lab_vin = new JLabel[numberOfFields];
		Fld_Nat_Cur_Cod = new ElfField[numberOfFields];
		// Always three entries, whatever the slot count.
		value = new String[3];
		// The comparator must exist before the first connectNewDocument call sorts the list.
		itemComparator = new ItemComparator();
		
		// Fields must be filled before the i18n setup, which may touch the labels and fields.
		initFields();
	        // Sets up the internationalized controls once the arrays are populated.
	        initVisualControlsI18n();
	}

	/**
	 * Initialise table elements
	 */
	private void initFields() {
		// Uses the same slot-count rule as init, so every allocated array slot receives an
		// instance.
		int count = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();

		for(int i=0 ;i < count ; i ++) {
			
			// Each slot gets a new pooled field for every per-item column, so no two slots share a
			// field instance.
			Fld_Vit_Itm_nbr[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Inv_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Efr_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ifr_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ins_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Otc_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ded_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Cst[i] = elfFieldPool.getElfField();
			Fld_Vit_Tod_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Tod_Plc[i] = elfFieldPool.getElfField();
			Fld_Vit_Cif[i] = elfFieldPool.getElfField();
			Fld_Vit_Stv[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su1_Cod[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su1_Nam[i] = elfFieldPool.getElfField();
			Fld_Vit_Su1_Qty[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su2_Cod[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su2_Nam[i] = elfFieldPool.getElfField();
			Fld_Vit_Su2_Qty[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Bas_Dsc[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Bas_Amt[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Srp_Vin[i] = elfFieldPool.getElfField();
			// One label per slot, given its text later in initVisualControls(int).
			Lab_vin[i] = new JLabel();
			Fld_Nat_Cur_Cod[i] = elfFieldPool.getElfField();
			// Writes an empty interned string into the value array at the slot index.
			value[i]="".intern();
		}
	}
	/**
	 * Construct the items visual controls. If will be called as many times as items are being
	 * displayed in a page
	 */
	private void initVisualControls (int i) {
		// Lays out item block i in its own vertical band of 525 pixels.
		int vOffset = 0;
		// Block i starts at 525*i on later pages. For example, slot 2 on page 2 starts at y=1050.
		vOffset=525*i;
		 // On page 1 every block moves down one band to leave room for the general segment, so
		 // slot 0 starts at 525 and slot 1 at 1050.
		 if(pageNumber ==1) {
				vOffset =525*(i+1);
		 }
			// The main item border runs from 30 to 345 within the band, and the
			// additional-information border runs from 345 to 525.
			addTitledBorder(10, 30+vOffset, 880, 315, ""); //$NON-NLS-1$
			add(20, 40+vOffset, 100, 18, lng("Item number"));         //$NON-NLS-1$
			add(240, 40+vOffset, 100, 24, lng("Amount")); //$NON-NLS-1$
			add(432, 40+vOffset, 60, 24, lng("FCX code")); //$NON-NLS-1$
			add(530, 40+vOffset, 100, 24, lng("Exchange rate")); //$NON-NLS-1$
			add(700, 40+vOffset, 141, 24, lng("Amount in")); //$NON-NLS-1$
			add(20, 60+vOffset, 210, 24, lng("Invoice value ....................................................")); //$NON-NLS-1$
			add(20, 90+vOffset, 210, 24, lng("External Freight ..........(import)...............")); //$NON-NLS-1$
			add(20, 120+vOffset, 210, 24, lng("Internal Freight .................................................")); //$NON-NLS-1$
			add(20, 150+vOffset, 210, 24, lng("Insurance ....................(import)...................")); //$NON-NLS-1$
			add(20, 180+vOffset, 210, 24, lng("Other costs .................(import).................."));    //$NON-NLS-1$
			add(20, 210+vOffset, 210, 24, lng("Deductions ......................................................")); //$NON-NLS-1$
			add(20, 280+vOffset, 140, 24, lng("Delivery terms")); //$NON-NLS-1$
			add(390, 60+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			add(390, 90+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			add(390, 120+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			add(390, 150+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			add(390, 180+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			add(390, 210+vOffset, 20, 24, lng("in")); //$NON-NLS-1$
			// The label text is set before the label is added, because the label object is reused
			// rather than created by add.
			Lab_vin[i].setText(lng("VIN amount"));
			// Adding the label object itself, not a string, is what lets setVisibleBlackBook hide
			// it.
			add(200, 240+vOffset, 100, 24, Lab_vin[i], lng("VIN amount"));
			add(560, 250+vOffset, 100, 24, lng("Total Costs")); //$NON-NLS-1$
			add(560, 280+vOffset, 100, 24, lng("CIF value")); //$NON-NLS-1$
			add(560, 310+vOffset, 100, 24, lng("Statistical value")); //$NON-NLS-1$

			// Supplementary units and market value sit in this lower section of the band.
			addTitledBorder(8, 345+vOffset, 884, 180, lng("Additional information")); //$NON-NLS-1$
			
			add(20, 385+vOffset, 160, 24, lng("Supplementary value 1")); //$NON-NLS-1$
			add(20, 415+vOffset, 160, 24, lng("Supplementary value 2")); //$NON-NLS-1$
			add(20, 465+vOffset, 160, 24, lng("Market value")); //$NON-NLS-1$
			add(200, 385+vOffset, 35, 24, lng("Code")); //$NON-NLS-1$
			add(200, 415+vOffset, 35, 24, lng("Code")); //$NON-NLS-1$
			add(200, 455+vOffset, 50, 24, lng("Rate")); //$NON-NLS-1$
			add(200, 485+vOffset, 50, 24, lng("Basis")); //$NON-NLS-1$
			add(320, 385+vOffset, 56, 24, lng("Name")); //$NON-NLS-1$
			add(320, 415+vOffset, 56, 24, lng("Name")); //$NON-NLS-1$
			add(460, 455+vOffset, 70, 24, lng("Per")); //$NON-NLS-1$
			add(460, 485+vOffset, 50, 24, lng("Amount")); //$NON-NLS-1$
			add(670, 385+vOffset, 55, 24, lng("Quantity")); //$NON-NLS-1$
			add(670, 415+vOffset, 55, 24, lng("Quantity")); //$NON-NLS-1$
			// Input fields follow, using the same column x positions as the general segment so the
			// two segments line up on page 1.
			add(120, 40+vOffset, 45, 18, Fld_Vit_Itm_nbr[i], lng("Item number"));
			add(240, 60+vOffset, 135, 18, Fld_Vit_Inv_Amt_Fcx[i], lng("Amount of the invoice in foreign currency")); //$NON-NLS-1$
			add(240, 90+vOffset, 135, 18, Fld_Vit_Efr_Amt_Fcx[i], lng("Amount of the external freight in foreign currency")); //$NON-NLS-1$
			add(240, 120+vOffset, 135, 18, Fld_Vit_Ifr_Amt_Fcx[i], lng("Amount of the internal freight in foreign currency")); //$NON-NLS-1$
			add(240, 150+vOffset, 135, 18, Fld_Vit_Ins_Amt_Fcx[i], lng("Amount of the insurance in foreign currency")); //$NON-NLS-1$
			add(240, 180+vOffset, 135, 18, Fld_Vit_Otc_Amt_Fcx[i], lng("Amount of the other costs in foreign currency")); //$NON-NLS-1$
			add(240, 210+vOffset, 135, 18, Fld_Vit_Ded_Amt_Fcx[i], lng("Amount of the deductions in foreign currency")); //$NON-NLS-1$
			add(432, 60+vOffset, 45, 18, Fcx_Vit_Inv_Cur_Cod[i], lng("Currency code for the invoice")); //$NON-NLS-1$
			add(530, 60+vOffset, 141, 18, Fld_Vit_Inv_Cur_Rat[i], lng("Currency rate for the invoice")); //$NON-NLS-1$
			add(432, 90+vOffset, 45, 18, Fcx_Vit_Efr_Cur_Cod[i], lng("Currency code for the external freight")); //$NON-NLS-1$
			add(530, 90+vOffset, 141, 18, Fld_Vit_Efr_Cur_Rat[i], lng("Exchange rate for the external freight")); //$NON-NLS-1$
			add(432, 120+vOffset, 45, 18, Fcx_Vit_Ifr_Cur_Cod[i], lng("Currency code for the internal freight")); //$NON-NLS-1$
			add(530, 120+vOffset, 141, 18, Fld_Vit_Ifr_Cur_Rat[i], lng("Exchange rate for the internal freight")); //$NON-NLS-1$
			add(432, 150+vOffset, 45, 18, Fcx_Vit_Ins_Cur_Cod[i], lng("Currency code for the insurance")); //$NON-NLS-1$
			add(530, 150+vOffset, 141, 18, Fld_Vit_Ins_Cur_Rat[i], lng("Exchange rate for the insurance")); //$NON-NLS-1$
			add(432, 180+vOffset, 45, 18, Fcx_Vit_Otc_Cur_Cod[i], lng("Currency code for the other costs")); //$NON-NLS-1$
			add(530, 180+vOffset, 141, 18, Fld_Vit_Otc_Cur_Rat[i], lng("Exchange rate for the other costs")); //$NON-NLS-1$
			add(432, 210+vOffset, 45, 18, Fcx_Vit_Ded_Cur_Cod[i], lng("Currency code for the deductions")); //$NON-NLS-1$
			add(530, 210+vOffset, 141, 18, Fld_Vit_Ded_Cur_Rat[i], lng("Exchange rate for the deductions")); //$NON-NLS-1$
			// The national currency label for slot i sits at the top right of the block, level
			// with the item number.
			add(832, 40+vOffset, 141, 24, Fld_Nat_Cur_Cod[i], lng("Default national currency code"));
			add(700, 60+vOffset, 177, 18, Fld_Vit_Inv_Amt_Nmu[i], lng("Amount of the invoice in national monetary units")); //$NON-NLS-1$
			add(700, 90+vOffset, 177, 18, Fld_Vit_Efr_Amt_Nmu[i], lng("Amount of the external freight in national monetary units")); //$NON-NLS-1$
			add(700, 120+vOffset, 177, 18, Fld_Vit_Ifr_Amt_Nmu[i], lng("Amount of the internal freight in national monetary units")); //$NON-NLS-1$
			add(700, 150+vOffset, 177, 18, Fld_Vit_Ins_Amt_Nmu[i], lng("Amount of the insurance in national monetary units")); //$NON-NLS-1$
			add(700, 180+vOffset, 177, 18, Fld_Vit_Otc_Amt_Nmu[i], lng("Amount of the other costs in national monetary units")); //$NON-NLS-1$
			add(700, 210+vOffset, 177, 18, Fld_Vit_Ded_Amt_Nmu[i], lng("Amount of the deductions in national monetary units")); //$NON-NLS-1$
			// The VIN field shares row 240 with its label and starts hidden through initRules.
			add(350, 240+vOffset, 177, 18, Fld_Srp_Vin[i], lng("Suggested retail price")); //$NON-NLS-1$
			add(160, 280+vOffset, 45, 18, Fld_Vit_Tod_Cod[i], lng("Incoterms, code"));
			add(220, 280+vOffset, 252, 18, Fld_Vit_Tod_Plc[i], lng("Incoterms, place"));
			add(700, 250+vOffset, 177, 18, Fld_Vit_Cst[i], lng("Amount of added costs in national monetary units")); //$NON-NLS-1$
			add(700, 280+vOffset, 177, 18, Fld_Vit_Cif[i], lng("CIF amount in national monetary units")); //$NON-NLS-1$
			add(700, 310+vOffset, 177, 18, Fld_Vit_Stv[i], lng("Statistical value")); //$NON-NLS-1$
			// Supplementary unit code, name and quantity occupy rows 385 and 415. Only the
			// quantities stay editable.
			add(250, 385+vOffset, 45, 18, Fcx_Vit_Su1_Cod[i], lng("Supplementary unit (#1)")); //$NON-NLS-1$
			add(250, 415+vOffset, 45, 18, Fcx_Vit_Su2_Cod[i], lng("Supplementary unit (#2)")); //$NON-NLS-1$
			add(380, 385+vOffset, 270, 18, Fcx_Vit_Su1_Nam[i], lng("Supplementary value 1 description")); //$NON-NLS-1$
			add(380, 415+vOffset, 270, 18, Fcx_Vit_Su2_Nam[i], lng("Supplementary value 2 description")); //$NON-NLS-1$
			add(740, 385+vOffset, 137, 18, Fld_Vit_Su1_Qty[i], lng("Supplementary value 1 amount")); //$NON-NLS-1$
			add(740, 415+vOffset, 137, 18, Fld_Vit_Su2_Qty[i], lng("Supplementary value 2 amount")); //$NON-NLS-1$
			// Market value rate, currency, basis description and amounts occupy rows 455 and 485.
			add(250, 455+vOffset, 126, 18, Fld_Vit_Mkt_Rat[i], lng("Market value rate")); //$NON-NLS-1$
			add(390, 455+vOffset, 45, 18, Fld_Vit_Mkt_Cur_Cod[i], lng("National currency code")); //$NON-NLS-1$
			add(540, 455+vOffset, 261, 18, Fld_Vit_Mkt_Bas_Dsc[i], lng("Market value basis description")); //$NON-NLS-1$
			add(250, 485+vOffset, 126, 18, Fld_Vit_Mkt_Bas_Amt[i], lng("Market value basis amount")); //$NON-NLS-1$
			add(540, 485+vOffset, 153, 18, Fld_Vit_Mkt_Amt_Nmu[i], lng("Market value amount")); //$NON-NLS-1$
	}
	 /**
	  * Runs when the page gains focus. On one-item pages after the first it locks the general
	  * fields, then copies the header delivery terms into every bound item.
	  */
	 protected void pageFocused() {
		 // getVisiblePageNumber, not pageNumber, decides whether the general fields are locked on
		 // this visible page.
		 if (isOneItemPage && getVisiblePageNumber() > 1) {
			// Every general-segment field is disabled here, including the ones initRules leaves
			// editable, such as foreign amounts and currency codes.
			Fcx_Vgs_Wrk.setEnabled(false);
			Fld_Vgs_Inv_Amt_Fcx.setEnabled(false);
			Fld_Vgs_Efr_Amt_Fcx.setEnabled(false);
			Fld_Vgs_Ifr_Amt_Fcx.setEnabled(false);
			Fld_Vgs_Ins_Amt_Fcx.setEnabled(false);
			Fld_Vgs_Otc_Amt_Fcx.setEnabled(false);
			Fld_Vgs_Ded_Amt_Fcx.setEnabled(false);
			Fcx_Vgs_Inv_Cur_Cod.setEnabled(false);
			Fcx_Vgs_Efr_Cur_Cod.setEnabled(false);
			Fcx_Vgs_Ifr_Cur_Cod.setEnabled(false);
			Fcx_Vgs_Ins_Cur_Cod.setEnabled(false);
			Fcx_Vgs_Otc_Cur_Cod.setEnabled(false);
			Fcx_Vgs_Ded_Cur_Cod.setEnabled(false);
			Fld_Vgs_Inv_Cur_Rat.setEnabled(false);
			Fld_Vgs_Efr_Cur_Rat.setEnabled(false);
			Fld_Vgs_Ifr_Cur_Rat.setEnabled(false);
			Fld_Vgs_Ins_Cur_Rat.setEnabled(false);
			Fld_Vgs_Otc_Cur_Rat.setEnabled(false);
			Fld_Vgs_Ded_Cur_Rat.setEnabled(false);
			Fld_Vgs_Inv_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Efr_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Ifr_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Ins_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Otc_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Ded_Amt_Nmu.setEnabled(false);
			Fld_Vgs_Cst.setEnabled(false);
			Fld_Vgs_Cif.setEnabled(false);
			Fld_Vgs_Wgt_Grs.setEnabled(false);
			Fld_Vgs_Tod_Cod.setEnabled(false);
			Fld_Vgs_Tod_Plc.setEnabled(false);
			Fld_Nat_Cur_CodG .setEnabled(false);
			// Focus moves to the first item's invoice amount whenever an operation is started and
			// it is not "View". With no started operation, focus is left alone.
			if(getDocument().getStartedOperation() != null && ! getDocument().getStartedOperation().equals("View"))
				elfFocusRequest(Fld_Vit_Inv_Amt_Fcx[0]);
		 }
		   // The superclass focus handling runs after the locks and focus request, and before the
		   // delivery-terms copy.
		   super.pageFocused();
		  
		    // Same cap as initFacets: only connected items are visited, up to the slot count.
		    int max = (isOneItemPage)? 1 : DS_Itm.getNbrOfItemsInPage();
		    if(max > subDocuments.size()) 
	        	max = subDocuments.size();
		    SubDocument item;
		    // The list is walked in sorted order, the same order used for slot binding.
		    for(int i=0 ; i< max; i++ ) {
		    	item = (SubDocument)subDocuments.get(i);
		    	// The cast assumes each entry is also a DataSet with TPT/TOD children.
		    	DataSet TPT_TOD = ((DataSet)item).ds("TPT").ds("TOD");
		    	// Empty items are skipped, so they do not receive header values.
		    	if(!((DS_Itm)item).isEmpty()) {
                        	// Code and place are copied from the document's TPT/TOD with
                        	// tryToSetContent. The item delivery-terms fields are disabled, so
                        	// they always show the header values.
                        	TPT_TOD.de("COD").tryToSetContent(getDocument().ds("TPT").ds("TOD").de("COD").getContent());
                        	TPT_TOD.de("PLC").tryToSetContent(getDocument().ds("TPT").ds("TOD").de("PLC").getContent());
                        }
		    }

	    }	   
	
	 /**
	  * If only one item is shown on a page after the first one, the first focusable field
	  * is the invoice value in foreign currency, unless the started operation is "View".
	  */
	 public void focusFirstComponent() {
		 // Uses the same condition as pageFocused: one-item pages after the first focus the first
		 // item's invoice amount. All other pages fall back to the superclass.
		 if (isOneItemPage && getVisiblePageNumber() > 1) {
	        	// A null started operation skips the focus request, and the superclass is not
	        	// called in that case either.
	        	if(getDocument().getStartedOperation() != null && ! getDocument().getStartedOperation().equals("View")){
	        		elfFocusRequest(Fld_Vit_Inv_Amt_Fcx[0]);
	        	}
		 }
		 else {
		 // Pages with several items, or the first page, use the superclass focus rule.
		 super.focusFirstComponent();
		 }
	   }
}
