/*
 * Builds a read-only information page for a SAD document: each labelled field sits at a fixed
 * pixel position and is bound to an element of the D_asysad document tree, alongside a barcode and
 * a large comments memo. initVisualControls places labels and fields, initFacets binds each field
 * to a ds/de path with a format string, and initRules disables every bound field except the
 * comments memo. The layout of the assessment block depends on the ".AW.DecStd.PERefPrint"
 * configuration property. All label text goes through lng.
 */
package un.broker.asysad.client;

import java.awt.Color;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_AsnCom extends AWVisualTemplate {

    
    /**
     * Fields come from the inherited pool; each one is placed in initVisualControls and bound in
     * initFacets, so adding a field means touching both methods, and initRules too if it must stay
     * read-only.
     */
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
    /**
     * Public and not pooled; its appearance is set by setBarcodeProperties right after it is added
     * to the page.
     */
    public transient KBarCode Lbl_BarCode = new KBarCode();
    private transient ElfField Fld_Model = elfFieldPool.getElfField();
    private transient ElfField Fld_Regime = elfFieldPool.getElfField();
    private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
    private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
    private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
    private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
    private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
    private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
    private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
    private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
    private transient ElfField Fld_PstNum = elfFieldPool.getElfField();  
    private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
    private transient ElfField Ftx_Com = elfFieldPool.getElfField();
    
    public VP_AsnCom() {
        // The width of 925 matches the title stripe and border extents used in initVisualControls.
        super("asybrk.SAD", 925, 700);
        initVisualControlsI18n();
    }
    
public void intermediateReinit()
{
   // Re-runs the same localisation setup the constructor performs, so label text can be refreshed
   // without rebuilding the page.
   initVisualControlsI18n();
}

  /**
   * Applies a fixed look to the given barcode: no title, check character on, 1.1 cm bars with 0.1
   * cm left and top margins, black on white.
   */
  public void setBarcodeProperties(KBarCode barCode){
	    barCode.setBarCodeType(13);
	    barCode.setTitle("");
	    barCode.setCheckCharacter(true);
	    barCode.setCode128Set('C');
	    barCode.setUPCESytem('1');
	    barCode.setBarHeightCM(1.1);
	    barCode.setLeftMarginCM(0.1);
	    barCode.setTopMarginCM(0.1);
	    barCode.setBarCodeForeground(Color.black);
	    barCode.setBarCodeBackground(Color.white);		    
  }
    
  public void initVisualControls() {
    // Add a title stripe
    addTitleStripeAndFlag(
        0,
        0,
        925,
        25,
        lng("SAD") + " - " + lng("Information Page")
    );
    
    // Added to every x coordinate below, so changing it shifts the whole layout horizontally at
    // once.
    int y=0;
    
    addTitledBorder(10, 45, 915, 285,"");
    
    add(20+y, 60, 100, 20, lng("Customs Office"));
    add(380+y, 80, 250, 20, lng("Identification of the declaration"));
 
    add(20+y, 121, 41, 20, lng("Model"));
    add(100+y, 120, 160, 20, lng("Customs reference"));
    
    add(20+y, 180, 100, 20, lng("Declarant"));
 
    add(380+y, 120, 160, 20, lng("Declarant reference"));

// When the property is "Y", the assessment label moves left from 560 to 550 and a "/" label at x
// 712 separates the assessment number from the post-entry number shown in the next row.
if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
    add(550+y, 120, 150, 20, lng("Assessment reference"));
    add(712+y, 140, 3, 20, "/");
    add(840+y, 120, 80, 20, lng("Nbr of Items"));
} else {
    add(560+y, 120, 140, 20, lng("Assessment reference"));
    add(840+y, 120, 80, 20, lng("Nbr of Items"));
}

    addTitledBorder(10, 360, 915, 500, lng("Comments"));
    
    add(20+y, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
    add(70+y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
    
    add(380+y, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
    setBarcodeProperties(Lbl_BarCode);
    
    add(20+y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
    add(60+y, 140, 10, 20, Fld_Regime, lng("General Regime"));
    
    add(100+y, 140, 40, 20, Fld_RegYear, lng("Registration Year"));
    add(150+y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
    add(170+y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
    add(280+y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));

    add(380+y, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
    add(430+y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
    
    add(20+y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));    
    add(20+y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));    
    
// Same property as the label branch above, so labels and fields stay aligned. With "Y": year
// 550–590, serial 600–615, number 620–720, post-entry 727–745, date 749–829. Otherwise: year
// 560–600, serial 610–625, number 630–730, date 730–810. Fld_PstNum is added to the page only in
// the "Y" case.
if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
    add(550+y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
    add(600+y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
    add(620+y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
    add(727+y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
    add(749+y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
} else {
    add(560+y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
    add(610+y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
    add(630+y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
    add(730+y, 140, 80, 20, Fld_AssDat, lng("Assessment Date")); 
} 
    
// Both branches place the item count identically, at x 840 with width 30.
if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
    add(840+y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
} else {
    add(840+y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
}
      
    // Fills most of the "Comments" border that starts at y 360.
    add(20+y, 380, 880, 460, Ftx_Com, lng("Comments"));
  }
  
  public void initFacets() {
    D_asysad sad = (D_asysad) getDocument();
    VD_asysad vd = (VD_asysad) this.getVisualDocument();
    
    // Each binding walks segments with ds and ends at an element with de; the trailing string is
    // the format code handed to the facet as is.
    addFacetText(Fcx_OffCod, 
            sad.ds("IDE").
            ds("CUO").
            de("COD"), "UN5");    
    addFacetText(Fcx_OffNam, 
            sad.ds("IDE").
            ds("CUO").
            de("NAM"), "X35");
     addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
     
    addFacetText(Fld_Model, 
            sad.ds("IDE").
            ds("TYP").
            de("SAD"), "UN3");

    addFacetText(Fld_Regime, 
            sad.ds("IDE").
            ds("TYP").
            de("PRC"), "N1");
    
    // The registration year is read from AST.RYR, not from the IDE.REG segment that supplies the
    // serial, number and date.
    addFacetText(Fld_RegYear, 
            sad.ds("AST").
            de("RYR"), "N4");

    addFacetText(Fld_RegSer, 
            sad.ds("IDE").  
            ds("REG").
            de("SER"), "U1");

    addFacetText(Fld_RegNbr, 
            sad.ds("IDE").  
            ds("REG").
            de("NBR"), "N11");       
    
    addFacetDate(Fld_RegDat, 
            sad.ds("IDE").  
            ds("REG").
            de("DAT"), "Date");    
    
    addFacetText(Fld_DecYea, 
            sad.ds("DEC").
            ds("REF").
            de("YER"), "N4");
  
    addFacetText(Fcx_DecCod, 
            sad.ds("DEC").
            de("COD"), "DecCod");
    
    addFacetText(Fld_AssYea, 
            sad.ds("AST").
            de("AYR"), "N4");

    addFacetText(Fld_AssSer, 
            sad.ds("IDE").  
            ds("AST").
            de("SER"), "U1");
    
      // This binding is made whatever the configuration, even when Fld_PstNum was not placed on
      // the page.
      addFacetText(Fld_PstNum, 
            sad.ds("IDE").  
            ds("PST").
            de("NBR"), "N2");
      
    addFacetText(Fld_AssNbr, 
            sad.ds("IDE").  
            ds("AST").
            de("NBR"), "N11");       
    
    addFacetDate(Fld_AssDat, 
              sad.ds("IDE").  
              ds("AST").
              de("DAT"), "Date");
            
    // Bound as a memo to match the 300×80 multi-line area given to the declarant name.
    addFacetMemo(Fcx_DecNam, 
            sad.ds("DEC").
            de("NAM"), "X110*3*35");
            
    addFacetText(Fld_DecRef, 
            sad.ds("DEC").
            ds("REF").
            de("NBR"), "UN11");
    
    addFacetText(Fld_NbrItm,
            sad.ds("PTY").
            ds("NBR").
            de("ITM"), "N3");
    
    // This is the only bound field that initRules leaves enabled, so the free-text comment stays
    // editable.
    addFacetMemo(this.Ftx_Com, 
              sad.ds("GEN").
              de("FRE"), "X3504*35*150");
    
  }
  
  /**
   * Every ElfField except Ftx_Com is disabled, which keeps the page read-only apart from comments.
   * The barcode is not touched here.
   */
  public void initRules() {
    Fcx_OffCod.setEnabled(false);
    Fcx_OffNam.setEnabled(false);
    Fld_Model.setEnabled(false);
    Fld_Regime.setEnabled(false);
    Fld_RegYear.setEnabled(false);
    Fld_RegSer.setEnabled(false);
    Fld_RegNbr.setEnabled(false);
    Fcx_DecCod.setEnabled(false);
    Fcx_DecNam.setEnabled(false);
    Fld_RegDat.setEnabled(false);
    Fld_DecYea.setEnabled(false);
    Fld_DecRef.setEnabled(false);
    Fld_AssYea.setEnabled(false);
    Fld_AssSer.setEnabled(false);
    Fld_AssNbr.setEnabled(false);
    Fld_AssDat.setEnabled(false);
    Fld_NbrItm.setEnabled(false);
    Fld_PstNum.setEnabled(false);
  }
  /**
   * Looks up the English label as a key in the "un.asybrk" message set, so these exact strings
   * must exist as keys there.
   */
  private static String lng(String ff) {
    return IntlObj.createMessage("un.asybrk", ff);
  }
  
}
