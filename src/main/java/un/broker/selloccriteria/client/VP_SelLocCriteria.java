/*
 * A form for a local selectivity criterion. It holds the office, code, validity dates, export and
 * import flags, documentation text and a rule text checked by R_CheckCriteria. initFacets binds
 * the fields to the D_SelLocCriteria document and can narrow the office lists to the user's
 * authorised offices. It calls initAdminData, which sets flgAdmin, flgSuperAdmin and adminData,
 * and then uses those values to choose how the Administration field is bound, or to hide it.
 * initRules adds criteria checking on both data changes and verification.
 */
package un.broker.selloccriteria.client;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;
import un.broker.selnatcriteria.client.rules.R_CheckCriteria;
import un.kernel.client.FormatDictionary;
import un.kernel.core.KDocument;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

public class VP_SelLocCriteria extends AWVisualTemplate implements C_SelLocCriteria
{
  private static final long serialVersionUID = 1L;
  private transient ElfField Fcx_CuoCod = elfFieldPool.getElfField();
  private transient ElfField Fcx_CuoNam = elfFieldPool.getElfField();
  private transient ElfField Fcx_CriCod = elfFieldPool.getElfField();
  private transient ElfField Fld_BegDate = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpFlg = elfFieldPool.getElfField();
  private transient ElfField Fld_CriDoc = elfFieldPool.getElfField();
  /**
   * Not taken from the pool. It is wrapped in a scroll pane in initVisualControls, bound through
   * VisualFacetRuleText and passed to both R_CheckCriteria rules.
   */
  private transient RuleTextPane Fld_CriRul = new RuleTextPane(new CriteriaParserEnvironment());
  private transient ElfField Fld_EndDate = elfFieldPool.getElfField();
  private transient ElfField Fld_ImpFlg = elfFieldPool.getElfField();
  private transient ElfField Fld_Adm = elfFieldPool.getElfField();
  /**
   * These three stay at their defaults unless initAdminData finds an authorisation. With the
   * defaults, the Administration label and field are hidden.
   */
  private boolean flgSuperAdmin = false;
  private boolean flgAdmin = false;
  private DataSet adminData = null;
  /**
   * Kept as a field so that initFacets can hide this label together with Fld_Adm.
   */
  private transient JLabel jAdmin = new JLabel(lng("Administration"));

  public VP_SelLocCriteria() {
    super("asybrk", 675, 675);
    initVisualControlsI18n();
  }

  public void initVisualControls()
  {
    addTitleStripeAndFlag(0, 0, 675, 24, lng("Selectivity Local Criteria"));
    addTitledBorder(10, 60, 650, 570, "");
    add(20, 80, 110, 20, lng("Office"));
    add(20, 120, 110, 20, lng("Code"));

    add(290, 120, 120, 20, jAdmin);

    add(20, 160, 100, 20, lng("Valid from"));
    add(183, 200, 75, 20, lng("Export"));
    add(20, 200, 121, 20, lng("Criteria for"));
    add(20, 240, 168, 20, lng("Documentation"));
    add(20, 420, 162, 20, lng("Criteria"));
    add(300, 200, 100, 20, lng("Import"));
    add(130, 80, 70, 20, this.Fcx_CuoCod, lng("Office code"));
    add(210, 80, 250, 20, this.Fcx_CuoNam, lng("Office name"));
    add(130, 120, 139, 20, this.Fcx_CriCod, lng("Code"));

    add(410, 120, 150, 20, this.Fld_Adm, lng("Administration"));

    add(130, 160, 100, 20, this.Fld_BegDate, lng("Begining date"));
    add(290, 160, 100, 20, this.Fld_EndDate, lng("End Date"));
    add(150, 200, 20, 20, this.Fld_ExpFlg, lng("Export flag"));
    add(270, 200, 20, 20, this.Fld_ImpFlg, lng("Import flag"));
    add(20, 280, 570, 120, this.Fld_CriDoc, lng("Documentation for criteria"));
    // The rule pane is added through a scroll pane with explicit bounds instead of the add(x, y,
    // w, h, field, tip) helper. The scroll pane itself takes no focus.
    JScrollPane sp = new JScrollPane(this.Fld_CriRul);
    sp.setBounds(20, 520, 570, 120);
    sp.setFocusable(false);
    this.Fld_CriRul.setToolTipText(lng("Criteria"));
    add(sp);
  }

