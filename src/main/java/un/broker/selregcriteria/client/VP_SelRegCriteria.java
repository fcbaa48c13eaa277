/*
 * Builds the editing page for a regional selectivity criterion. initVisualControls places labels
 * and widgets at fixed pixel positions, initFacets binds each widget to an element of
 * D_SelRegCriteria, and initRules attaches the criteria checks to CRI. initFacets first calls
 * initAdminData, which asks the middle tier which administrations the user may use; the flags it
 * sets decide whether the administration field is shown and in which form. One RuleTextPane is
 * shared by the CRI facet and both R_CheckCriteria rules, so the rules check the same text the
 * user edits.
 */
package un.broker.selregcriteria.client;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.swing.KTextArea;
import so.swing.KTextField;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;
import un.broker.selnatcriteria.client.rules.R_CheckCriteria;
import un.kernel.client.FormatDictionary;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

/**
 * This class contains code to manage client GUI part of selectivity regional criteria.
 * "Export flag" & "Import flag" checkboxes show the export/import information of the criteria.
 */

@SuppressWarnings("serial")
public class VP_SelRegCriteria extends AWVisualTemplate implements C_SelRegCriteria
{
  private transient KTextField Fcx_CriCod     = getKTextField();                   // code
  private transient ElfField   Fld_BegDate    = elfFieldPool.getElfField();        // begin date
  private transient KTextField Fld_CriDocl    = getKTextField();
  private transient JCheckBox Fld_ExpFlg     = new JCheckBox();                     // criteria for export
  private transient KTextArea Fld_CriDoc     = new KTextArea();                   // criteria documentation
  /**
   * Shared with the CRI facet and both criteria rules, so replacing it would leave the rules
   * checking a different pane.
   */
  private transient RuleTextPane Fld_CriRul     = new RuleTextPane(new CriteriaParserEnvironment());                // criteria rules
  private transient ElfField   Fld_EndDate    = elfFieldPool.getElfField();        // end date
  private transient JCheckBox Fld_ImpFlg     = new JCheckBox();                     // criteria for import
  private transient ElfField   Fld_Adm        = elfFieldPool.getElfField();        // administration

  /**
   * Set only by initAdminData: flgSuperAdmin when the authorised list is ALL, flgAdmin for ALL or
   * a non-empty list; both stay false if the middle event returns no result.
   */
  private boolean flgSuperAdmin = false;
  private boolean flgAdmin = false;
  /**
   * Holds the split administration codes for the restricted combo model; stays null for
   * super-administrators and for users with no list.
   */
  private DataSet adminData = null;
  private JLabel jAdmin = null;

  public VP_SelRegCriteria()
  {
    super("asybrk", 675, 665);

    // Kept as a field so initFacets can hide it along with Fld_Adm.
    jAdmin = new JLabel(lng("Administration"));

    // initialise GUI elements through resource bundle
    // so that GUI is localised properly
    this.initVisualControlsI18n();
  }

  public void initVisualControls()
  {
    addTitleStripeAndFlag(0,  0, 675,  24, lng("Selectivity Regional Criteria"));
    addTitledBorder(10, 60, 600, 520,"");

    add( 20, 80, 110, 20, lng("Code")                     );
    add(290, 80, 120, 20, jAdmin                          );
    add( 20,120, 100, 20, lng("Valid from")               );
    add(183,160,  75, 20, lng("Export")                   );
    add( 20,160, 121, 20, lng("Criteria for")             );
    add( 20,200, 168, 20, lng("Documentation")            );
    add( 20,380, 162, 20, lng("Criteria")                 );
    add(300,160, 100, 20, lng("Import")                   );

    add(130, 80, 139, 20, Fcx_CriCod,  lng("Code")        );
    add(410, 80, 100, 20, Fld_Adm   ,  lng("Administration"));
    add(130,120, 100, 20, Fld_BegDate, lng("Begining date"));
    add(290,120, 100, 20, Fld_EndDate, lng("End Date")    );
    add(150,160,  20, 20, Fld_ExpFlg,  lng("Export flag") );
    add(270,160,  20, 20, Fld_ImpFlg,  lng("Import flag") );
    add( 20,240,570,120, Fld_CriDoc,  lng("Documentation for criteria") );

    // The rule pane is wrapped in its own scroll pane with explicit bounds; the scroll pane is
    // unfocusable so focus goes to the text pane.
    JScrollPane sp = new JScrollPane(this.Fld_CriRul);
    sp.setBounds(20, 480, 570,120);
    sp.setFocusable(false);

    this.Fld_CriRul.setToolTipText(lng("Criteria"));
    this.add(sp);
  }

