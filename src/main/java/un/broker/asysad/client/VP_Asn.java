/*
 * Shows a declaration's assessment notice as a display-only form page: header and registration
 * identifiers, declarant and company, payment, receipt and statement data, eight global tax lines
 * and a growable list of item tax lines. initVisualControls creates the tax fields through
 * initTaxArrays and places every field and label. initFacets binds each field to a data element of
 * the D_asysad document, and initRules disables them all. initFacets and initRules read the tax
 * arrays and vectors that initTaxArrays fills, so initVisualControls must run before them.
 * reinitTaxArray compares the number of coded item tax lines with the rows built, then either adds
 * rows and enlarges the page or empties uncoded lines.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Form page whose fields come from the inherited elfFieldPool. The same field objects are shared
 * by layout (initVisualControls), data binding (initFacets), enabling (initRules) and the later
 * growth of item tax rows (reinitTaxArray).
 */
public class VP_Asn extends AWVisualTemplate {

  /**
   * Looks up the text for a key in the "un.asybrk" message set through IntlObj. Every label and
   * field caption on the page passes through here, with the English wording used as the key.
   */
  private static String lng(String property){
    return (IntlObj.createMessage("un.asybrk", property));
  }
  
  /**
   * Number of item tax rows built so far. initTaxArrays creates this many, reinitTaxArray raises
   * it to the coded line count when that count is larger, and initTaxArray sets it back to 14.
   */
  private int itemTaxesCount = 14;
  /**
   * Bordered panel behind the item tax section. It is created on the first initVisualControls call
   * and resized afterwards. reinitTaxArray reads its bounds, so initVisualControls must have run
   * first.
   */
  private JPanel panItemTax = null; 
  public int getItemTaxesCount() {
    return itemTaxesCount;
  }

  public void setItemTaxesCount(int itemTaxesCount) {
    this.itemTaxesCount = itemTaxesCount;
  }

  /**
   * Each field is taken from the inherited pool and marked transient, so Java serialization of the
   * page skips it.
   */
  private transient ElfField Lbl_Status           = elfFieldPool.getElfField();
  /**
   * The barcode is the one display item built directly rather than taken from the pool, and
   * setBarcodeProperties configures it during layout.
   */
  public  transient KBarCode Lbl_BarCode          = new KBarCode();
  private transient ElfField Fcx_OffCod           = elfFieldPool.getElfField();
  private transient ElfField Fcx_OffNam           = elfFieldPool.getElfField();
  private transient ElfField Fld_Model            = elfFieldPool.getElfField();
  private transient ElfField Fld_RegYear          = elfFieldPool.getElfField();
  private transient ElfField Fld_RegSer           = elfFieldPool.getElfField();
  private transient ElfField Fld_RegNbr           = elfFieldPool.getElfField();
  private transient ElfField Fld_Regime           = elfFieldPool.getElfField();
  private transient ElfField Fcx_DecCod           = elfFieldPool.getElfField();
  private transient ElfField Fcx_DecNam           = elfFieldPool.getElfField();
  private transient ElfField Fld_AccCod           = elfFieldPool.getElfField();
  private transient ElfField Fld_ModPay           = elfFieldPool.getElfField();
  private transient ElfField Fld_RegDat           = elfFieldPool.getElfField();
  private transient ElfField Fld_DecYea           = elfFieldPool.getElfField();
  private transient ElfField Fld_DecRef           = elfFieldPool.getElfField();
  private transient ElfField Fcx_CmpCod           = elfFieldPool.getElfField();
  private transient ElfField Fcx_CmpNam           = elfFieldPool.getElfField();
  private transient ElfField Fld_RcpNbr           = elfFieldPool.getElfField();
  private transient ElfField Fld_RcpSer           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloTx1           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloTx2           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloDe1           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloDe2           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloTx3           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloDe3           = elfFieldPool.getElfField();
  private transient ElfField Fld_ItnTot           = elfFieldPool.getElfField();
  private transient ElfField Fld_AssYea           = elfFieldPool.getElfField();
  private transient ElfField Fld_AssSer           = elfFieldPool.getElfField();
  private transient ElfField Fld_AssNbr           = elfFieldPool.getElfField();
  private transient ElfField Fld_AssDat           = elfFieldPool.getElfField();
  private transient ElfField Fld_RcpDat           = elfFieldPool.getElfField();
  private transient ElfField Fld_StaNbr           = elfFieldPool.getElfField();
  private transient ElfField Fld_StaSer           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloAm1           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloAm2           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloAm3           = elfFieldPool.getElfField();
  private transient ElfField Fld_GloTot           = elfFieldPool.getElfField();
  private transient ElfField Fld_TotGen           = elfFieldPool.getElfField();
  private transient ElfField Fld_SitPay           = elfFieldPool.getElfField();
  private transient ElfField Fld_SitAmt           = elfFieldPool.getElfField();
  private transient ElfField Fld_NbrItm           = elfFieldPool.getElfField();
  private transient ElfField Fld_StaDat           = elfFieldPool.getElfField();
  private transient ElfField Fld_PstNum           = elfFieldPool.getElfField();
  
