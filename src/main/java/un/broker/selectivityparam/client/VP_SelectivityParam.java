/*
 * A form for one customs office's selectivity parameters. initVisualControls places labels,
 * lane-colour images and pooled ElfFields at fixed pixel positions. initFacets binds those same
 * fields to elements of the D_SelectivityParam document: check boxes for flags, numeric facets for
 * rates and hit counts, and text facets for weights. In a "New" operation it limits the
 * office-code list to the offices the user is authorised for. initRules then makes the office name
 * and the green expected rate read-only.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;
import so.swing.IconResourcer;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;
import un.kernel.client.FormatDictionary;

public class VP_SelectivityParam extends AWVisualTemplate implements C_SelectivityParam
{
  /**
   * Each field comes from the shared pool and is used twice: placed on screen in
   * initVisualControls, then bound to a document element in initFacets.
   */
  private transient ElfField Fcx_CuoCod = elfFieldPool.getElfField();
  private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpRatRed = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpRatYel = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpRatBlue = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpRatGreen = elfFieldPool.getElfField();
  private transient ElfField Fld_RdmRatRed = elfFieldPool.getElfField();
  private transient ElfField Fld_RdmRatYel = elfFieldPool.getElfField();
  private transient ElfField Fld_RdmRatBlue = elfFieldPool.getElfField();
  private transient ElfField Fld_MaxHitRed = elfFieldPool.getElfField();
  private transient ElfField Fld_MaxHitYel = elfFieldPool.getElfField();
  private transient ElfField Fld_MaxHitBlue = elfFieldPool.getElfField();
  private transient ElfField Fdt_DlyForManAct = elfFieldPool.getElfField();
  private transient ElfField Fdt_DlyForManActMin = elfFieldPool.getElfField();
  private transient ElfField Fld_SwitchToBlue = elfFieldPool.getElfField();
  private transient ElfField Fld_DeclWgt = elfFieldPool.getElfField();
  private transient ElfField Fld_ItmWgt = elfFieldPool.getElfField();
  private transient ElfField Fld_ExpFlg = elfFieldPool.getElfField();
  private transient ElfField Fld_ImpFlg = elfFieldPool.getElfField();
  private transient ElfField Fld_NorFlg = elfFieldPool.getElfField();
  private transient ElfField Fld_MinFlg = elfFieldPool.getElfField();

  public VP_SelectivityParam() {
    // The two numbers are the panel width and height in pixels; the layout below stays inside
    // them, since its widest border ends at x = 10 + 900 = 910.
    super("asybrk", 950, 700);
    initVisualControlsI18n();
  }

  /**
   * Everything is placed at absolute coordinates, so moving one row means moving its label, image
   * and fields together. The lane rows sit at y = 295, 335, 395 and 435, and the rate columns at x
   * = 490, 630 and 770.
   */
  public void initVisualControls()
  {
    addTitleStripeAndFlag(0, 0, 910, 24, lng("Selectivity Parameters"));
    addTitledBorder(10, 50, 900, 140, "");
    add(20, 70, 150, 20, lng("Customs office"));
    add(20, 150, 75, 20, lng("Export"));
    add(20, 125, 121, 20, lng("Parameters for"));
    addTitledBorder(10, 215, 900, 400, "");
    add(20, 235, 144, 20, lng("Selectivity  lane"));
    add(20, 295, 168, 20, lng("Physical examination"));
    add(20, 335, 162, 20, lng("Documentary check"));
    add(60, 365, 275, 20, lng("automatic switch to BLUE lane:"));
    addImage(20, 360, IconResourcer.getIcon("img/backgrounds/blue-clock.gif"));
    add(20, 395, 175, 20, lng("Post clearance control"));
    add(20, 435, 150, 20, lng("No selection"));
    add(60, 465, 275, 20, lng("delay for manual action:"));
    addImage(20, 460, IconResourcer.getIcon("img/backgrounds/green-clock.gif"));
    add(137, 150, 100, 20, lng("Import"));
    add(350, 235, 100, 20, lng("Lane color"));
    add(490, 235, 140, 20, lng("Expected"));
    add(490, 255, 100, 20, lng("rate(%)"));
    addImage(430, 292, IconResourcer.getIcon("img/backgrounds/red-circle.gif"));
    add(350, 295, 100, 20, lng("RED"));
    addImage(430, 332, IconResourcer.getIcon("img/backgrounds/yellow-circle.gif"));
    add(350, 335, 100, 20, lng("YELLOW"));
    addImage(430, 392, IconResourcer.getIcon("img/backgrounds/blue-circle.gif"));
    add(350, 395, 100, 20, lng("BLUE"));
    addImage(430, 432, IconResourcer.getIcon("img/backgrounds/green-circle.gif"));
    add(350, 435, 100, 20, lng("GREEN"));
    add(630, 235, 139, 20, lng("Minimum random"));
    add(630, 255, 100, 20, lng("rate(%)"));
    add(770, 235, 262, 20, lng("Maximum hits with"));
    add(770, 255, 100, 20, lng("no selection"));
    add(20, 515, 150, 20, lng("Normal distribution"));
    // The distribution flags use the plain add overload with no tooltip text, unlike the other
    // fields below.
    add(180, 515, 20, 20, this.Fld_NorFlg);
    add(318, 515, 150, 20, lng("Minimum distribution"));
    add(468, 515, 20, 20, this.Fld_MinFlg);
    add(20, 540, 190, 20, lng("Declaration Weight"));
    add(318, 540, 150, 20, lng("Item Weight"));
    add(20, 95, 70, 20, this.Fcx_CuoCod, lng("Office code"));
    add(100, 95, 340, 20, this.Fld_CuoNam, lng("Office name"));
    add(105, 150, 20, 20, this.Fld_ExpFlg, lng("Export flag"));
    add(318, 460, 30, 20, this.Fdt_DlyForManAct, lng("Delay for manual action - hours"));
    add(382, 460, 30, 20, this.Fdt_DlyForManActMin, lng("Delay for manual action - minutes"));
    add(20, 560, 100, 20, this.Fld_DeclWgt, lng("Declaration Weight"));
    add(210, 150, 20, 20, this.Fld_ImpFlg, lng("Import flag"));
    add(490, 295, 100, 20, this.Fld_ExpRatRed, lng("Expected rate"));
    add(490, 335, 100, 20, this.Fld_ExpRatYel, lng("Expected rate"));
    add(318, 365, 30, 20, this.Fld_SwitchToBlue, lng("Automatic switch to BLUE"));
    add(490, 395, 100, 20, this.Fld_ExpRatBlue, lng("Expected rate"));
    add(490, 435, 100, 20, this.Fld_ExpRatGreen, lng("Expected rate"));
    add(318, 560, 100, 20, this.Fld_ItmWgt, lng("Item Weight"));
    add(630, 295, 100, 20, this.Fld_RdmRatRed, lng("Minimum random rate"));
    add(630, 335, 100, 20, this.Fld_RdmRatYel, lng("Minimum random rate"));
    add(630, 395, 100, 20, this.Fld_RdmRatBlue, lng("Minimum random rate"));
    add(770, 295, 100, 20, this.Fld_MaxHitRed, lng("Maximum hits with no selection"));
    add(770, 335, 100, 20, this.Fld_MaxHitYel, lng("Maximum hits with no selection"));
    add(770, 395, 100, 20, this.Fld_MaxHitBlue, lng("Maximum hits with no selection"));
  }

  public void initFacets()
  {
    // The cast requires the screen to be attached to a D_SelectivityParam document.
    D_SelectivityParam doc = (D_SelectivityParam) getDocument();

    // EXP and IMP are top-level elements, while NOR and MIN sit under the TYP data set.
    addFacetCheckBox(this.Fld_ExpFlg, de("EXP"));
    addFacetCheckBox(this.Fld_ImpFlg, de("IMP"));
    addFacetCheckBox(this.Fld_NorFlg, ds("TYP").de("NOR"));
    addFacetCheckBox(this.Fld_MinFlg, ds("TYP").de("MIN"));

    // value stays null unless the server returns a non-empty office list; that null is what
    // selects the unrestricted branch further down.
    String[] value = null;
    Data data = new Data();

    // The server is asked for the authorised offices only when creating a new record, the office
    // code is editable and a transaction exists. The event is 1075 with an empty DataSet as
    // payload.
    if ((doc.getOperationClassName().equals("New")) && (ds("CUO").de("COD").isEnabled()) && (doc.getTransaction() != null))
    {
      TransactionEvent te = doc.applyMiddleEvent(1075, new DataSet());
      DataSet result = te.getResult();
      if (result != null) {
        // The reply is a comma-separated string. For example, " X01,X02 " is trimmed and split
        // into {"X01","X02"}, which becomes the content of data.
        String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
        if (!usrAuthorizedCuos.equals(""))
          value = usrAuthorizedCuos.split(",");
        if ((value != null) && (value.length > 0)) {
          data.tryToSetContent(value);
        }
      }
    }

    // The restricted combo offers only the rows of UN_CUO_TAB whose CUO_COD is in data. Otherwise
    // the whole table is offered. The restricted path is taken only when the branch above produced
    // a non-null array.
    if ((ds("CUO").de("COD").isEnabled()) && (value != null))
      addFacetHistorizeRestrictedMultipleData(this.Fcx_CuoCod, ds("CUO").de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(data, DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);
    else
      addFacetHistorize(this.Fcx_CuoCod, ds("CUO").de("COD"), DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), "CUO_CODNAM");
    addFacetText(this.Fld_CuoNam, ds("CUO").de("NAM"), "AN35");
    addFacetNumeric(this.Fld_ExpRatRed, ds("RAT").ds("EXP").de("RED"), "@#,,##0..00");
    addFacetNumeric(this.Fld_ExpRatYel, ds("RAT").ds("EXP").de("YEL"), "@#,,##0..00");
    addFacetNumeric(this.Fld_ExpRatBlue, ds("RAT").ds("EXP").de("BLU"), "@#,,##0..00");
    addFacetNumeric(this.Fld_ExpRatGreen, ds("RAT").ds("EXP").de("GRE"), "@#,,##0..00");
    addFacetNumeric(this.Fld_RdmRatRed, ds("RAT").ds("RDM").de("RED"), "@#,,##0..00");
    addFacetNumeric(this.Fld_RdmRatYel, ds("RAT").ds("RDM").de("YEL"), "@#,,##0..00");
    addFacetNumeric(this.Fld_RdmRatBlue, ds("RAT").ds("RDM").de("BLU"), "@#,,##0..00");
    addFacetNumeric(this.Fld_MaxHitRed, ds("HIT").de("RED"), "~@#####");
    addFacetNumeric(this.Fld_MaxHitYel, ds("HIT").de("YEL"), "~@#####");
    addFacetNumeric(this.Fld_MaxHitBlue, ds("HIT").de("BLU"), "~@#####");
    // AUT, DEL and MIN are top-level elements, and all three use the same short numeric format.
    addFacetNumeric(this.Fld_SwitchToBlue, de("AUT"), "~@##");
    addFacetNumeric(this.Fdt_DlyForManAct, de("DEL"), "~@##");
    addFacetNumeric(this.Fdt_DlyForManActMin, de("MIN"), "~@##");
    addFacetText(this.Fld_DeclWgt, ds("WGT").de("DCL"), "N5");
    addFacetText(this.Fld_ItmWgt, ds("WGT").de("ITM"), "N5");
  }

  /**
   * These two fields still show their bound values but cannot be edited by the user.
   */
  public void initRules()
  {
    this.Fld_CuoNam.setEnabled(false);
    this.Fld_ExpRatGreen.setEnabled(false);
  }

  /**
   * Looks up the English label as a key in the "un.asybrk" message resource, so the text shown
   * follows the current locale.
   */
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