  public void initFacets() {
    D_SelLocCriteria doc = (D_SelLocCriteria) getDocument();

    String[] value = null;
    Data data = new Data();

    // Asks the server with event 1029 and an empty DataSet whenever the office code is editable
    // and a transaction exists, whatever the operation.
    if ((ds("CUO").de("COD").isEnabled()) && (doc.getTransaction() != null))
    {
      TransactionEvent te = getDocument().applyMiddleEvent(1029, new DataSet());
      DataSet result = te.getResult();
      if (result != null) {
        String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
        if (!usrAuthorizedCuos.equals(""))
          value = usrAuthorizedCuos.split(",");
        if ((value != null) && (value.length > 0)) {
          data.tryToSetContent(value);
        }
      }
    }
    // Three cases. If there is an authorised list, both code and name get restricted combos
    // (column 0 for the code, column 3 for the name). If the field is editable but there is no
    // list, both use the full office table. If it is disabled, both are plain text.
    if ((ds("CUO").de("COD").isEnabled()) && (value != null)) {
      addFacetHistorizeRestrictedMultipleData(this.Fcx_CuoCod, ds("CUO").de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(data, DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);

      addFacetHistorizeRestrictedMultipleData(this.Fcx_CuoNam, ds("CUO").de("NAM"), RestrictComboBoxModelMultipleDataFactory.getComponent(data, DHMMapManager.getModel(doc, "UN_CUO_TAB", 3), FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), "CUO_NAM"), "CUO_NAM", null);
    }
    else if (ds("CUO").de("COD").isEnabled()) {
      addFacetHistorize(this.Fcx_CuoCod, ds("CUO").de("COD"), DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), "CUO_CODNAM");

      addFacetHistorize(this.Fcx_CuoNam, ds("CUO").de("NAM"), DHMMapManager.getModel(doc, "UN_CUO_TAB", 3), "CUO_NAM");
    } else {
      addFacetText(this.Fcx_CuoCod, ds("CUO").de("COD"), "UN5");
      addFacetText(this.Fcx_CuoNam, ds("CUO").de("NAM"), "X35");
    }
    addFacetText(this.Fcx_CriCod, doc.de("COD"), "UN17");

    // The same string is used both as the lookup-format key and as the display format of the
    // restricted administration combo.
    String restricted1 = "ADM_COD * 75; ADM_NAM 320";

    // Must run before the flags below are read, because they are set only inside initAdminData.
    initAdminData();

    if (flgAdmin) {
      if (de("ADM").isEnabled()) {
        // A user authorised for ALL gets the whole UN_ADM_TAB table. Any other administrator sees
        // only the codes held in adminData, which is always non-null when flgAdmin is set on that
        // path.
        if (flgSuperAdmin) {
          addFacetHistorize(this.Fld_Adm, doc.de("ADM"), DHMMapManager.getModel(doc, "UN_ADM_TAB", 0), "ADM_CODNAM");
        }
        else
        {
          addFacetHistorizeRestrictedMultipleData(this.Fld_Adm, doc.de("ADM"), RestrictComboBoxModelMultipleDataFactory.getComponent(this.adminData, DHMMapManager.getModel(doc, "UN_ADM_TAB", 0), FormatDictionary.getInstance().getLookupFormat(restricted1), "ADM_COD"), restricted1, null);
        }
      }
      else {
        addFacetText(this.Fld_Adm, de("ADM"), "UN5");
      }

    }
    else
    {
      this.jAdmin.setVisible(false);
      this.Fld_Adm.setVisible(false);
    }

    addFacetDate(this.Fld_BegDate, doc.ds("DAT").de("BEG"), "Date");
    addFacetDate(this.Fld_EndDate, doc.ds("DAT").de("END"), "Date");
    addFacetCheckBox(this.Fld_ExpFlg, doc.de("EXP"));
    addFacetCheckBox(this.Fld_ImpFlg, doc.de("IMP"));
    addFacetMemo(this.Fld_CriDoc, doc.de("DOC"));
    addVisualFacet((VisualFacet) new VisualFacetRuleText(doc.de("CRI"), this.Fld_CriRul));
  }

  public void initRules()
  {
    D_SelLocCriteria doc = (D_SelLocCriteria) getDocument();
    // Two separate R_CheckCriteria instances check the rule text, one on each edit and one on
    // verification.
    doc.de("CRI").addRule(new R_CheckCriteria(this.Fld_CriRul), KernelEventConstants.DATA_CHANGING);
    doc.de("CRI").addRule(new R_CheckCriteria(this.Fld_CriRul), KernelEventConstants.DATA_VERIFY);

    this.Fcx_CuoNam.setEnabled(false);
  }

  /**
   * Leaves every flag false if the document is not a KDocument or has no started operation.
   * Otherwise it sends event 2079 and reads USR_AUTHORIZED_ADM. "ALL", in any letter case, sets
   * both flags. A list such as "A1,A2" sets flgAdmin and stores both codes in adminData. An empty
   * string, or one made only of commas, leaves the field hidden.
   */
  private void initAdminData()
  {
    Object obj = getDocument();
    if ((obj == null) || (!(obj instanceof KDocument)))
      return;
    if (((KDocument)obj).getStartedOperation() == null)
    {
      return;
    }

    TransactionEvent te = getDocument().applyMiddleEvent(2079, new DataSet());

    DataSet result = te.getResult();
    String[] value = null;
    if (result != null)
    {
      String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM").getString("").trim();
      if (usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
        flgSuperAdmin = true;
        flgAdmin = true;
      } else {
        if (!usrAuthorizedAdm.equals(""))
          value = usrAuthorizedAdm.split(",");
        if ((value != null) && (value.length > 0)) {
          flgAdmin = true;
          adminData = new DataSet();
          adminData.tryToSetContent(value);
        }
      }
    }
  }

  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