  private transient ElfField [] globalTaxesCodes  = null;
  private transient ElfField [] globalTaxesDesc   = null;
  private transient ElfField [] globalTaxesAmt    = null;
  /**
   * These three vectors are kept in step: index i of each holds the code, description and amount
   * field of item tax line i+1.
   */
  private transient Vector<ElfField> itemTaxesCodes   = new Vector<ElfField>();
  private transient Vector<ElfField> itemTaxesDesc    = new Vector<ElfField>();
  private transient Vector<ElfField> itemTaxesAmt     = new Vector<ElfField>();
  
  private transient JTable fddTable = null;
  private transient JScrollPane sp = null;
    
  /**
   * Passes the message key and a 925 by 790 page size to the template, then runs the inherited
   * initVisualControlsI18n.
   */
  public VP_Asn() {
    super("asybrk.SAD", 925, 790);
    initVisualControlsI18n();
  }

  /**
   * Binds each field to a data element. The element is reached by chaining ds(...) sub-data-sets
   * and ending with de(...), and the last argument names the format used for the field.
   */
  public void initFacets() {
    D_asysad       sad       = (D_asysad)         getDocument();
    VD_asysad vd   = (VD_asysad)  getVisualDocument();  
    addFacetLabel(Lbl_Status , sad.ds("LBL").de   ("AST")                               );
    addFacet(     Lbl_BarCode, sad.ds("IDE").de   ("BAR")                               );     
    addFacetText( Fcx_OffCod , sad.ds("IDE").ds   ("CUO").de  ("COD"),  "UN5"         );
    addFacetText( Fcx_OffNam , sad.ds("IDE").ds   ("CUO").de  ("NAM"),  "X35"         );
    addFacetText( Fld_Model  , sad.ds("IDE").ds   ("TYP").de  ("SAD"),  "UN3"         );
    addFacetText( Fld_Regime , sad.ds("IDE").ds   ("TYP").de  ("PRC"),  "N1"          );

    addFacetText( Fld_RegYear, sad.ds("AST").de   ("RYR"),              "N4"          );
    addFacetText( Fld_RegSer , sad.ds("IDE").ds   ("REG").de  ("SER"),  "U1"          );
    addFacetText( Fld_RegNbr , sad.ds("IDE").ds   ("REG").de  ("NBR"),  "N11"         );  
    addFacetText( Fld_DecYea , sad.ds("DEC").ds   ("REF").de  ("YER"),  "N4"          );
    addFacetText( Fcx_DecCod , sad.ds("DEC").de   ("COD"),              "DecCod"      );
    addFacetMemo( Fcx_DecNam , sad.ds("DEC").de   ("NAM"),              "X110*3*35"   );
    addFacetText( Fld_AccCod , sad.ds("FIN").de   ("ACC"),              "AccHolCod"   );
    addFacetText( Fld_ModPay , sad.ds("FIN").de   ("MPN"),              "X35"         );
    addFacetDate( Fld_RegDat , sad.ds("IDE").ds   ("REG").de  ("DAT"),  "Date"             );
    addFacetText( Fld_DecRef , sad.ds("DEC").ds   ("REF").de  ("NBR"),  "UN11"        );
    addFacetText( Fld_AssYea , sad.ds("AST").de   ("AYR"),              "N4"          );
    addFacetText( Fld_AssSer , sad.ds("IDE").ds   ("AST").de  ("SER"),  "U1"          );
    addFacetText( Fld_AssNbr , sad.ds("IDE").ds   ("AST").de  ("NBR"),  "N11"         );
    addFacetText( Fld_PstNum , sad.ds("IDE").ds   ("PST").de  ("NBR"),  "N2"          );
    addFacetDate( Fld_AssDat , sad.ds("IDE").ds   ("AST").de  ("DAT"),  "Date"             );
    addFacetText( Fld_NbrItm , sad.ds("PTY").ds   ("NBR").de  ("ITM"),  "N3"          );   
    addFacetText( Fcx_CmpCod , sad.ds("AST").de   ("CMP")            ,  "CmpCod"      );
    addFacetMemo( Fcx_CmpNam , sad.ds("AST").de   ("NAM")            ,  "CmpNam"      );
    addFacetText( Fld_RcpSer , sad.ds("IDE").ds   ("RCP").de  ("SER"),  "UN1"         );
    addFacetText( Fld_RcpNbr , sad.ds("IDE").ds   ("RCP").de  ("NBR"),  "N11"         );
    addFacetDate( Fld_RcpDat , sad.ds("IDE").ds   ("RCP").de  ("DAT"),  "Date"           );
    addFacetText( Fld_StaNbr , sad.ds("AST").de   ("STN"),              "UN11"            );
    addFacetDate( Fld_StaDat , sad.ds("AST").de   ("STD"),              "Date"            );
    addFacetText( Fld_StaSer , sad.ds("AST").de   ("STS"),              "UN1"         );
    KNumberedSubDataSet gtx_tax = (KNumberedSubDataSet) sad.ds("GTX").ds("GLT");
    DS_Gtx  lin = null;
    lin = (DS_Gtx) gtx_tax.at(1);
    addFacetText(      Fld_GloTx1, lin.de("COD"), "UN3"               );
    addFacetText(      Fld_GloDe1, lin.de("DSC"), "X35"               );
    addFacetNumeric(   Fld_GloAm1, lin.de("AMT"), "NMU"               );
    lin = (DS_Gtx) gtx_tax.at(2);
    addFacetText(      Fld_GloTx2, lin.de("COD"), "UN3"               );
    addFacetText(      Fld_GloDe2, lin.de("DSC"), "X35"               );
    addFacetNumeric( Fld_GloAm2, lin.de("AMT"), "NMU"            );
    lin = (DS_Gtx) gtx_tax.at(3);
    addFacetText(      Fld_GloTx3, lin.de("COD"), "UN3"               );
    addFacetText(      Fld_GloDe3, lin.de("DSC"), "X35"               );
    addFacetNumeric(   Fld_GloAm3, lin.de("AMT"), "NMU"               );
   
    // Global taxes beyond the third: use the existing line, or let at() provide one if missing
    for (int i=0; i< globalTaxesAmt.length; i++){
    	if(gtx_tax.getDocument(3+i+1)==null)
    		lin = (DS_Gtx) gtx_tax.at(3+i+1);    
    	else 
    		lin=(DS_Gtx)  gtx_tax.getDocument(3+i+1);
    	
    	addFacetNumericPositive(globalTaxesAmt[i], lin.de("AMT"), "NMU" );
        
        addFacetText(globalTaxesCodes[i], lin.de("COD"), "UN3" );
        addFacetText(globalTaxesDesc[i], lin.de("DSC"), "X35" );
    }
    
    KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) sad.ds("AST").ds("ITX"); 
    DS_AstTax  lin2 = null;
    for (int i=0; i< itemTaxesCodes.size(); i++){
      lin2 = (DS_AstTax) sds_tax.at(i+1); 
      addFacetNumericPositive(itemTaxesAmt.get(i), lin2.de("AMT"), "NMU" );
      
      addFacetText(itemTaxesCodes.get(i), lin2.de("COD"), "UN3" );
      addFacetText(itemTaxesDesc.get(i), lin2.de("DSC"), "X35" );
    }
        