  public void initFacets()
  {
    D_SelRegCriteria doc = (D_SelRegCriteria) getDocument();

    addFacet( Fcx_CriCod, doc.de("COD"),  KVisualDocument.fmt_UN17());
    String restricted = "ADM_COD * 75; ADM_NAM 320";
    // Must run before the branches below, which read the flags it sets.
    initAdminData();
    if (flgAdmin) {
      if (de("ADM").isEnabled()) { //administation combo box is enabled - main administration
        // Super-administrators get the whole administration table; other administrators get a
        // combo restricted to the codes in adminData, matched on ADM_COD.
        if (flgSuperAdmin) {
          addFacetHistorize(this.Fld_Adm,doc.de("ADM"), DHMMapManager.getModel(doc, "UN_ADM_TAB",0),"ADM_CODNAM" );
        }
        else
        {
          addFacetHistorizeRestrictedMultipleData(this.Fld_Adm, doc.de("ADM"),
           RestrictComboBoxModelMultipleDataFactory.getComponent(this.adminData, DHMMapManager.getModel(doc, "UN_ADM_TAB", 0),
             FormatDictionary.getInstance().getLookupFormat(restricted), "ADM_COD"), restricted, null);
        }
      }
      else
      {
        // A disabled ADM element is only shown as text in UN5 format.
        addFacetText(this.Fld_Adm,de("ADM"),"UN5");
      }
    }
    else
    {
      // Without authorised administrations the label and field are hidden and ADM gets no facet.
      this.jAdmin.setVisible(false);
      this.Fld_Adm.setVisible(false);
    }

    addFacetDate(Fld_BegDate, doc.ds("DAT").de("BEG"),"Date");
    addFacetDate(Fld_EndDate, doc.ds("DAT").de("END"),"Date");
    addFacet( Fld_ExpFlg,doc.de("EXP")   );
    addFacet( Fld_ImpFlg,doc.de("IMP")   );
    addFacet( Fld_CriDoc,doc.de("DOC")   );
    this.addVisualFacet(new VisualFacetRuleText(doc.de("CRI"), Fld_CriRul));
  }

  private void initAdminData(){
    // Reads USR_AUTHORIZED_ADM from the result of middle event 2079. For example, "all" in any
    // case makes a super-administrator, and "01,02" sets flgAdmin with two codes in adminData.
    TransactionEvent te = this.getDocument().applyMiddleEvent(2079, new DataSet());
    DataSet result = te.getResult();
    String[] value = null;
    String usrAuthorizedAdm;
    if (result != null){
      usrAuthorizedAdm  = result.de("USR_AUTHORIZED_ADM").getString("").trim();
      if (usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
        this.flgSuperAdmin = true;
        this.flgAdmin = true;
      }
      else
      {
        // Splitting "" would yield a one-element array and set flgAdmin, so the empty check comes
        // first.
        if (!usrAuthorizedAdm.equals("")) 
          value = usrAuthorizedAdm.split(","); 
        if ((value != null) && (value.length > 0)) {
          this.flgAdmin = true;
          this.adminData = new DataSet();
          this.adminData.tryToSetContent(value);
      }
    }
  }
  }

  public void initRules()
	{
		D_SelRegCriteria doc = (D_SelRegCriteria)this.getDocument();
		// R_CheckCriteria tests the event name itself, so the DATA_CHANGING instance reports
		// syntax errors and the DATA_VERIFY one reports an empty parse result.
		doc.de("CRI").addRule(new R_CheckCriteria(Fld_CriRul),KernelEventConstants.DATA_CHANGING );
		doc.de("CRI").addRule(new R_CheckCriteria(Fld_CriRul),KernelEventConstants.DATA_VERIFY );
  }

  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
