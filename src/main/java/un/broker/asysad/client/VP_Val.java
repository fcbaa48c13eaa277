/*
 * Builds a valuation-note form for a customs document and binds it to the document's data.
 * initVisualControls lays out labels and fields. initFacets links each field to a data element,
 * mostly under the document's "VGS" dataset. initRules disables the fields the user does not type
 * into. Six cost rows (invoice, external freight, internal freight, insurance, other costs,
 * deductions) repeat one pattern: foreign amount, currency code, exchange rate and national
 * amount. languageChanged stores the new language on the visual document, where initFacets reads
 * it to pick the currency lookup columns.
 */
package un.broker.asysad.client;

import java.util.Locale;
import java.util.Vector;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class VP_Val extends AWVisualTemplate
{
  /**
   * Choice field for the calculation working mode; its options come from sad.vgs_wrk in
   * initFacets.
   */
  private transient ElfField Fcx_Vgs_Wrk = elfFieldPool.getElfField();
  
  /**
   * Foreign-currency amount of each cost row, bound to that row's AMT.FCX element and left
   * editable.
   */
  private transient ElfField Fld_Vgs_Inv_Amt_Fcx = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Efr_Amt_Fcx = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ifr_Amt_Fcx = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ins_Amt_Fcx = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Otc_Amt_Fcx = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ded_Amt_Fcx = elfFieldPool.getElfField();
  
  /**
   * Currency code of each cost row, bound to CUR.COD with a lookup on the currency table.
   */
  private transient ElfField Fcx_Vgs_Inv_Cur_Cod = elfFieldPool.getElfField();
  private transient ElfField Fcx_Vgs_Efr_Cur_Cod = elfFieldPool.getElfField();
  private transient ElfField Fcx_Vgs_Ifr_Cur_Cod = elfFieldPool.getElfField();
  private transient ElfField Fcx_Vgs_Ins_Cur_Cod = elfFieldPool.getElfField();
  private transient ElfField Fcx_Vgs_Otc_Cur_Cod = elfFieldPool.getElfField();
  private transient ElfField Fcx_Vgs_Ded_Cur_Cod = elfFieldPool.getElfField();

  /**
   * Exchange rate of each cost row, bound to CUR.RAT and disabled in initRules.
   */
  private transient ElfField Fld_Vgs_Inv_Cur_Rat = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Efr_Cur_Rat = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ifr_Cur_Rat = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ins_Cur_Rat = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Otc_Cur_Rat = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ded_Cur_Rat = elfFieldPool.getElfField();

  /**
   * National-currency amount of each cost row, bound to AMT.NMU and disabled in initRules.
   */
  private transient ElfField Fld_Vgs_Inv_Amt_Nmu = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Efr_Amt_Nmu = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ifr_Amt_Nmu = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ins_Amt_Nmu = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Otc_Amt_Nmu = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Ded_Amt_Nmu = elfFieldPool.getElfField();

  /**
   * Totals, gross mass, delivery terms and national currency code shown below and beside the cost
   * rows.
   */
  private transient ElfField Fld_Vgs_Cst = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Cif = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Wgt_Grs = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Tod_Cod = elfFieldPool.getElfField();
  private transient ElfField Fld_Vgs_Tod_Plc = elfFieldPool.getElfField();
  private transient ElfField Fld_Nat_Cur_Cod = elfFieldPool.getElfField();

  private String[] value;
  private Vector vector;

  public VP_Val()
  {
    // The layout below fits this 900 by 480 size: the title stripe is 900 wide, and the titled
    // border ends at 80+400=480.
    super("asybrk.SAD", 900, 480);
    initVisualControlsI18n();
  }
  public void initVisualControls() {
    // y is always 0 but is added to every first (horizontal) coordinate, so changing it shifts all
    // controls sideways together.
    int y = 0;

    addTitleStripeAndFlag(0, 0, 900, 25, lng("SAD") + " - " + lng("Valuation Note - General segment"));

    add(20+y, 50, 110, 18, lng("Working mode")); 
    addTitledBorder(10, 80, 880, 400, "");

    // Column headers sit at the same horizontal positions as the fields under them: amount at 240,
    // code at 432, rate near 510 and national amount at 700.
    add(240+y, 90, 100, 24, lng("Amount")); 
    add(432+y, 90, 60, 24, lng("FCX code")); 
    add(530+y, 90, 100, 24, lng("Exchange rate")); 
    add(700+y, 90, 141, 24, lng("Amount in")); 

    // Cost rows are 30 apart, from 135 down to 285, and each label's row matches the fields added
    // for that cost further down.
    add(20+y, 135, 210, 24, lng("Invoice value ....................................................")); 
    add(20+y, 165, 210, 24, lng("External Freight ..........(import)...............")); 
    add(20+y, 195, 210, 24, lng("Internal Freight .................................................")); 
    add(20+y, 225, 210, 24, lng("Insurance ....................(import)...................")); 
    add(20+y, 255, 210, 24, lng("Other costs .................(import)..................")); 
    add(20+y, 285, 210, 24, lng("Deductions ......................................................")); 

    add(390+y, 135, 20, 24, lng("in")); 
    add(390+y, 165, 20, 24, lng("in")); 
    add(390+y, 195, 20, 24, lng("in")); 
    add(390+y, 225, 20, 24, lng("in")); 
    add(390+y, 255, 20, 24, lng("in")); 
    add(390+y, 285, 20, 24, lng("in")); 

    add(20+y, 345, 220, 24, lng("Total gross mass")); 
    add(20+y, 375, 140, 24, lng("Delivery terms")); 

    add(540+y, 345, 100, 24, lng("Total Costs")); 
    add(540+y, 375, 100, 24, lng("CIF value")); 

    // The working-mode field sits alone above the bordered area, on the same row as its label.
    add(135+y, 50, 330, 18, Fcx_Vgs_Wrk, lng("Calculation working mode"));

    add(240+y, 135, 135, 18, Fld_Vgs_Inv_Amt_Fcx, lng("Amount of the invoice in foreign currency"));
    add(240+y, 165, 135, 18, Fld_Vgs_Efr_Amt_Fcx, lng("Amount of the external freight in foreign currency"));
    add(240+y, 195, 135, 18, Fld_Vgs_Ifr_Amt_Fcx, lng("Amount of the internal freight in foreign currency"));
    add(240+y, 225, 135, 18, Fld_Vgs_Ins_Amt_Fcx, lng("Amount of the insurance in foreign currency"));
    add(240+y, 255, 135, 18, Fld_Vgs_Otc_Amt_Fcx, lng("Amount of the other costs in foreign currency"));
    add(240+y, 285, 135, 18, Fld_Vgs_Ded_Amt_Fcx, lng("Amount of the deductions in foreign currency"));

    add(432+y, 135, 45, 18, Fcx_Vgs_Inv_Cur_Cod, lng("Currency code for the invoice"));
    add(510+y, 135, 141, 18, Fld_Vgs_Inv_Cur_Rat, lng("Currency rate for the invoice"));
    add(432+y, 165, 45, 18, Fcx_Vgs_Efr_Cur_Cod, lng("Currency code for the external freight"));
    add(510+y, 165, 141, 18, Fld_Vgs_Efr_Cur_Rat, lng("Exchange rate for the external freight"));
    add(432+y, 195, 45, 18, Fcx_Vgs_Ifr_Cur_Cod, lng("Currency code for the internal freight"));
    add(510+y, 195, 141, 18, Fld_Vgs_Ifr_Cur_Rat, lng("Exchange rate for the internal freight"));
    add(432+y, 225, 45, 18, Fcx_Vgs_Ins_Cur_Cod, lng("Currency code for the insurance"));
    add(510+y, 225, 141, 18, Fld_Vgs_Ins_Cur_Rat, lng("Exchange rate for the insurance"));
    add(432+y, 255, 45, 18, Fcx_Vgs_Otc_Cur_Cod, lng("Currency code for the other costs"));
    add(510+y, 255, 141, 18, Fld_Vgs_Otc_Cur_Rat, lng("Exchange rate for the other costs"));
    add(432+y, 285, 45, 18, Fcx_Vgs_Ded_Cur_Cod, lng("Currency code for the deductions"));
    add(510+y, 285, 141, 18, Fld_Vgs_Ded_Cur_Rat, lng("Exchange rate for the deductions"));

    // The national currency code is placed in the header row at 832, to the right of the "Amount
    // in" header at 700, so the header reads as "Amount in" followed by the code.
    add(832+y, 90, 40, 24, Fld_Nat_Cur_Cod, lng("National currency")); 

    add(700+y, 135, 177, 18, Fld_Vgs_Inv_Amt_Nmu, lng("Amount of the invoice in national monetary units"));
    add(700+y, 165, 177, 18, Fld_Vgs_Efr_Amt_Nmu, lng("Amount of the external freight in national monetary units"));
    add(700+y, 195, 177, 18, Fld_Vgs_Ifr_Amt_Nmu, lng("Amount of the internal freight in national monetary units"));
    add(700+y, 225, 177, 18, Fld_Vgs_Ins_Amt_Nmu, lng("Amount of the insurance in national monetary units"));
    add(700+y, 255, 177, 18, Fld_Vgs_Otc_Amt_Nmu, lng("Amount of the other costs in national monetary units"));
    add(700+y, 285, 177, 18, Fld_Vgs_Ded_Amt_Nmu, lng("Amount of the deductions in national monetary units"));
    // Delivery terms code and place share the row at 375, to the right of their label at 20.
    add(160+y, 375, 45, 18, Fld_Vgs_Tod_Cod, lng("Incoterms, code"));
    add(220+y, 375, 252, 18, Fld_Vgs_Tod_Plc, lng("Incoterms, place"));

    add(160+y, 345, 174, 18, Fld_Vgs_Wgt_Grs, lng("Gross mass")); 

    add(680+y, 345, 177, 18, Fld_Vgs_Cst, lng("Total amount of added costs in national monetary units"));
    add(680+y, 375, 177, 18, Fld_Vgs_Cif, lng("Total CIF amount in national monetary units"));
  }

  public void initFacets() {
    D_asysad        sad = (D_asysad) getDocument();
    VD_asysad      vsad = (VD_asysad) getVisualDocument();
    
    // Uses the language stored by languageChanged when present; otherwise it falls back to this
    // component's locale.
    String lng = vsad.locale == null ? getLocale().getLanguage() : vsad.locale;
    // getLngIndexes returns an Integer at position 0 and a String at position 1; only the String
    // index_ is used below, to name description columns.
    Object[] IntD = sadUtil.getLngIndexes(sad, lng);
    int i = ((Integer)IntD[0]).intValue();
    String index_ = (String)IntD[1];

    DataSet vgs = ds("VGS");

    // The national currency code is bound to VGS.DCU and disabled here rather than in initRules.
    addFacetLabel(Fld_Nat_Cur_Cod, vgs.de("DCU"));
    Fld_Nat_Cur_Cod.setEnabled(false);
    DataSet inv, amt, cur;

    inv = vgs.ds("INV");
    amt = inv.ds("AMT");
    cur = inv.ds("CUR");
    addFacetBigDecimal(Fld_Vgs_Inv_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    // Columns of the currency lookup, depending on the language index
    String restricted_ = "CUR_COD [UN3] * 35; CUR_DSC" + index_ + " [X35] 220";
    // Index "4" and index "5" replace the single column with two or three description columns. Any
    // other index gives one column, for example "2" gives CUR_DSC2. Both tests can run, but at
    // most one can match.
    if("4".equals(index_)) {
      restricted_ = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220";
    }
    if("5".equals(index_)) {
      restricted_ = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220; CUR_DSC3 [X35] 220";
    }
    // All six currency-code fields share this lookup model and the same restricted_ column list.
    addFacetHistorize(Fcx_Vgs_Inv_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Inv_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetBigDecimal(Fld_Vgs_Inv_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet efr;

    // amt and cur are reused for every row, so each row reassigns both from its own dataset before
    // binding. Otherwise its fields would bind to the previous row's elements.
    efr = vgs.ds("EFR");
    amt = efr.ds("AMT");
    cur = efr.ds("CUR");
    addFacetNumeric(Fld_Vgs_Efr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    addFacetHistorize(Fcx_Vgs_Efr_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Efr_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetNumeric(Fld_Vgs_Efr_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet ifr;

    ifr = vgs.ds("IFR");
    amt = ifr.ds("AMT");
    cur = ifr.ds("CUR");
    addFacetNumeric(Fld_Vgs_Ifr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    addFacetHistorize(Fcx_Vgs_Ifr_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Ifr_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetNumeric(Fld_Vgs_Ifr_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet ins;

    ins = vgs.ds("INS");
    amt = ins.ds("AMT");
    cur = ins.ds("CUR");
    addFacetNumeric(Fld_Vgs_Ins_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    addFacetHistorize(Fcx_Vgs_Ins_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Ins_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetNumeric(Fld_Vgs_Ins_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet otc;

    otc = vgs.ds("OTC");
    amt = otc.ds("AMT");
    cur = otc.ds("CUR");
    addFacetNumeric(Fld_Vgs_Otc_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    addFacetHistorize(Fcx_Vgs_Otc_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Otc_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetNumeric(Fld_Vgs_Otc_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet ded;

    ded = vgs.ds("DED");
    amt = ded.ds("AMT");
    cur = ded.ds("CUR");
    addFacetNumeric(Fld_Vgs_Ded_Amt_Fcx, amt.de("FCX"), "OthCurVal");
    addFacetHistorize(Fcx_Vgs_Ded_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), restricted_);
    addFacetNumeric(Fld_Vgs_Ded_Cur_Rat, cur.de("RAT"), "RAT");
    addFacetNumeric(Fld_Vgs_Ded_Amt_Nmu, amt.de("NMU"), "NMU");

    DataSet wgt;

    wgt = vgs.ds("WGT");
    // Gross mass comes from the nested WGT.GRS element of VGS and stays editable.
    addFacetNumeric(Fld_Vgs_Wgt_Grs, wgt.de("GRS"), "WGT");

    // Total costs and CIF are bound to elements directly under VGS with the NMU format, and both
    // are disabled in initRules.
    addFacetNumeric(Fld_Vgs_Cst, vgs.de("CST"), "NMU");
    // Delivery terms are read from the document's TPT.TOD dataset, not from VGS. They are shown
    // read-only because initRules disables both fields.
    DataSet tpt = sad.ds("TPT");
    DataSet tod = tpt.ds("TOD");
    addFacetText(Fld_Vgs_Tod_Cod, tod.de("COD"), "X3");
    addFacetText(Fld_Vgs_Tod_Plc, tod.de("PLC"), "X35");

    addFacetNumeric(Fld_Vgs_Cif, vgs.de("CIF"), "NMU");

    addFacetChoice(Fcx_Vgs_Wrk, vgs.de("WRK"), sad.vgs_wrk);
  }

  public void intermediateReinit() {

    // Rebuilds the page first, then applies the translated texts to the rebuilt controls.
    initVisualPage();
    initVisualControlsI18n();
  }

  @Override
  public void languageChanged(Locale l) {
    D_asysad       sad = (D_asysad) getDocument();
    VD_asysad      vsad = (VD_asysad) getVisualDocument();

    // Returns before calling super when either document is missing, so no part of the language
    // change is applied then.
    if(vsad == null || sad == null) {
      return;
    }
    super.languageChanged(l);

    vsad.locale = l.getLanguage();

    // Existing facets are removed before reinit so the bindings do not stay attached to the old
    // language's lookup columns.
    removeAllFacets();
    reinit();
  }

  /**
   * Disables rates, national amounts, totals and delivery terms. Left enabled are the working
   * mode, the six foreign amounts, the six currency codes and gross mass.
   */
  public void initRules() {
    Fld_Vgs_Tod_Cod.setEnabled(false);
    Fld_Vgs_Tod_Plc.setEnabled(false);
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
    Fld_Vgs_Cst.setEnabled(false);
    Fld_Vgs_Cif.setEnabled(false);

  }
  private static String lng(String property) {
    // The English text passed in serves as the key into the "un.asybrk" message bundle.
    return IntlObj.createMessage("un.asybrk", property);
  }


}