    // Totals and the payment situation are bound here. The item total comes from AST, the global
    // total from the FIN AMT FEE element, the general total from FIN AMT DTY and the situation
    // amount from FIN AMT TBP. Unlike global amounts 1 to 3, these use the positive-only numeric
    // facet.
    addFacetNumericPositive(  Fld_ItnTot, sad.ds("AST"      ).de("TOT")    ,  "NMU"            );
    addFacetNumericPositive(  Fld_GloTot, sad.ds("FIN"      ).ds("AMT").de("FEE"), "NMU" );
    addFacetNumericPositive(  Fld_TotGen, sad.ds("FIN"      ).ds("AMT").de("DTY"), "NMU" );
    addFacetText(     Fld_SitPay, sad.ds("AST"      ).de   ("SIT"  )    ,  "X25"            );    
    addFacetNumericPositive(   Fld_SitAmt, sad.ds("FIN"      ).ds("AMT").de("TBP"), "NMU" );
    
  }
  
  /**
   * Disables every field bound in initFacets, which makes the page read-only. The loops cover only
   * the rows that exist when this runs, so reinitTaxArray disables the rows it adds itself. The
   * status label and barcode are not touched.
   */
  public void initRules() {
    Fcx_OffCod.setEnabled( false );
    Fcx_OffNam.setEnabled( false );
    Fld_Model .setEnabled( false );
    Fld_Regime .setEnabled( false );
    Fld_RegYear.setEnabled( false );
    Fld_RegSer .setEnabled( false );
    Fld_RegNbr .setEnabled( false );
    Fcx_DecCod .setEnabled( false );
    Fcx_DecNam .setEnabled( false );
    Fld_AccCod .setEnabled( false );
    Fld_ModPay .setEnabled( false );
    Fld_RegDat .setEnabled( false );
    Fld_DecYea .setEnabled( false );
    Fld_DecRef .setEnabled( false );
    Fld_AssYea .setEnabled( false );
    Fld_AssSer .setEnabled( false );
    Fld_AssNbr .setEnabled( false );
    Fld_AssDat .setEnabled( false );
    Fld_NbrItm .setEnabled( false );
    Fcx_CmpCod .setEnabled( false );
    Fcx_CmpNam .setEnabled( false );
    Fld_RcpSer .setEnabled( false );
    Fld_RcpNbr .setEnabled( false );
    Fld_RcpDat .setEnabled( false );
    Fld_StaNbr .setEnabled( false );
    Fld_StaDat .setEnabled( false );
    Fld_StaSer .setEnabled( false );
    Fld_ItnTot .setEnabled( false );
    Fld_GloTx1 .setEnabled( false );
    Fld_GloTx2 .setEnabled( false );
    Fld_GloTx3 .setEnabled( false );
    Fld_GloDe1 .setEnabled( false );
    Fld_GloDe2 .setEnabled( false );
    Fld_GloDe3 .setEnabled( false );
    Fld_GloAm1 .setEnabled( false );
    Fld_GloAm2 .setEnabled( false );
    Fld_GloAm3 .setEnabled( false );
    Fld_GloTot .setEnabled( false );
    Fld_TotGen .setEnabled( false );
    Fld_SitPay .setEnabled( false );
    Fld_SitAmt .setEnabled( false );

    
    for (int i=0; i< itemTaxesCodes.size(); i++){
      itemTaxesCodes.get(i).setEnabled( false );
      itemTaxesDesc.get(i).setEnabled( false );
      itemTaxesAmt.get(i).setEnabled( false );
    } 
    
    for (int i=0; i< globalTaxesCodes.length; i++){
      globalTaxesCodes[i].setEnabled( false );
      globalTaxesDesc[i].setEnabled( false );
      globalTaxesAmt[i].setEnabled( false );
    }
    
    Fld_PstNum .setEnabled( false );
  }
 
   /**
    * Lays out the page, giving each add call an x, y, width and height. It starts with
    * initTaxArrays, so each call builds fresh tax field objects before placing them.
    */
   public void initVisualControls() {
    int z;
    // y stays 0 and is added only to the first coordinate of each add call.
    int y = 0;
    initTaxArrays();
    addTitleStripeAndFlag(   0, 0, 925, 25,   lng("SAD") + " - " + lng("Assessment Notice"));
    addTitledBorder(    10, 45, 915,  285,""    );  
    add( y+ 20, 60, 100, 20,  lng("Customs Office")                                  ); 
    add( y+ 380, 80, 250, 20,  lng("Identification of the declaration")              );
    add( y+ 20, 121, 41, 20, lng("Model")                                            );
    add( y+ 100, 120, 160, 20, lng("Customs reference")                                );
    add( y+ 20, 180, 100, 20, lng("Declarant")                                       );
    
    add( y+ 380, 120, 160, 20, lng("Declarant reference")                            ); 
    
    // When the ".AW.DecStd.PERefPrint" property is "Y", the assessment reference label moves to x
    // 550 and a "/" is placed at x 712, next to where the post-entry number field goes in the
    // matching branch below. "Y".equals is used so that a missing property value selects the else
    // layout.
    if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
    	add( y+550, 120, 150,  20,  lng("Assessment reference")                            ); 
    	add( y+712, 140, 3,  20,  "/");
        add( y+840, 120, 80,  20,  lng("Nbr of Items")                                       ); 
    }
    else{
        add( y+560, 120, 150,  20,  lng("Assessment reference")                            ); 
        add( y+840, 120, 80,  20,  lng("Nbr of Items")                                       ); 
    }
    
    // The first call creates the item tax panel with height 410. Later calls keep its position and
    // width but set the height to 420, which replaces any height added by reinitTaxArray.
    if (panItemTax== null)
      panItemTax = getTitledBorder( 10, 360, 915,  410    ,""         );
    else{
      Rectangle rec = panItemTax.getBounds();
      rec.setSize(rec.width, 420); 
      panItemTax.setBounds(rec);
      panItemTax.repaint();
    }
    
    addTitledBorder( 480, 630, 422, 120, ""        ); 
    // z shifts the payment, receipt and tax rows down. For example, the mode of payment label sits
    // at 340 + 35 = 375 and its field at 360 + 35 = 395.
    z = 35;
    add( y+  20, 340+z, 130, 20,  lng("Mode of payment")                           );
    add( y+ 210, 340+z, 130, 20,  lng("Account number")                            );
    
    add( y+  20,360+z+40, 96, 20,  lng("Items taxes")                                 );
    add( y+ 460, 179, 100, 20,  lng("Company")                                        );
    add( y+ 400, 340+z, 168, 20,  lng("Receipt number and date")                      );
    add( y+ 460, 400+z, 96, 20,  lng("Global taxes")                                  );
    add( y+ 500, 600+z+60, 240, 20,  lng("Total assessed amount for the declaration") );
    add( y+ 500, 600+z+80, 130, 20,  lng("Amount currently")                           );
    add( y+ 670, 340+z, 190, 20,  lng("Statement number and date")                    );
    add( y+ 600, 600+z, 160, 20,  lng("Total Global Taxes")                           );
    add( y+ 600, 600+z+20, 135, 20,  lng("Total Items Taxes")                          );
      
    add( y+ 360,  25,   300,  24,  Lbl_Status                                        );
    add( y+ 380,  46,   430,  33,  Lbl_BarCode, lng("Declaration identification, Barcode") ); 
    setBarcodeProperties( Lbl_BarCode );  
    add( y+  20, 80,  41, 20,  Fcx_OffCod, lng("Office Code")                   );
    add( y+  70, 80,  150, 20,  Fcx_OffNam, lng("Office Name")                    );
    add( y+  20, 140, 30, 20,   Fld_Model , lng("Model of Declaration")            );
    add( y+  60, 140,  10, 20,   Fld_Regime, lng("General Regime")                   );
    add( y+  100 , 140,  40, 20, Fld_RegYear, lng("Registration Year")                );
    add( y+  150 , 140,  15, 20, Fld_RegSer, lng("Registration serial")              );
    add( y+  170 , 140,  100, 20, Fld_RegNbr, lng("Registration number")              );
    add( y+  280 , 140,  80, 20, Fld_RegDat, lng("Registration Date")                 );
    
    add( y+  380, 140,  40, 20, Fld_DecYea, lng("Declarant reference Year")          );
    add( y+  430, 140, 100, 20, Fld_DecRef, lng("Declarant reference number")        );
    
    add( y+  20, 200,  140, 20, Fcx_DecCod, lng("Declarant Code")                   );
    add( y+  20, 240,  300, 80, Fcx_DecNam, lng("Declarant Name")                    );
    
    // The same property chooses where the assessment fields go. Only in the "Y" layout is
    // Fld_PstNum placed, between the assessment number and the assessment date.
    if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
     add( y+   550, 140,  40, 20, Fld_AssYea, lng("Assessment Year")                 );
     add( y+   600, 140,  15, 20, Fld_AssSer, lng("Assessment Serial")               );
     add( y+   620, 140, 100, 20, Fld_AssNbr, lng("Assessment Number")               );
     add( y+   727, 140, 18, 20, Fld_PstNum, lng("Post-entry nb.")                   );
     add( y+   749, 140,  80, 20, Fld_AssDat, lng("Assessment Date")                  );
    }
    else{
     add( y+   560, 140,  40, 20, Fld_AssYea, lng("Assessment Year")                 );
     add( y+   610, 140,  15, 20, Fld_AssSer, lng("Assessment Serial")               );
     add( y+   630, 140, 100, 20, Fld_AssNbr, lng("Assessment Number")               );
     add( y+   740, 140,  80, 20, Fld_AssDat, lng("Assessment Date")                  );
    }
    if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
      add( y+   840,   140,  30, 20,  Fld_NbrItm, lng("Number of items")                  );
    }
    else{
      add( y+   840,   140,  30, 20,  Fld_NbrItm, lng("Number of items")                  );
    }
    add( y+  210,   360+z,  140, 20, Fld_AccCod, lng("Accounting Code")                );
    add( y+  20,   360+z, 140, 20, Fld_ModPay, lng("Mode of Payment")                 );
    add( y+  460,   200, 140, 20, Fcx_CmpCod, lng("Company Code")                   );
    add( y+  460,   240, 300, 80, Fcx_CmpNam, lng("Company Name")                   );
    
    add( y+ 420,   360+z, 100, 20, Fld_RcpNbr, lng("Receipt Number")                );
    add( y+ 400,   360+z,  15, 20, Fld_RcpSer, lng("Receipt Serial")                );
    
    add( y+ 460,   420+z,  25, 20, Fld_GloTx1, lng("Global Tax Code 1")             );
    add( y+ 460,   440+z,  25, 20, Fld_GloTx2, lng("Global Tax Code 2")             );
    add( y+ 500,   420+z, 240, 20, Fld_GloDe1, lng("Global Tax Description 1")      );
    add( y+ 500,   440+z, 240, 20, Fld_GloDe2, lng("Global Tax Description 2")      );
    add( y+ 460,   460+z,  25, 20, Fld_GloTx3, lng("Global Tax Code 3")             );
    add( y+ 500,   460+z, 240, 20, Fld_GloDe3, lng("Global Tax Description 3")      );

    // Item tax rows are stacked 20 px apart from y 455, so row i sits at 455 + 20 * i. With 14
    // rows the last one is at 455 + 260 = 715. Captions are numbered from 1.
    int zExtra = 0;
    for (int i=0; i< itemTaxesCodes.size(); i++){
      add( y+  20,   420+z+zExtra,  25, 20, itemTaxesCodes.get(i), lng("Items Tax") + " " + (i+1)         );
      add( y+  60,   420+z+zExtra, 240, 20, itemTaxesDesc.get(i)                   , lng("Items Tax Description") + " " + (i+1));
      add( y+  320,   420+z+zExtra, 120, 20, itemTaxesAmt.get(i),  lng("Items Tax Amount") + " " + (i+1)         );
      zExtra += 20; 
    }
    
    add( y+  760,    600+z+20,  120,    20,  Fld_ItnTot, lng("Total Items Taxes")                );
    add( y+ 530,   360+z,  80, 20, Fld_RcpDat, lng("Receipt Date")                  );
    add( y+ 690,   360+z, 100, 20, Fld_StaNbr, lng("Statement Number")              );
    add( y+ 670,   360+z,  15, 20, Fld_StaSer, lng("Statement Serial")              ); 
    add( y+  760,   420+z, 120, 20, Fld_GloAm1, lng("Global Tax Amount 1")           );
    add( y+  760,   440+z, 120, 20, Fld_GloAm2, lng("Global Tax Amount 2")           );
    add( y+  760,   460+z, 120, 20, Fld_GloAm3, lng("Global Tax Amount 3")           );
    
    int zExtra2 = 20;
    for (int i=0; i< globalTaxesCodes.length; i++){
      add( y+  460,   460+z+zExtra2,  25, 20, globalTaxesCodes[i], lng("Global Tax Code") + " " + (3+i+1)              );
      add( y+  500,   460+z+zExtra2, 240, 20, globalTaxesDesc[i]                           , lng("Global Tax Description") + " " + (3+i+1));
      add( y+  760,   460+z+zExtra2, 120, 20, globalTaxesAmt[i],  lng("Global Tax Amount") + " " + (3+i+1) );
      zExtra2 += 20; 
    }
    add( y+  760,   460+z+zExtra2+20, 120, 20, Fld_GloTot, lng("Total Global Taxes")                );
    add( y+  760,   600+z+60, 120, 20, Fld_TotGen, lng("Total General")                    );
    add( y+  620,   600+z+80, 120, 20, Fld_SitPay, lng("Situation of Payment")              );
    add( y+  760,   600+z+80, 120, 20, Fld_SitAmt, lng("Amount for the Situation of payment")   );
    add( y+  800, 360+z, 80, 20, Fld_StaDat, lng("Statement Date")                     );
  }
    
  /**
   * Re-runs the inherited internationalised initialisation, the same call the constructor makes.
   */
  public void intermediateReinit(){
	  initVisualControlsI18n();
  }

  @Override
  public void removeAllFacets() {
	super.removeAllFacets();
  }

  /**
   * Applies fixed barcode settings: an empty title, a check character, black bars 1.1 cm high on
   * white, and 0.1 cm left and top margins.
   */
  public void setBarcodeProperties( KBarCode barCode ){ 
    barCode.setBarCodeType(13);
    barCode.setTitle       ("");
    barCode.setCheckCharacter(true);
    barCode.setCode128Set('C');
    barCode.setUPCESytem  ('1');
    barCode.setBarHeightCM(1.1);
    barCode.setLeftMarginCM(0.1);
    barCode.setTopMarginCM(0.1);
    barCode.setBarCodeForeground(Color.black);
    barCode.setBarCodeBackground(Color.white);
  }
  
  /**
   * The global arrays are allocated only once, but all five slots are refilled from the pool on
   * every call. The item vectors are replaced on every call with exactly itemTaxesCount new rows,
   * which drops any rows added earlier from these references.
   */
  private void initTaxArrays(){
    if (globalTaxesCodes == null){
      globalTaxesCodes = new ElfField[5];
    }
    if (globalTaxesDesc == null){
      globalTaxesDesc = new ElfField[5];
    }
    if (globalTaxesAmt == null){
      globalTaxesAmt = new ElfField[5];
    }
    
    itemTaxesCodes = new Vector<ElfField>();
    itemTaxesAmt = new Vector<ElfField>();
    itemTaxesDesc = new Vector<ElfField>();

    for (int i=0; i< 5; i++){
      globalTaxesCodes[i]       = elfFieldPool.getElfField();
      globalTaxesDesc[i]   = elfFieldPool.getElfField();
      globalTaxesAmt[i]        = elfFieldPool.getElfField();
    } 
    for (int i=0; i< itemTaxesCount; i++){
      itemTaxesCodes.add(i,  elfFieldPool.getElfField());
      itemTaxesDesc.add(i,  elfFieldPool.getElfField());
      itemTaxesAmt.add(i, elfFieldPool.getElfField());
    }
  }

  /**
   * Sets the row count back to 14 before the facets are removed and the page is reinitialised, so
   * any rebuild driven by itemTaxesCount during reinit sees 14. The space index is rebuilt both
   * before and after reinit.
   */
  public void initTaxArray(){
    setItemTaxesCount(14);
    removeAllFacets();
    getSpaceIndex().rebuilt(this);
    reinit();
    getSpaceIndex().rebuilt(this);
    repaint();
  }

  /**
   * Brings the item tax rows in line with the coded lines in the document. Rows added here are
   * laid out, bound and disabled on the spot, because initFacets and initRules have already run
   * for the existing rows. panItemTax must already exist.
   */
  public void reinitTaxArray(){
    int y = 0;
    int z = 35;
    D_asysad       sad    = (D_asysad)       getDocument(); 
    KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) sad.ds("AST").ds("ITX"); 
    DS_AstTax  lin2 = null;
    // count is the number of lines with a non-empty code, not the highest line position. A
    // document whose only coded lines are 1 and 20 gives 2.
    int count = countTax(sds_tax);
    Rectangle rec = panItemTax.getBounds();
    if (count > itemTaxesCount){
      // grown is the extra height for the new rows. Going from 14 rows to 17 gives (17 - 14) * 20
      // = 60.
      int grown = (count - itemTaxesCount)*20;
      // The panel grows 20 px per line over itemTaxesCount, so going from 14 to 17 adds 60 px.
      if (count > 14){
        rec.setSize(rec.width, rec.height + grown); 
        panItemTax.setBounds(rec);
        panItemTax.repaint(); 
      }
      // New rows continue the stack from initVisualControls. With 14 existing rows, the first new
      // row (index 14) sits at 455 + 280 = 735.
      int zExtra = 20 * itemTaxesCount;
      for (int i=itemTaxesCount; i< count; i++){ 
        itemTaxesCodes.add(i,  elfFieldPool.getElfField());
        itemTaxesDesc.add(i,  elfFieldPool.getElfField());
        itemTaxesAmt.add(i, elfFieldPool.getElfField());
        add( y+  20,   420+z+zExtra,  25, 20, itemTaxesCodes.get(i), lng("Items Tax") + " " + (i+1)     );
        add( y+  60,   420+z+zExtra, 240, 20, itemTaxesDesc.get(i)                   , lng("Items Tax Description") + " " + (i+1));
        add( y+  320,   420+z+zExtra, 120, 20, itemTaxesAmt.get(i),  lng("Items Tax Amount") + " " + (i+1)   );
        zExtra += 20; 
        
        // Each new row is bound to document line i+1, which keeps the 1-based numbering used in
        // initFacets.
        lin2 = (DS_AstTax) sds_tax.at(i+1); 
        addFacetNumericPositive(itemTaxesAmt.get(i), lin2.de("AMT"), "NMU" );
        
        addFacetText(itemTaxesCodes.get(i), lin2.de("COD"), "UN3" );
        addFacetText(itemTaxesDesc.get(i), lin2.de("DSC"), "X35" );
        itemTaxesCodes.get(i).setEnabled( false );
        itemTaxesDesc.get(i).setEnabled( false );
        itemTaxesAmt.get(i).setEnabled( false );
      }
      
      // Stores the new row count so the next call adds only rows beyond it. The space index is
      // then rebuilt so that it includes the added fields.
      setItemTaxesCount(count);
      getSpaceIndex().rebuilt(this);
      // The page grows by the same amount as the panel. Preferred size is set as well as
      // size, so containers that lay out by preferred size see the taller page.
      Dimension pageDim = this.getSize(); 
      pageDim.setSize(pageDim.width, pageDim.height + grown); 
      this.setSize(pageDim);
      this.setPreferredSize(pageDim);
      repaint();

    }else{
      // Lines count+1 to itemTaxesCount that have no code are emptied; for example, count 3 with
      // 14 rows clears the uncoded lines among 4 to 14. A coded line past position count is kept.
      for (int i=count+1; i<= itemTaxesCount; i++){
        // at(i) is used here, as in initFacets, to reach lines up to the current row count.
        lin2 = (DS_AstTax) sds_tax.at(i); 
        // A line counts as uncoded when its code, read with "" as the getString argument, equals
        // the empty string. Only those lines have their amount, code and description set to null.
        if ("".equals(lin2.de("COD").getString(""))){
          lin2.de("AMT").tryToSetContentNull();
          lin2.de("COD").tryToSetContentNull();
          lin2.de("DSC").tryToSetContentNull();
        }
      }
      
    }
  }
  
  /**
   * Walks documents 1 to countDocuments() through getDocument and counts those whose code is not
   * the empty string. An empty sub-data-set gives 0.
   */
  private int countTax(KNumberedSubDataSet res_tax_sds){
    int count = 0;
    for(int j=1; j<= res_tax_sds.countDocuments(); j++) {
      DS_AstTax res_tax =(DS_AstTax) res_tax_sds.getDocument(j);
      
      if (!"".equals(res_tax.de("COD").getString("")))
        count++;
    }
    return count;
  }
  
}
