/*
 * Builds the items of a simplified declaration from a waybill found by manifest and B/L reference,
 * or, for the baggage type, from user entry alone. apply reads configuration and the user's
 * permission through middle event 5376, fetches the B/L with middle event 3099, and refuses
 * vehicles, containers, written-off, master and export B/Ls. It then asks for an item count, adds
 * item pages and copies B/L data into the header. For each item it calls showWindow, whose dialog
 * loop collects description, tariff, value, quantity and weight and writes them into the item.
 * processBaggage and the three-argument showWindow follow the same steps without a B/L, and the
 * dialog widgets, item count and B/L values are instance fields shared by all of these methods.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.DecimalDocument;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.KTextField;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.client.format.TextPatternFormatter;
import un.kernel.util.AWUtil;

/**
 * Runs as a kernel rule through apply and also serves as the item listener that showWindow
 * registers on the description combo and the manual-entry check box. Most fields are overwritten
 * on each apply or showWindow call, so they only hold meaningful values while one run is in
 * progress.
 */
public class R_GetBol extends Rule implements ItemListener {

    private transient VD_asysad vd;
    /**
     * The declaration this rule reads and fills; it also supplies the verifiers used for the
     * currency, description and unit lookups.
     */
    private transient D_asysad doc = null;
    DS_Itm itm;
    /**
     * Panel for the item-count dialog, built by apply or processBaggage. clearAll empties the
     * JTextField children of this panel, not those of the per-item panel that showWindow builds in
     * a local variable of the same name.
     */
    JPanel addPanel;
    String nbrOfItems, input, typeDec;
    /**
     * Set to true once the user accepts generating items; the second loop that fills each item's
     * packages, marks and values only runs when it is true.
     */
    boolean generate = false;
    /**
     * nbrItms is the number of items to create and fill, taken from the typed count or from the
     * split B/L line count. chosenOption keeps the last answer from the count dialogs.
     */
    int nbrItms, chosenOption;
    KTextField text;
    JTextArea textFieldPaxNamAddr;
    JTextField manualDescTxtBox, tariffTxtBox, valueTxtBox,
	    quantityTxtBox, weightTxtBox;
    JComboBox prefCodTxtBox, natProcTxtBox;
    JComboBox<String> extProcTxtBox;
    JTextField ctyOrigTxtBox;
    KComboBox hsComboBox;
    /**
     * Declaration type codes read from configuration at the start of each apply. They are static,
     * so every instance of the rule sees the values from the most recent apply.
     */
    private static String baggage = "", nonTrade = "";
    JCheckBox listOrManual;
    private Vector<String> tariffVector = new Vector<String>();
    private JComboBox cmbxItemDsc = new JComboBox(tariffVector);
    /**
     * Built once on the first showWindow call and reused afterwards, so the user's currency choice
     * carries over to later items. apply and processBaggage read its selection for the header
     * currency after the items are filled.
     */
    private JComboBox<String> currencyCodes;
    /**
     * Customs value text from the B/L, parsed with Double.parseDouble when it is not empty.
     * goodsDescription seeds the manual description box in each item dialog.
     */
    String customsValue = "", goodsDescription = null, customsValueCur = null;
    /**
     * Freight and insurance amounts copied from the B/L and written into the header value lines
     * once items are generated.
     */
    double freightValue, insuranceValue;
    String freightValueCur = null, insuranceValueCur = null;
    /**
     * Configured defaults: ncCp4 and ncCp3 are stamped on each new item's procedure codes, and
     * ncDec becomes the declarant code for baggage declarations.
     */
    String ncCp4 = null, ncCp3 = null, ncDec = null;

    /**
     * Keeps the declaration and its visual descriptor; no widget is built until apply runs.
     */
    public R_GetBol(D_asysad doc, VD_asysad vd) {
	this.doc = doc;
	this.vd = vd;
    }

    /**
     * Stops at the first failed check by showing an error and consuming the event. If the user
     * declines to generate items, it still copies the B/L header data and then returns before the
     * item fill. The baggage type leaves early through processBaggage.
     */
    @Override
    public void apply(KernelEvent e) {

	VisualForm vf = vd.getSelectedForm();
	KVisualPage vp = (KVisualPage) vf.getSelectedPage();
	DS_Itm itm = (DS_Itm) vp.getAttachedDataSet();
	boolean sd = false, bGnTrade = false;
	String sD = "";
	// Read with an empty default, so an unset type compares as "" in all the checks below.
	typeDec = doc.ds("IDE").ds("TYP").de("SAD").getString("");
	DataSet user = new DataSet();
	DataSet Bols = new DataSet();
	DataSet manifestKeys = new DataSet();
	DocumentRead_Item BolDs = null;
	// The user id is sent as the content of the permission request to middle event 5376.
	user.tryToSetContent(DesktopMain.getUserId());

	// Configuration is read on every call, so a change to these properties takes effect on the
	// next apply.
	baggage = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.BAGGAGE");
	nonTrade = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.typSAD");
	sD = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.SD");

	ncCp4 = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.CPC4.default");
	ncCp3 = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.CPC3");
	ncDec = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.DEC");

	// Check if the user is allowed to create / correct a Simplified S.A.D.
	boolean allowSsad = false;
	// sd and bGnTrade are only computed when the type is the baggage or non-trade code; otherwise
	// both stay false.
	if (nonTrade.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("")
		.trim())
		|| baggage.equals(doc.ds("IDE").ds("TYP").de("SAD")
			.getString("").trim())) {
	    bGnTrade = baggage.equals(doc.ds("IDE").ds("TYP").de("SAD")
		    .getString("").trim())
		    || nonTrade.equals(doc.ds("IDE").ds("TYP").de("SAD")
			    .getString("").trim());
	    sd = sD.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("")
		    .trim());
	}

	// Read the SSAD permission from the user profile
	String ssadpermit = "";
	String owner = "";
	int permit = 0;
	// Any failure while reading the result leaves permit at 0 and owner at whatever was read
	// before the failure. For example, owner "X" with a non-numeric PERMIT_SSAD gives permit 0 and
	// the user is refused.
	TransactionEvent te1 = doc.applyMiddleEvent(5376, user);
	DataSet result = te1.getResult();
	try {
	    ssadpermit = result.de("PERMIT_SSAD").getString("");
	    owner = result.de("Owner declarant").getString("").trim();
	    permit = Integer.parseInt(ssadpermit);
	} catch (Exception e1) {
	}

	// An empty owner always allows the simplified form, and a non-empty owner needs PERMIT_SSAD
	// equal to 1. Owner "X" with permit 2 is refused.
	if ("".equals(owner)) {
	    allowSsad = true;
	} else {
	    if (!"".equals(owner) && permit == 1) {
		allowSsad = true;
	    } else {
		allowSsad = false;
	    }
	}

	System.out.println("R_GetBol ssadpermit: '" + permit + "' owner: "
		+ owner);

	// Default declarant for baggage declarations
	if (ncDec != null && baggage.equals(typeDec)) {
	    doc.ds("DEC").de("COD").tryToSetContent(ncDec);
	}

	// Only the baggage type skips the manifest lookup; the non-trade type still needs the type,
	// manifest reference and B/L reference on the current item page.
	if (!baggage.equals(typeDec)) {
	    if ("".equals(typeDec.trim())
		    || "".equals(doc.ds("IDE").de("MAN").getString("").trim())
		    || "".equals(itm.ds("LNK").de("TPT").getString("").trim())) {

		String msg = lng("Regime type, Manifest and/or bill of lading references not captured");
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
			lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
		e.consume();

		return;
	    }

	    if (!allowSsad) {
		String msg = lng("You are not authroised to use this model of declaration");
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
			lng(msg), lng("Customs Use Only!"), KOptionPane.ERROR_MESSAGE);
		e.consume();

		return;
	    }

	    // Check that the manifest reference can be decoded for the office
	    DataSet criteria = AWUtil.decodeManifest(
		    doc.ds("IDE").de("MAN").getString("").trim(), doc
			    .ds("IDE").ds("CUO").de("COD").getString(""));

	    // decodeManifest turns the manifest reference and office code into search criteria; a null
	    // result or a result without IDE means the reference could not be decoded.
	    if (criteria == null || (criteria.ds("IDE") == null)) {
		String msg = lng("Invalid manifest reference");

		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
			lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
		e.consume();

		return;
	    }

	    // Keep the original B/L reference in the search criteria
	    String reference = itm.ds("LNK").de("TPT").getString("").trim();
	    // The trimmed B/L reference from the current item page is added as REF so that middle
	    // event 3099 can locate the single B/L.
	    criteria.ds("IDE").add("REF")
		    .tryToSetContent(reference);

	    // The reply's content is expected to be a DocumentRead_Item whose DataSet is the B/L
	    // document used for all the checks and copies that follow.
	    TransactionEvent te = doc.applyMiddleEvent(3099, criteria);

	    manifestKeys = te.getResult();
	    BolDs = manifestKeys == null ? null : (DocumentRead_Item) manifestKeys.getContent();
	    if (BolDs == null || BolDs.getDataSet() == null) {
		String msg = lng("Waybill or Manifest does not exist.");

		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
			lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
		e.consume();
		return;
	    }
	    Bols = BolDs.getDataSet();
	} else {
	    // On this branch the type equals the baggage code, so processBaggage always runs here and
	    // gets the still-empty Bols set.
	    if (baggage.equals(typeDec) || nonTrade.equals(typeDec)) {
		processBaggage(Bols, e);
		return;

	    }
	}
	// getInt(0) treats a missing count as zero, so only a positive vehicle or container count
	// blocks the declaration.
	if (Bols.ds("BOL").de("TVE").getInt(0) > 0) {
	    String msg = lng("Vehicle(s) are not permitted on SSAD ");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	if (Bols.ds("BOL").de("CTN").getInt(0) > 0) {
	    String msg = lng("Container(s) are not permitted on SSAD ");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	// A B/L already written off, or of master or export type, is refused before any item is
	// generated. A failure reading the remaining packages counts as written off.
	double bolRemPgs = 0;
	try {
	    bolRemPgs = Bols.ds("BOL").ds("OPE").de("PKA").getDouble();
	} catch (Exception e1) {
	}
	// Type and nature codes are trimmed so that padded values still match the refused codes below.
	String bolType = Bols.ds("BOL").ds("TYP").de("COD").getString("").trim();
	String bolNat = Bols.ds("BOL").de("NAT").getString("").trim();
	if (bolRemPgs <= 0) { // Stop if BoL is already written off
	    String msg = lng("B/L already written-off");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	if ("711".equals(bolType) || "MAB".equals(bolType)) {
	    String msg = lng("Wrong BL type. Master B/L");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	if ("22".equals(bolNat)) {
	    String msg = lng("Error with B/L. This is an export Bill of Lading");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	// Only answer 0 starts the count dialog and item creation. Any other answer leaves generate
	// false, and the method then fills the header from the B/L without creating or filling items.
	int answer = KOptionPane.showConfirmDialog(
		DesktopMain.sharedInstance(),
		lng("Do you want to generate items page?"),
		lng("Generate Items!"), KOptionPane.OK_CANCEL_OPTION, KOptionPane.QUESTION_MESSAGE);
	boolean isSplit = false;
	// Reset on each run because the field keeps its value from the previous apply.
	generate = false;

	if (answer == 0) {
	    generate = true;
	    // The count field and the name and address area are rebuilt for each run; the area uses
	    // the UX120 text format.
	    text = new KTextField(10);
	    textFieldPaxNamAddr = new JTextArea(5, 20);

	    TextPatternFormatter fontFormat = new TextPatternFormatter("UX120");
	    textFieldPaxNamAddr.setDocument(new TextDocument(fontFormat));
	    text.setBackground(Color.white);
	    textFieldPaxNamAddr.setBackground(Color.white);

	    // Labels go in column 0 and inputs in column 1, with the count on row 0 and name and
	    // address on row 1.
	    GridBagLayout gridbag = new GridBagLayout();
	    addPanel = new JPanel(gridbag);
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(10, 10, 10, 10);
	    c.anchor = GridBagConstraints.WEST;

	    // First text Field
	    c.gridx = 1;
	    c.gridy = 1;
	    gridbag.setConstraints(textFieldPaxNamAddr, c);
	    // Second Text Field
	    c.gridx = 1;
	    c.gridy = 0;
	    gridbag.setConstraints(text, c);
	    // First Label
	    c.gridx = 0;
	    c.gridy = 0;
	    JLabel label2 = new JLabel(lng("Number of Items:"), JLabel.LEFT);
	    gridbag.setConstraints(label2, c);
	    // Second Label
	    c.gridy = 1;
	    JLabel label3 = new JLabel(lng("Name and Address:"), JLabel.LEFT);
	    gridbag.setConstraints(label3, c);

	    addPanel.add(label2);
	    addPanel.add(text);
	    // The name and address row is shown only when the B/L consignee name is null or empty.
	    if (baggage.equals(typeDec)
		    || (Bols.ds("BOL").ds("CON").de("NAM")
			    .getContentString() == null)
		    || (Bols.ds("BOL").ds("CON").de("NAM")
			    .getString("").equals(""))) {
		addPanel.add(label3);
		addPanel.add(textFieldPaxNamAddr);
	    }

	    int zz = 1, ii = 0;
	    // The three-items-per-page setting and the page size decide how often a new page event is
	    // fired in the creation loop below.
	    boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities
		    .getProperty(".AW.DecStd.3ItemsPerPage"));
	    int itemsPerPage = DS_Itm.getNbrOfItemsInPage();

	    // Loops until a count is accepted. An accepted split B/L fixes the count at its line
	    // count; otherwise the typed number must parse with option 0. Options 1 and 2 leave the
	    // rule. Any other option, or a non-numeric count, shows the dialog again.
	    do {
		// ii is reset on each pass, so the loop only ends when a branch below sets it to 1.
		ii = 0;
		isSplit = false;
		// A SPL flag of 1 marks a split B/L. With at least one LIN line the user is offered
		// exactly that many items; declining falls back to the typed count.
		if (Bols.ds("BOL").de("SPL").getInt(0) == 1) {
		    KNumberedSubDataSet bolLin_sds = (KNumberedSubDataSet) Bols
			    .ds("LIN");
		    int bolLines = bolLin_sds.countDocuments();
		    if (bolLines > 0) {

			String message = MessageFormat
				.format(lng("This BL has been split. There is a total of {0} line(s). Do you want to generate {0} items as well?"),
					bolLines);
			chosenOption = KOptionPane.showConfirmDialog(
				DesktopMain.sharedInstance(), message,
				lng("Confirmation"), KOptionPane.OK_CANCEL_OPTION);
			// Accepting the split fixes nbrItms to the line count. The fill loop then reads line
			// nbr of LIN for each item instead of the B/L-level values.
			if (chosenOption == 0) {
			    isSplit = true;
			    ii = 1;
			    nbrItms = bolLines;
			}
		    }
		}
		// Option 0 with a non-numeric count sets ii to 0 and shows the dialog again. Options 1 and
		// 2 leave the whole rule before any item exists.
		if (isSplit == false) {
		    chosenOption = KOptionPane.showConfirmDialog(
			    DesktopMain.sharedInstance(), addPanel,
			    lng("How many items do you want to generate?"), KOptionPane.OK_CANCEL_OPTION);
		    try {
			if (chosenOption == 0) {
			    nbrItms = Integer.parseInt(text.getText());
			    ii = 1;
			} else {
			    if (chosenOption == 1 || chosenOption == 2)
				return;
			}
		    } catch (Exception s) {
			ii = 0;
			if (chosenOption == 1) {
			    return;
			}
		    }
		}
	    } while (ii != zz);
	    // The loop only ends on option 0 with a parsed count, so parsing the text again gives the
	    // same nbrItms here.
	    if (isSplit == false) {
		if (chosenOption == 0) {
		    try {
			nbrItms = Integer.parseInt(text.getText());
		    } catch (Exception s) {
			nbrItms = 1;
			generate = false;
		    }
		} else {
		    nbrItms = 1;
		    generate = false;
		    return;
		}
	    }

	    // The first pass uses the item page already shown; every later pass may first ask for
	    // another page through event 1026.
	    boolean firstItemOk = false;
	    // With three-item pages and itemsPerPage 3, a page event fires only at i 2, 5, 8 and so
	    // on; for five items that is i 2 and 5. Without that setting an event fires before every
	    // item after the first.
	    for (int i = 1; i <= nbrItms; i++) {
		if (firstItemOk
			&& ((is3ItemPage
				&& i % itemsPerPage == itemsPerPage - 1) || !is3ItemPage)) {
		    System.out.println("Item is now at " + i);
		    doc.fire(new KernelEvent(1026));

		}

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

		// The stored item total follows the actual number of item documents. A count of 3 with a
		// stored total of 3 becomes 4, while a count of 4 with a stored total of 3 becomes 4.
		int oldTot = doc.ds("PTY").ds("NBR").de("ITM").getInt(0);
		if (itm_sds.countDocuments() == oldTot) {
		    doc.ds("PTY").ds("NBR").de("ITM").setInteger(oldTot + 1);
		} else {
		    doc.ds("PTY").ds("NBR").de("ITM")
			    .setInteger(itm_sds.countDocuments());
		}

		// The last item document is the one just added; reference data rules and the value-line
		// setup are bound to it.
		int itmNbr = itm_sds.countDocuments();

		DC_asysad.define_ReferenceDataRulesItem(doc, vd,
			itm_sds.at(itmNbr), false);

		// The form total follows calculateNbrFromTot: 1 item gives 1 form, 4 items give 2, and 5
		// items give 3.
		int realFormTotal = calculateNbrFromTot(itmNbr);
		doc.ds("PTY").ds("FRM").de("TOT").setInteger(realFormTotal);

		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("EXT")
			.setString(ncCp4);
		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("EXT")
			.changeOriginalContent();

		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("NAT")
			.setString(ncCp3);
		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("NAT")
			.changeOriginalContent();
		// Item i has already had its procedure codes set to ncCp4 and ncCp3 and marked as original
		// content. The value lines of the newest item are then enabled or disabled according to
		// the valuation mode.
		valSetWrkItm(doc, itmNbr);

		// When the single-B/L flag cannot be read it counts as true. Then, for more than one item,
		// each item copies item 1's non-empty B/L reference and has that field disabled.
		boolean singleBol = true;
		try {
		    singleBol = doc.ds("TPT").de("SBL")
			    .getContentBoolean();
		} catch (Exception e1) {
		}
		if (singleBol) {

		    String bolRef = null;
		    if (nbrItms > 1) {
			bolRef = ((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM"))
				.at(1)).ds("LNK").de("TPT").getString("").trim();
			if (!"".equals(bolRef)) {
			    ((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM"))
				    .at(i)).ds("LNK").de("TPT")
				    .setString(bolRef);
			    ((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM"))
				    .at(i)).ds("LNK").de("TPT")
				    .setEnabled(false);
			}
		    }
		}

		firstItemOk = true;

	    }
	}

	// From here on the header is filled from the B/L whether or not items were generated.
	double itmRemPgs = 0;
	String itmPkgCod = "", unl_cty = "";
	String bolMarks = "";
	// A B/L document exists here for every type except baggage, because the non-baggage branch
	// returns when the lookup fails.
	if (BolDs != null && BolDs.getDataSet() != null) {
	    String con_cod = Bols.ds("BOL").ds("CON").de("COD").getString("")
		    .trim();
	    // A failure reading the remaining packages leaves itmRemPgs at 0.
	    try {
		itmRemPgs = Bols.ds("BOL").ds("OPE").de("PKA").getDouble();
		itmPkgCod = Bols.ds("BOL").ds("PCK").de("COD").getString("")
			.trim();
	    } catch (Exception e1) {
	    }
	    // Name and address are joined with a line break into one field for the exporter and the
	    // consignee.
	    String bolExpNam = Bols.ds("BOL").ds("EXP").de("NAM").getString("")
		    + "\n" + Bols.ds("BOL").ds("EXP").de("ADD").getString("");
	    String bolConNam = Bols.ds("BOL").ds("CON").de("NAM").getString("")
		    + "\n" + Bols.ds("BOL").ds("CON").de("ADD").getString("");
	    bolMarks = Bols.ds("BOL").ds("MRK").de("DSC").getString("");
	    String bolConCod = Bols.ds("BOL").ds("CON").de("COD").getString("")
		    .trim();
	    String idtTransport = Bols.ds("GEN").ds("TPT").de("NAM")
		    .getString("");
	    String natTransport = Bols.ds("GEN").ds("TPT").ds("NAT").de("COD")
		    .getString("");
	    String idtBrdTransport = Bols.ds("GEN").ds("TPT").de("NAM")
		    .getString("");
	    String brdTransportCod = Bols.ds("GEN").ds("TPT").ds("MOT")
		    .de("COD").getString("");
	    // The first two characters of the loading place code become the country for the header and
	    // the items; a code such as "XYZAB" gives "XY".
	    if (Bols.ds("BOL").ds("LOD").de("COD").getString("").trim()
		    .length() > 1) {
		try {
		    unl_cty = Bols.ds("BOL").ds("LOD").de("COD").getString("")
			    .substring(0, 2);
		} catch (StringIndexOutOfBoundsException e1) {
		}
	    }
	    String gdsLocation = Bols.ds("BOL").ds("OPE").ds("LOC").de("COD")
		    .getString("");
	    String bolCuoCod = Bols.ds("IDE").ds("CUO").de("COD").getString("")
		    .trim();
	    customsValue = Bols.ds("BOL").ds("CUS").de("VAL").getString("");
	    goodsDescription = Bols.ds("BOL").ds("GDS").de("DSC")
		    .getString("");
	    customsValueCur = Bols.ds("BOL").ds("CUS").de("CUR").getString("");
	    freightValue = Bols.ds("BOL").ds("TPT").de("VAL").getDouble(0);
	    freightValueCur = Bols.ds("BOL").ds("TPT").de("CUR").getString("");
	    insuranceValue = Bols.ds("BOL").ds("INS").de("VAL").getDouble(0);
	    insuranceValueCur = Bols.ds("BOL").ds("INS").de("CUR")
		    .getString("");

	    doc.ds("CMP").ds("EXP").de("NAM").tryToSetContent(bolExpNam);

	    // Without a consignee code the joined name and address are copied; with a code, the code
	    // is copied instead.
	    if (con_cod == null
		    || (con_cod != null && ("".equals(con_cod)))) {
		doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(bolConNam);
	    } else {
		if (("".equals(bolConNam)) || (bolConNam == null)) {
		    doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(
			    textFieldPaxNamAddr.getText());
		} else {
		    doc.ds("CMP").ds("CON").de("COD").tryToSetContent(bolConCod);
		}
	    }
	    doc.ds("TPT").ds("MOT").ds("DPA").de("NAM")
		    .tryToSetContent(idtTransport);
	    doc.ds("TPT").ds("MOT").ds("DPA").de("CTY")
		    .tryToSetContent(natTransport);
	    doc.ds("TPT").ds("MOT").ds("BRD").de("NAM")
		    .tryToSetContent(idtBrdTransport);
	    doc.ds("TPT").ds("MOT").ds("BRD").de("CTY")
		    .tryToSetContent(natTransport);
	    doc.ds("TPT").ds("MOT").ds("BRD").de("COD")
		    .tryToSetContent(brdTransportCod);
	    // For the non-trade type the package count and country are not taken from the B/L.
	    if (!nonTrade.equals(typeDec)) {
		doc.ds("PTY").ds("NBR").de("PCK").tryToSetContent(itmRemPgs);
		doc.ds("GEN").ds("CTY").ds("EPT").de("COD")
			.tryToSetContent(unl_cty);
	    }
	    doc.ds("TPT").de("LOC").tryToSetContent(gdsLocation);
	    doc.ds("TPT").ds("CUO").de("COD").tryToSetContent(bolCuoCod);
	} else {
	    if (baggage.equals(typeDec) || nonTrade.equals(typeDec)) {
		doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(
			textFieldPaxNamAddr.getText());
		doc.ds("PTY").ds("NBR").de("PCK").tryToSetContent(1);
	    } else {
		// The error is attached to both the manifest reference and the current item's B/L
		// reference, and the event is consumed.
		MessageDestination manCheck = getList(new MessageDestination[] {
			doc.ds("IDE").de("MAN"),
			itm.ds("LNK").de("TPT") });
		setError(
			manCheck,
			lng("GETBOL Cannot find the B/L. Please verify the office code, manifest reference and BL reference"),
			manCheck);
		e.consume();
		return;
	    }
	}

	// itmInvAmt accumulates the value entered for each item so that it can become the header
	// invoice amount.
	KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
	KNumberedSubDocument item = null;
	Double itmInvAmt = 0.00;
	// Runs only after the user accepted item generation and a count.
	if (generate) {

	    // The B/L gross weight is divided across the items with getApportionment; a split B/L
	    // later replaces each share with its own line weight.
	    BigDecimal[] wgtItems = this.getApportionment(GlobalConfigUtilities
		    .getBigDecimal(Bols.ds("BOL").ds("OPE").de("WGA"), "WGT"),
		    nbrItms);

	    int nbr;
	    BigDecimal totalPck = BigDecimal.ZERO;
	    for (int i = 0; i < nbrItms; i++) {
		nbr = i + 1;
		// For a split B/L, item nbr reads line nbr of LIN; this relies on nbrItms equalling the
		// line count, which the split branch ensures.
		DataSet bolLine = isSplit ? ((KNumberedSubDataSet) Bols
			.ds("LIN")).getDocument(nbr) : null;

		item = itm_sds.at(nbr);
		if (isSplit) {
		    itmPkgCod = bolLine.ds("PCK").de("COD").getString("");
		}
		item.ds("normal").ds("PCK").ds("TYP").de("COD")
			.tryToSetContent(itmPkgCod);
		// Split items get their line's package count, which is also summed for the header. Other
		// items start at 0, and item 1 receives the B/L remaining packages after the loop.
		if (isSplit) {
		    BigDecimal pck = GlobalConfigUtilities.getBigDecimal(
			    bolLine.ds("OPE").de("PKA"), "Pack_Nbr",
			    BigDecimal.ZERO);
		    totalPck = totalPck.add(pck);

		    item.ds("normal").ds("PCK").de("NBR")
			    .tryToSetContent(pck.doubleValue());
		} else {
		    item.ds("normal").ds("PCK").de("NBR").tryToSetContent(0);
		}
		if (!nonTrade.equals(typeDec)) {
		    item.ds("normal").ds("GDS").ds("ORG").de("CTY")
			    .tryToSetContent(unl_cty);
		}

		if (isSplit) {
		    bolMarks = bolLine.ds("MRK").de("DSC").getString("");
		}
		// Marks are cut to 50 characters before they are stored in MK1.
		if (bolMarks != null && bolMarks.length() > 50) {
		    bolMarks = bolMarks.substring(0, 50);
		}

		item.ds("normal").ds("PCK").ds("MRK").de("MK1")
			.tryToSetContent(bolMarks);

		// Each split item also takes its line's description, used to seed the dialog, and records
		// its line number in SLN.
		if (isSplit) {
		    wgtItems[i] = GlobalConfigUtilities.getBigDecimal(
			    bolLine.ds("OPE").de("WGA"), "WGT",
			    BigDecimal.ZERO);
		    goodsDescription = bolLine.ds("GDS").de("DSC")
			    .getString("");
		    item.ds("normal").ds("LNK").de("SLN")
			    .tryToSetContent(nbr);
		}
		// showWindow returns only after the user accepts valid input or abandons the item, so the
		// amount read just after it is the value entered for this item, if any.
		showWindow(doc, item, nbr, wgtItems[i], isSplit);
		if (item.ds("normal").ds("VIT").ds("INV").ds("AMT").de("FCX")
			.getContent() != null) {
		    try {
			itmInvAmt = itmInvAmt
				+ (item.ds("normal").ds("VIT").ds("INV")
					.ds("AMT").de("FCX").getDouble());
		    } catch (Exception e1) {

		    }
		}
	    }
	    // The header package count is the sum of the split lines. Otherwise item 1 gets the B/L
	    // remaining packages, or 1 for baggage and non-trade.
	    if (isSplit) {
		doc.ds("PTY").ds("NBR").de("PCK")
			.tryToSetContent(totalPck.doubleValue());
	    } else {
		if (!baggage.equals(typeDec) && !nonTrade.equals(typeDec)) {
		    itm_sds.at(1).ds("normal").ds("PCK").de("NBR")
			    .tryToSetContent(itmRemPgs);
		} else {
		    itm_sds.at(1).ds("normal").ds("PCK").de("NBR")
			    .tryToSetContent(1);
		}
	    }
	    // VGS WRK is set to 0 after the per-item amounts have been totalled.
	    doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setDouble(itmInvAmt);
	    doc.ds("VGS").de("WRK").setInteger(0);
	    // customsValue holds the B/L text, so it must parse as a number whenever it is not empty.
	    double customsValueNum = 0;
	    if (!customsValue.equals(""))
		customsValueNum = Double.parseDouble(customsValue);

	    // A single item with a positive B/L customs value uses that value and its currency.
	    // Otherwise the header takes the sum of the item values, for example 10, 20 and 30 giving
	    // 60, and the B/L currency only when the customs value is positive.
	    if (nbrItms <= 1 && !(customsValueNum <= 0)) {
		doc.ds("VGS").ds("INV").ds("AMT").de("FCX")
			.setDouble(customsValueNum);

		if (!customsValue.equals("")) {
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(customsValueCur);
		} else {
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(currencyCodes.getSelectedItem());
		}
	    } else {
		doc.ds("VGS").ds("INV").ds("AMT").de("FCX")
			.setDouble(itmInvAmt);
		if (customsValueNum > 0 && !customsValue.equals("")) {
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(customsValueCur);
		} else {
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(currencyCodes.getSelectedItem());
		}
	    }

	    // Freight and insurance come straight from the B/L, with 0 when a value is missing.
	    doc.ds("VGS").ds("EFR").ds("AMT").de("FCX")
		    .setDouble(freightValue);
	    doc.ds("VGS").ds("EFR").ds("CUR").de("COD")
		    .tryToSetContent(freightValueCur);
	    doc.ds("VGS").ds("INS").ds("AMT").de("FCX")
		    .setDouble(insuranceValue);
	    doc.ds("VGS").ds("INS").ds("CUR").de("COD")
		    .tryToSetContent(insuranceValueCur);

	}
    }

    /**
     * Builds the item dialog for a B/L item and repeats it until the input is valid or the user
     * abandons with option 8. On success it writes description, tariff, procedure codes, value,
     * weights, currency, origin and supplementary quantity into the item, then runs clearAll.
     */
    public void showWindow(DataSet docs, DataSet item, int nbr, BigDecimal wgt,
	    boolean isSplit) {
	Dimension dimension = new Dimension(200, 20);
	String extProc = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.CPC4.default");
	// Built only once from the comma-separated configured list, with the configured default
	// selected; later items reuse the same combo and keep the last choice.
	if (extProcTxtBox == null) {
	    String strTemp = GlobalConfigUtilities
		    .getProperty("Client.config.NonCommercial.CPC4");
	    extProcTxtBox = new JComboBox<String>(strTemp.split(","));
	    extProcTxtBox.setMinimumSize(dimension);
	    extProcTxtBox.setPreferredSize(dimension);
	    extProcTxtBox.setBackground(Color.white);
	    extProcTxtBox.setSelectedItem(extProc);
	}
	// A new description combo is built for each item; setComboBoxModel fills it with a blank entry
	// followed by every DSC_COD of UN_DSC_HS8.
	hsComboBox = new KComboBox();
	hsComboBox.setBackground(Color.white);
	hsComboBox.setMinimumSize(dimension);
	hsComboBox.setPreferredSize(dimension);
	listOrManual = new JCheckBox("Click to enter manually");
	setComboBoxModel(hsComboBox);

	KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) docs.ds("ITM");
	DataSet tar = item.ds("TAR");
	KNumberedSubDataSet sds_sup = (KNumberedSubDataSet) tar.ds("SUP");
	DS_Sup sup = null;
	// The first supplementary-unit line of the item receives the entered quantity at the end.
	sup = (DS_Sup) sds_sup.at(1);
	// Selection changes on the combo and the check box reach itemStateChanged, which switches
	// between list and manual entry and fills the tariff box.
	hsComboBox.addItemListener(this);
	listOrManual.addItemListener(this);
	manualDescTxtBox = new JTextField();
	manualDescTxtBox.setMinimumSize(dimension);
	manualDescTxtBox.setPreferredSize(dimension);
	manualDescTxtBox.setDocument(new TextDocument(FormatDictionary
		.getInstance().getTextFormat("X50")));

	tariffTxtBox = new JTextField();
	tariffTxtBox.setMinimumSize(dimension);
	tariffTxtBox.setPreferredSize(dimension);
	// National tariff length is the HS8 length plus the configured national precision
	String prp = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
	int nationalTariffLength = 8;
	try {
	    // Property NP "2" gives a tariff length of 10. A missing or non-numeric value prints the
	    // exception and keeps 8.
	    nationalTariffLength += Integer.parseInt(prp);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	// The tariff pattern is built from the length, for example "N10" when NP is 2.
	tariffTxtBox.setDocument(new TextDocument(new TextPatternFormatter("N"
		+ nationalTariffLength)));
	// When the tariff box loses focus with exactly 8 characters, chkTar is called on its text.
	tariffTxtBox.addFocusListener(focusListener);

	valueTxtBox = new JTextField();
	valueTxtBox.setMinimumSize(dimension);
	valueTxtBox.setPreferredSize(dimension);
	valueTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("FMU")));

	valueTxtBox.setEnabled(true);

	// Currency codes come from UN_CUR_TAB, and the configured currency is preselected the first
	// time only.
	if (currencyCodes == null) {
	    currencyCodes = new JComboBox<String>();
	    currencyCodes.setBackground(Color.white);
	    ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
	    Iterator<?> it = verifier.find("UN_CUR_TAB", "CUR_COD");
	    if (it != null) {
		while (it.hasNext()) {
		    currencyCodes.addItem((String) it.next());
		}
		verifier.closeIterator(it);
	    }
	    String property = GlobalConfigUtilities
		    .getProperty("Client.AW.CurrencyCode");
	    currencyCodes.setSelectedItem(property);
	}

	quantityTxtBox = new JTextField();
	quantityTxtBox.setMinimumSize(dimension);
	quantityTxtBox.setPreferredSize(dimension);
	quantityTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("SUP")));

	weightTxtBox = new JTextField();
	weightTxtBox.setMinimumSize(dimension);
	weightTxtBox.setPreferredSize(dimension);
	weightTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("WGT")));

	// For every type except non-trade, the weight is prefilled with the apportioned or split line
	// weight.
	if (!typeDec.equals(nonTrade)) {
	    weightTxtBox.setText(wgt.toPlainString());
	}

	String[] natProcCbx = { "", "TRA", "000" };
	String[] prefCodCbx = { "", "CCM" };
	prefCodTxtBox = new JComboBox(prefCodCbx);
	prefCodTxtBox.setMinimumSize(dimension);
	prefCodTxtBox.setPreferredSize(dimension);
	natProcTxtBox = new JComboBox(natProcCbx);
	natProcTxtBox.setMinimumSize(dimension);
	natProcTxtBox.setPreferredSize(dimension);
	ctyOrigTxtBox = new JTextField(2);
	ctyOrigTxtBox.setMinimumSize(dimension);
	ctyOrigTxtBox.setPreferredSize(dimension);
	ctyOrigTxtBox.setDocument(new TextDocument(new TextPatternFormatter(
		"U2")));

	// This local panel holds the item widgets; the field addPanel still refers to the count panel.
	GridBagLayout gridbag = new GridBagLayout();
	JPanel addPanel = new JPanel(gridbag);
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(10, 10, 10, 10);
	c.anchor = GridBagConstraints.WEST;

	// First text Field
	c.gridx = 1;
	// The combo and the manual description share the same cell, and only one of them is visible at
	// a time. Row 5 is shared in the same way by the preference code and the country of origin.
	c.gridy = 0;
	gridbag.setConstraints(manualDescTxtBox, c);
	gridbag.setConstraints(hsComboBox, c);
	// The manual description starts from the B/L or split line description, and the value from the
	// B/L customs value text.
	manualDescTxtBox.setText(goodsDescription);
	valueTxtBox.setText(customsValue);
	// Second Text Field
	c.gridx = 1;
	c.gridy = 1;
	gridbag.setConstraints(tariffTxtBox, c);

	c.gridx = 1;
	c.gridy = 2;
	gridbag.setConstraints(valueTxtBox, c);
	// Third Text Field
	c.gridx = 2;
	c.gridy = 2;
	gridbag.setConstraints(currencyCodes, c);

	c.gridx = 1;
	c.gridy = 3;
	gridbag.setConstraints(quantityTxtBox, c);

	c.gridx = 1;
	c.gridy = 4;
	gridbag.setConstraints(weightTxtBox, c);

	c.gridx = 1;
	c.gridy = 5;
	gridbag.setConstraints(prefCodTxtBox, c);

	c.gridx = 1;
	c.gridy = 5;
	gridbag.setConstraints(ctyOrigTxtBox, c);
	c.gridx = 1;
	c.gridy = 6;
	gridbag.setConstraints(natProcTxtBox, c);
	c.gridx = 1;
	c.gridy = 7;
	gridbag.setConstraints(extProcTxtBox, c);
	c.gridx = 1;

	c.gridy = 8;
	gridbag.setConstraints(listOrManual, c);

	// First Label
	c.gridx = 0;
	c.gridy = 0;
	JLabel label1 = new JLabel(lng("Description"), JLabel.LEFT);
	gridbag.setConstraints(label1, c);
	// Second Label
	c.gridy = 1;
	JLabel label2 = new JLabel(lng("Tariff"), JLabel.LEFT);
	gridbag.setConstraints(label2, c);
	// Label value
	c.gridy = 2;
	JLabel label3 = new JLabel(lng("Item Value"), JLabel.LEFT);
	gridbag.setConstraints(label3, c);
	// Label Supplementary Unit
	c.gridy = 3;
	JLabel label4 = new JLabel(lng("Supplementary Unit"), JLabel.LEFT);
	gridbag.setConstraints(label4, c);
	// Label Wgt(KG)
	c.gridy = 4;
	JLabel label5 = new JLabel(lng("Wgt(KG)"), JLabel.LEFT);
	gridbag.setConstraints(label5, c);
	// Label Preference Code
	c.gridy = 5;
	JLabel label6 = new JLabel(lng("Preference Code"), JLabel.LEFT);
	gridbag.setConstraints(label6, c);
	// Cty Origin
	c.gridy = 5;
	JLabel label8 = new JLabel(lng("Cty. Origin"), JLabel.LEFT);
	gridbag.setConstraints(label8, c);

	// Label National Procedure Code
	c.gridy = 6;
	JLabel label7 = new JLabel(
		lng("National Procedure Code"), JLabel.LEFT);
	gridbag.setConstraints(label7, c);
	// Label Extended Procedure Code
	c.gridy = 7;
	JLabel label9 = new JLabel(
		lng("Extended Procedure Code"), JLabel.LEFT);
	gridbag.setConstraints(label9, c);

	addPanel.add(label1);
	addPanel.add(hsComboBox);
	addPanel.add(manualDescTxtBox);
	addPanel.add(listOrManual);
	addPanel.add(tariffTxtBox);
	addPanel.add(label2);
	addPanel.add(label3);
	addPanel.add(label4);
	addPanel.add(label5);
	addPanel.add(label9);
	addPanel.add(valueTxtBox);
	addPanel.add(currencyCodes);
	addPanel.add(quantityTxtBox);
	addPanel.add(weightTxtBox);
	addPanel.add(extProcTxtBox);
	// List entry is the default: the manual field is hidden until the check box or the SE and SD
	// types switch it on.
	manualDescTxtBox.setVisible(false);
	hsComboBox.setVisible(true);

	// For SE and SD the description can only be typed, because the list and its toggle are hidden
	// and disabled.
	if (typeDec.equals("SE") || typeDec.equals("SD")) {
	    addPanel.add(manualDescTxtBox);
	    hsComboBox.setVisible(false);
	    manualDescTxtBox.setVisible(true);
	    listOrManual.setVisible(false);
	    listOrManual.setEnabled(false);
	    manualDescTxtBox.requestFocus();
	}
	// Preference and national procedure choices are added only for SE, and only SE reads them
	// back.
	if (typeDec.equals("SE")) {
	    addPanel.add(label6);
	    addPanel.add(label7);
	    addPanel.add(prefCodTxtBox);
	    addPanel.add(natProcTxtBox);
	}
	// The country of origin field is added only for the baggage type.
	if (typeDec.equals(baggage)) {
	    addPanel.add(label8);
	    addPanel.add(ctyOrigTxtBox);
	    hsComboBox.requestFocus();
	}

	int typebox = 9;
	boolean getInput = false;
	String description = "", itmHsCod = "", prefCod = "", ctyOrig = "";
	String natProc = "";
	Double itmVal = 0.00, itmSup1 = 1.0, itmWgt = 0.0;
	String err = "";
	// Each pass rebuilds the dialog message but reuses the same panel, so values typed before a
	// validation error remain visible.
	do {
	    getInput = false;

	    String message = null;

	    // The heading shows the package count with its package code, and the marks, for example
	    // "ITEM 1 - Packages: 0 (BX) - MARKS".
	    String pck = item.ds("normal").ds("PCK").de("NBR")
		    .getContentString()
		    + " ("
		    + item.ds("normal").ds("PCK").ds("TYP").de("COD")
			    .getString("") + ")";
	    String goods = item.ds("normal").ds("PCK").ds("MRK").de("MK1")
		    .getString("");
	    if ("".equals(err)) {
		message = lng("ITEM {0} - Packages: {1} - {2}");
		message = MessageFormat.format(message, nbr, pck, goods);
	    } else {
		// After a failed check the heading becomes the item number followed by the error text.
		message = lng("ITEM: " + nbr + " " + err);
	    }
	    KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer
		    .createKEndOfTransactionDialog(DesktopMain
			    .sharedInstance(), message, typebox);
	    dlg.addSelectionComponent(addPanel);

	    dlg.setTitle("Simplified S.A.D. Transaction");
	    dlg.setSize(550, 500);
	    dlg.setLocation(200, 50);
	    dlg.show();
	    int option = dlg.getOption();
	    // Option 1 reads and validates the fields, option 8 abandons this item without writing
	    // anything, and any other option shows the dialog again.
	    if (option == 1) {

		try {

		    description = manualDescTxtBox.getText();
		    itmHsCod = tariffTxtBox.getText();
		    // An unselected procedure combo keeps the configured default.
		    if (extProcTxtBox.getSelectedIndex() != -1)
			extProc = (String) extProcTxtBox.getSelectedItem();

		    if (typeDec.equals("SE")) {
			prefCod = prefCodTxtBox.getSelectedItem().toString();
			natProc = natProcTxtBox.getSelectedItem().toString();
		    }
		    if (typeDec.equals(baggage)) {
			ctyOrig = ctyOrigTxtBox.getText();
		    }
		    // Numbers are parsed with each field's own DecimalFormat. Empty fields keep the
		    // defaults: value 0, quantity 1 and weight 0.
		    String valueText = valueTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) valueTxtBox
				.getDocument()).getFormat();
			itmVal = format.parse(valueText).doubleValue();
		    }
		    valueText = quantityTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) quantityTxtBox
				.getDocument()).getFormat();
			itmSup1 = format.parse(valueText).doubleValue();
		    }
		    valueText = weightTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) weightTxtBox
				.getDocument()).getFormat();
			itmWgt = format.parse(valueText).doubleValue();
		    }

		    getInput = true;

		    // Description, tariff, value and quantity are required, but weight is not. With NP 2,
		    // a tariff of 8 characters is refused with "Tariff must be 10 digits".
		    if ("".equals(description) || "".equals(tariffTxtBox.getText())
			    || "".equals(valueTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())) {
			err = ": All fields must be filled";
			getInput = false;
		    } else {
			if (tariffTxtBox.getText().length() != nationalTariffLength) {
			    err = ": Tariff must be " + nationalTariffLength
				    + " digits";

			    getInput = false;
			}
		    }
		} catch (Exception s) {
		    // A parse failure ends up here. For types other than SE, natProc and prefCod stay
		    // empty, so this always reports that all fields must be filled. Otherwise the tariff
		    // length is checked before the numeric checks.
		    if ("".equals(manualDescTxtBox.getText())
			    || "".equals(tariffTxtBox.getText())
			    || "".equals(valueTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())
			    || "".equals(natProc) || "".equals(prefCod)) {
			err = ": All fields must be filled";

		    } else {
			if (tariffTxtBox.getText().length() != nationalTariffLength) {
			    err = ": Tariff must be " + nationalTariffLength
				    + " digits";

			}
			// User types an invalid number
			else if (!isValidDouble(valueTxtBox.getText())) {
			    err = ": Customs Value must be a numeric type";

			} else if (!isValidDouble(weightTxtBox.getText())) {
			    err = ": Weight must be a numeric type";

			}
		    }
		    getInput = false;
		}
	    } else if (option == 8) {
		dlg.dispose();
		return;
	    }
	} while (!getInput);

	// Only reached after a valid option 1, because option 8 returns before this point.
	if (getInput) {
	    // Description is cut to 50 characters to match the X50 text format.
	    if (description != null && description.length() > 50) {
		description = description.substring(0, 50);
	    }
	    itm_sds.at(nbr).ds("normal").ds("GDS").de("DS3")
		    .tryToSetContent(description);
	    // The tariff is split after 8 digits. With length 10, "1234567890" gives NB1 "12345678"
	    // and NB2 "90"; with length 8, NB2 is empty.
	    item.ds("normal").ds("TAR").ds("HSC").de("NB1")
		    .tryToSetContent(itmHsCod.substring(0, 8));
	    item.ds("normal").ds("TAR").ds("HSC").de("NB2")
		    .tryToSetContent(
		    		itmHsCod.substring(8, nationalTariffLength));
	    // SE items take the chosen preference and national procedure with extended code "4000";
	    // other items take the chosen extended code with national code "000".
	    if (typeDec.equals("SE")) {
		item.ds("normal").ds("TAR").de("PRF").tryToSetContent(prefCod);
		item.ds("normal").ds("TAR").ds("PRC").de("NAT")
			.tryToSetContent(natProc);

		item.ds("normal").ds("TAR").ds("PRC").de("EXT")
			.tryToSetContent("4000");
	    } else {
		item.ds("normal").ds("TAR").ds("PRC").de("EXT")
			.tryToSetContent(extProc);

		item.ds("normal").ds("TAR").ds("PRC").de("NAT")
			.tryToSetContent("000");
	    }
	    item.ds("normal").ds("VIT").ds("INV").ds("AMT").de("FCX")
		    .setDouble(itmVal);
	    item.ds("normal").ds("VIT").ds("WGT").de("GRS")
		    .tryToSetContent(itmWgt);
	    item.ds("normal").ds("VIT").ds("WGT").de("NET")
		    .tryToSetContent(itmWgt);
	    // The item currency is set to the B/L currency only when the B/L customs value is
	    // positive; otherwise it is left unchanged.
	    if (!customsValue.equals("")){
		if(Double.parseDouble(customsValue)>0){
		    item.ds("normal").ds("VIT").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(customsValueCur);
		}
	    }
	    if (typeDec.equals(baggage)) {
		item.ds("normal").ds("GDS").ds("ORG").de("CTY")
			.tryToSetContent(ctyOrig);
	    }
	    // The supplementary quantity defaults to 1 when its field was left empty.
	    sup.de("QTY").tryToSetContent(itmSup1);

	}
	// clearAll runs only after a successful write; abandoning with option 8 skips it.
	clearAll();
    }

    /**
     * Disables all six value lines of the item, then re-enables lines according to the valuation
     * modes isVal_Wrk 0, 1 and 2 and copies the valid header currencies into the item lines.
     */
    private void valSetWrkItm(D_asysad sad, int itmNbr) {
	DS_Itm itm = (DS_Itm) ((KNumberedSubDataSet) sad.ds("ITM")).at(itmNbr);
	DataSet vit = itm.ds("VIT");
	DataSet inv = vit.ds("INV");
	DataSet efr = vit.ds("EFR");
	DataSet ifr = vit.ds("IFR");
	DataSet ins = vit.ds("INS");
	DataSet otc = vit.ds("OTC");
	DataSet ded = vit.ds("DED");

	if (sad != null) {
	    // Modes 0 and 1 leave only the invoice amount editable and take the header currencies.
	    if ((sad.isVal_Wrk(0))) {
		setDisableAllLines(inv, efr, ifr, ins, otc, ded);
		inv.ds("AMT").de("FCX").setEnabled(true);
		copyCurrency(sad, inv, efr, ifr, ins, otc, ded);
	    }
	    if ((sad.isVal_Wrk(1))) {
		setDisableAllLines(inv, efr, ifr, ins, otc, ded);
		inv.ds("AMT").de("FCX").setEnabled(true);
		copyCurrency(sad, inv, efr, ifr, ins, otc, ded);
	    }
	    // Mode 2 enables the invoice, internal freight and deduction lines. External freight,
	    // insurance and other costs are enabled only for New, Retrieve or Query response
	    // operations whose SAD flow is 1.
	    if ((sad.isVal_Wrk(2))) {
		setDisableAllLines(inv, efr, ifr, ins, otc, ded);
		if (((sad.getOperationClassName().equals("New"))
			|| (sad.getOperationClassName().equals("Retrieve")) || (sad
			.getOperationClassName().equals("Query response")))
			&& (sadUtil.getSADFlow(sad) == 1)) {
		    efr.ds("AMT").de("FCX").setEnabled(true);
		    efr.ds("CUR").de("COD").setEnabled(true);

		    ins.ds("AMT").de("FCX").setEnabled(true);
		    ins.ds("CUR").de("COD").setEnabled(true);

		    otc.ds("AMT").de("FCX").setEnabled(true);
		    otc.ds("CUR").de("COD").setEnabled(true);
		}

		inv.ds("AMT").de("FCX").setEnabled(true);
		inv.ds("CUR").de("COD").setEnabled(true);
		ifr.ds("AMT").de("FCX").setEnabled(true);
		ifr.ds("CUR").de("COD").setEnabled(true);

		ded.ds("AMT").de("FCX").setEnabled(true);
		ded.ds("CUR").de("COD").setEnabled(true);
	    }

	    // Copy the global currencies into the item when values are not global
	    if ((sad != null) && (!sad.isVal_Wrk(2))) {
		// Each header currency is copied only when sadUtil.isCurCodValid accepts its trimmed code,
		// so an invalid header currency leaves the item line as it was.
		DataSet vgs = sad.ds("VGS");
		if (sadUtil.isCurCodValid(sad, vgs.ds("INV")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("INV"), inv);
		if (sadUtil.isCurCodValid(sad, vgs.ds("EFR")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("EFR"), efr);
		if (sadUtil.isCurCodValid(sad, vgs.ds("IFR")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("IFR"), ifr);
		if (sadUtil.isCurCodValid(sad, vgs.ds("INS")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("INS"), ins);
		if (sadUtil.isCurCodValid(sad, vgs.ds("OTC")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("OTC"), otc);
		if (sadUtil.isCurCodValid(sad, vgs.ds("DED")
			.ds("CUR").de("COD").getString("").trim()))
		    copyCurrencyLine(vgs.ds("DED"), ded);
	    }
	}
    }

    /**
     * Disables each of the six value lines as a whole; callers then re-enable individual amount
     * and currency fields.
     */
    private void setDisableAllLines(DataSet inv, DataSet efr, DataSet ifr,
	    DataSet ins, DataSet otc, DataSet ded) {
	inv.setEnabled(false);
	efr.setEnabled(false);
	ifr.setEnabled(false);
	ins.setEnabled(false);
	otc.setEnabled(false);
	ded.setEnabled(false);
    }

    /**
     * Empties only JTextField children of the count panel held in addPanel.
     */
    private void clearAll() {
	for (Component c : addPanel.getComponents()) {
	    if (c instanceof JTextField) {
		((JTextField) c).setText("");
	    }
	}
    }

    /**
     * Copies each of the six header currencies to the matching item line when the trimmed code is
     * valid.
     */
    private void copyCurrency(D_asysad sad, DataSet inv, DataSet efr,
	    DataSet ifr, DataSet ins, DataSet otc, DataSet ded) {
	DataSet vgs = sad.ds("VGS");
	if (sadUtil.isCurCodValid(sad, vgs.ds("INV")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("INV"), inv);
	if (sadUtil.isCurCodValid(sad, vgs.ds("EFR")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("EFR"), efr);
	if (sadUtil.isCurCodValid(sad, vgs.ds("IFR")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("IFR"), ifr);
	if (sadUtil.isCurCodValid(sad, vgs.ds("INS")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("INS"), ins);
	if (sadUtil.isCurCodValid(sad, vgs.ds("OTC")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("OTC"), otc);
	if (sadUtil.isCurCodValid(sad, vgs.ds("DED")
		.ds("CUR").de("COD").getString("").trim()))
	    copyCurrencyLine(vgs.ds("DED"), ded);
    }

    /**
     * A null source code is skipped. Marking the copied code as original content keeps it from
     * counting as a user change.
     */
    private void copyCurrencyLine(DataSet dsFrom, DataSet dsTo) {
	Object cod = dsFrom.ds("CUR").de("COD").getContent();
	if (cod != null) {
	    dsTo.ds("CUR").de("COD").tryToSetContent(cod);
	    dsTo.ds("CUR").de("COD").changeOriginalContent();
	}
    }

    /**
     * Rounds half up to two decimals through Math.round, for example 1.006 gives 1.01.
     */
    public static double roundMe(double longNbr) {
	// round to 2 decimal places
	double shorterNbr = (double) Math.round(longNbr * 100) / 100;
	return shorterNbr;
    }

    /**
     * Always rounds to scale 2 with half-up rounding, for example 2.345 becomes 2.35.
     */
    public static BigDecimal roundMe(BigDecimal nbr, int plc) {
	BigDecimal bd = nbr;
	bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	return bd;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 1.005, stored just below 1.005,
     * rounds to 1.00.
     */
    public static double roundMe(double nbr, int plc) {
	BigDecimal bd = new BigDecimal(nbr);
	bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	nbr = bd.doubleValue();
	return nbr;
    }

    /**
     * Counts forms as one plus ceil((items - 1) / 3): 1 item gives 1, 4 give 2, 5 give 3 and 7
     * give 3.
     */
    private int calculateNbrFromTot(int itmTot) {
	return new Double(Math.ceil(new Double(itmTot - 1).doubleValue() / 3))
		.intValue() + 1;
    }

    /**
     * Looks up the text in the un.asybrk message set; calls such as lng(msg) translate the key a
     * second time.
     */
    private static String lng(String property) {
	return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Reports whether Double.parseDouble accepts the text; any exception, including one for null,
     * gives false.
     */
    public static boolean isValidDouble(String nbr) {
	try {
	    Double.parseDouble(nbr);
	    return true;
	} catch (Exception ex) {
	    return false;
	}
    }

    /**
     * Only the tariff box registers this listener, and the check runs only for exactly 8
     * characters.
     */
    FocusListener focusListener = new FocusListener() {
	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {
	    if ((e.getSource() == tariffTxtBox)
		    && (!"".equals(tariffTxtBox.getText()))
		    && (tariffTxtBox.getText().length() == 8)) {
		chkTar(tariffTxtBox.getText());
		addPanel.repaint();
	    }
	}
    };

    /**
     * Selecting or clearing the check box first shows the manual field with the B/L description.
     * Any DESELECTED event, including the one a combo fires when its selection changes, then shows
     * the list again.
     */
    public void itemStateChanged(ItemEvent ie) {

	Object source = ie.getItemSelectable();
	if (source == listOrManual) {
	    hsComboBox.setVisible(false);
	    manualDescTxtBox.setVisible(true);
	    manualDescTxtBox.setText(goodsDescription);
	}
	if (ie.getStateChange() == ItemEvent.DESELECTED) {
	    hsComboBox.setVisible(true);
	    manualDescTxtBox.setVisible(false);
	}
	// A non-blank description clears the tariff box. It then fills the box with the first HS8 code
	// that UN_DSC_HS8 gives for that description at the current date, and copies the description
	// into the manual field.
	if (source == hsComboBox) {
	    String dsc = "";
	    if (hsComboBox.getSelectedItem() != null) {
		dsc = hsComboBox.getSelectedItem().toString();
	    }
	    if (!("".equals(dsc))) {
		tariffTxtBox.setText("");
		Date wde = new Date(System.currentTimeMillis());
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		Iterator<?> it = verifier.find("UN_DSC_HS8", wde, "HS8_COD",
			"DSC_COD", dsc);
		if (it.hasNext()) {
		    String hs8 = (String) it.next();
		    if (hs8 != null && !"".equals(hs8)) {
			tariffTxtBox.setText(hs8);
		    }
		    manualDescTxtBox.setText(dsc);
		}
		if (it != null) {
		    verifier.closeIterator(it);
		}
	    }
	}
    }

    public void setTxtBoxVisible() {
	tariffTxtBox.setVisible(true);
	valueTxtBox.setVisible(true);
	quantityTxtBox.setVisible(true);
	natProcTxtBox.setVisible(true);
	ctyOrigTxtBox.setVisible(true);
	weightTxtBox.setVisible(true);
	prefCodTxtBox.setVisible(true);
    }

    /**
     * Expects at least 8 characters. For "12345678" it sends HS6 "123456" and precision "78", with
     * TAR_PR2 null when NP is "0" and "000" otherwise, to middle event 1030, and returns MSG,
     * ERROR and SUP.
     */
    private DataSet chkTar(String tar) {
	DataSet result = new DataSet();
	result.add("MSG");
	result.add("ERROR");
	result.add("SUP");

	String np = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
	// Without an NP setting the check stops with a configuration error and no server call is made.
	if (np == null) {
	    String msg = ": " + lng("Configuration is not set correclty.");
	    result.de("ERROR").tryToSetContent(msg);
	    return result;
	}

	DataSet source = new DataSet();
	source.add("HS6_COD");
	source.add("TAR_PR1");
	source.de("HS6_COD").tryToSetContent(tar.substring(0, 6));
	source.de("TAR_PR1").tryToSetContent(tar.substring(6, 8));

	source.add("DAT");
	source.de("DAT").tryToSetContent(doc.ds("PTY").de("WDE").getContent());

	source.add("TAR_PR2");
	if ("0".equals(np)) {
	    source.de("TAR_PR2").tryToSetContent(null);
	} else {
	    source.de("TAR_PR2").tryToSetContent("000");
	}

	TransactionEvent te = doc.applyMiddleEvent(1030, source);
	// A server exception, an empty result or a result without DSC is returned as an error message
	// in ERROR.
	if ((te.getException() != null) || (te.getResult() == null)) {
	    String msg = ": " + lng("Server exception in rule R_ChkTar");
	    result.de("ERROR").tryToSetContent(msg);
	    return result;
	}

	if (te.getResult().de("DSC") == null) {
	    String msg = ": " + lng("ERROR: HS code incorrect");
	    result.de("ERROR").tryToSetContent(msg);
	    return result;
	}

	DataSet res = te.getResult();
	// MSG is 1 when the tariff has a supplementary unit, otherwise 0
	if (!("".equals(res.de("UM2").getString("").trim()))) {
	    result.de("ERROR").tryToSetContent(null);
	    result.de("MSG").tryToSetContent("1");

	    // Get the Supplementary Unit
	    String uomTab = "UN_UOM_TAB";
	    String um2 = res.de("UM2").getString("").trim();

	    Date wde = new Date(System.currentTimeMillis());
	    HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
	    Iterator<?> it = verifier.find(uomTab, wde, "UOM_DSC", "UOM_COD",
		    um2);
	    if (it.hasNext()) {
		String uom = (String) it.next();
		if (uom != null && !"".equals(uom)) {
		    // The unit description is cut to at most 10 characters before it is stored in SUP.
		    if (uom.length() >= 10) {
			result.de("SUP").tryToSetContent(
				uom.substring(0, 10));
		    } else {
			result.de("SUP").tryToSetContent(uom);
		    }
		}
	    }
	    if (it != null) {
		verifier.closeIterator(it);
	    }
	    return result;
	} else {
	    result.de("ERROR").tryToSetContent(null);
	    result.de("MSG").tryToSetContent("0");
	    return result;
	}
    }

    /**
     * Fills the combo box with the values of column columnIndex of the rows
     * whose column filterIndex equals targetValue.
     */
    private void setComboBoxModelRestricted(KComboBox comboBox,
	    DataField data, DefaultHistorizeModel historize,
	    KLookupModel lookupModel, int maxLen, int columnIndex,
	    int filterIndex, Object targetValue) {
	// The list always starts with a blank entry. Rows are kept only when the filter column equals
	// targetValue, so the types must match: Integer 1 does not match String "1".
	List<String> list = new ArrayList<String>();
	list.add(" ");
	// A lookup with more than one column also gets a table-view popup with the lookup's width and
	// column widths.
	if (lookupModel.size() > 1) {
	    if (historize == null) {
		String[] str = new String[1];
		if (data.getContent() != null) {
		    str[0] = data.getContent().toString();
		} else {
		    str[0] = "n/a";
		}
		ComboBoxModel model = new DefaultComboBoxModel<String>(str);
		comboBox.setModel(model);
	    } else {
		HistorizeComboBoxTableViewModel tableViewModel = new HistorizeComboBoxTableViewModel(
			historize, lookupModel);
		int rows = tableViewModel.getRowCount();
		for (int idx = 0; idx < rows; idx++) {
		    Object source = tableViewModel.getValueAt(idx, filterIndex);
		    if (source.equals(targetValue)) {
			list.add((String) tableViewModel.getValueAt(idx,
				columnIndex));
		    }
		}
		comboBox.setModel(new DefaultComboBoxModel<String>(list
			.toArray(new String[list.size()])));

		comboBox.setPreferredPopupSize(new Dimension(lookupModel
			.getWidth(), 100));
		for (int i = 0; i < lookupModel.size(); i++) {
		    comboBox.setRangeAt(i, lookupModel.getColWidth(i),
			    lookupModel.getColWidth(i));
		}
		comboBox.setTableViewInPopup(true);
	    }

	} else {
	    if (historize == null) {
		String[] str = new String[1];
		if (data.getContent() != null) {
		    str[0] = data.getContent().toString();
		} else {
		    str[0] = "n/a";
		}
		comboBox.setModel(new DefaultComboBoxModel<String>(str));
	    } else {
		HistorizeComboBoxTableViewModel model = new HistorizeComboBoxTableViewModel(
			historize, lookupModel);

		int rows = model.getRowCount();
		for (int idx = 0; idx < rows; idx++) {
		    Object source = model.getValueAt(idx, filterIndex);
		    if (source.equals(targetValue)) {
			list.add((String) model.getValueAt(idx, columnIndex));
		    }
		}
		comboBox.setModel(new DefaultComboBoxModel<String>(list
			.toArray(new String[list.size()])));
	    }
	}

    }

    /**
     * Replaces all entries with a blank entry followed by every DSC_COD of UN_DSC_HS8, in the
     * order the verifier returns them.
     */
    void setComboBoxModel(KComboBox comboBox) {

	comboBox.removeAllItems();
	comboBox.addItem(new String(" "));
	ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
	Iterator<?> it = verifier.find("UN_DSC_HS8", "DSC_COD");
	if (it != null) {
	    while (it.hasNext()) {
		comboBox.addItem(it.next());
	    }
	    verifier.closeIterator(it);
	}
    }

    /**
     * Unlike the restricted version, this uses the historized table model directly, with no
     * filtering and no leading blank entry.
     */
    static void setComboBoxModel(KComboBox comboBox, DataField data,
	    DefaultHistorizeModel historize, KLookupModel lookupModel,
	    int maxLen) {

	if (lookupModel.size() > 1) {
	    if (historize == null) {
		String[] str = new String[1];
		if (data.getContent() != null) {
		    str[0] = data.getContent().toString();
		} else {
		    str[0] = "n/a";
		}
		ComboBoxModel model = new DefaultComboBoxModel<String>(str);
		comboBox.setModel(model);
	    } else {
		ComboBoxModel model = new HistorizeComboBoxTableViewModel(
			historize, lookupModel);
		comboBox.setModel(model);
		comboBox.setPreferredPopupSize(new Dimension(lookupModel
			.getWidth(), 100));
		for (int i = 0; i < lookupModel.size(); i++) {
		    comboBox.setRangeAt(i, lookupModel.getColWidth(i),
			    lookupModel.getColWidth(i));
		}
		comboBox.setTableViewInPopup(true);
	    }

	} else {
	    if (historize == null) {
		String[] str = new String[1];
		if (data.getContent() != null) {
		    str[0] = data.getContent().toString();
		} else {
		    str[0] = "n/a";
		}
		comboBox.setModel(new DefaultComboBoxModel<String>(str));
	    } else {
		HistorizeComboBoxTableViewModel model = new HistorizeComboBoxTableViewModel(
			historize, lookupModel);
		comboBox.setModel(model);
	    }
	}

    }

    /**
     * Items 2 to n each get amount / n rounded with the WGT settings, and item 1 gets the
     * remainder so the parts add up exactly. If WGT keeps two decimals, 100 over 3 gives 33.34,
     * 33.33 and 33.33.
     */
    private BigDecimal[] getApportionment(BigDecimal amount, int totalItems) {
	BigDecimal[] result = new BigDecimal[totalItems];
	if (totalItems > 1) {
	    MathContext mc = GlobalConfigUtilities.getMathContext("WGT");
	    BigDecimal item = GlobalConfigUtilities.getBigDecimal(
		    amount.divide(new BigDecimal(totalItems), mc), "WGT");
	    BigDecimal total = BigDecimal.ZERO;
	    for (int i = 1; i < totalItems; i++) { // the first item takes the remainder
		result[i] = item;
		total = total.add(item);
	    }
	    result[0] = amount.subtract(total);
	} else {
	    result[0] = amount; // a single item takes the whole amount
	}
	return result;
    }

    /**
     * Baggage path with no B/L: it checks the vehicle and container counts, asks for the count and
     * always shows the name and address row. It creates item pages as apply does and fills each
     * item through the three-argument showWindow.
     */
    private void processBaggage(DataSet Bols, KernelEvent e) {
	if (Bols.ds("BOL").de("TVE").getInt(0) > 0) {
	    String msg = lng("Vehicle(s) are not permitted on SSAD ");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	if (Bols.ds("BOL").de("CTN").getInt(0) > 0) {
	    String msg = lng("Container(s) are not permitted on SSAD ");
	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
		    lng(msg), lng("Error"), KOptionPane.ERROR_MESSAGE);
	    e.consume();
	    return;
	}
	int answer = KOptionPane.showConfirmDialog(
		DesktopMain.sharedInstance(),
		lng("Do you want to generate items page?"),
		lng("Generate Items!"), KOptionPane.OK_CANCEL_OPTION, KOptionPane.QUESTION_MESSAGE);
	// Only answer 0 continues; any other answer returns without items and without header changes.
	if (answer == 0) {
	    generate = true;
	    text = new KTextField(10);
	    textFieldPaxNamAddr = new JTextArea(5, 20);
	    TextPatternFormatter fontFormat = new TextPatternFormatter("UX120");
	    textFieldPaxNamAddr.setDocument(new TextDocument(fontFormat));
	    text.setBackground(Color.white);
	    textFieldPaxNamAddr.setBackground(Color.white);
	    GridBagLayout gridbag = new GridBagLayout();
	    addPanel = new JPanel(gridbag);
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(10, 10, 10, 10);
	    c.anchor = GridBagConstraints.WEST;

	    // First text Field
	    c.gridx = 1;
	    c.gridy = 1;
	    gridbag.setConstraints(textFieldPaxNamAddr, c);
	    // Second Text Field
	    c.gridx = 1;
	    c.gridy = 0;
	    gridbag.setConstraints(text, c);
	    // First Label
	    c.gridx = 0;
	    c.gridy = 0;
	    JLabel label2 = new JLabel(lng("Number of Items:"), JLabel.LEFT);
	    gridbag.setConstraints(label2, c);
	    // Second Label
	    c.gridy = 1;
	    JLabel label3 = new JLabel(lng("Name and Address:"), JLabel.LEFT);
	    gridbag.setConstraints(label3, c);

	    addPanel.add(label2);
	    addPanel.add(text);
	    addPanel.add(label3);
	    addPanel.add(textFieldPaxNamAddr);
	    int zz = 1, ii = 0;
	    boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities
		    .getProperty(".AW.DecStd.3ItemsPerPage"));
	    int itemsPerPage = DS_Itm.getNbrOfItemsInPage();

	    do {
		ii = 0;
		chosenOption = KOptionPane.showConfirmDialog(
			DesktopMain.sharedInstance(), addPanel,
			lng("How many items do you want to generate?"), KOptionPane.OK_CANCEL_OPTION);

		try {

		    // The count is parsed before the option is checked. Cancelling with a valid number
		    // still returns, and a non-numeric count returns only on options 1 and 2.
		    nbrItms = Integer.parseInt(text.getText());
		    if (chosenOption == 0)
			ii = 1;
		    else if (chosenOption == 1 || chosenOption == 2)
			return;
		} catch (Exception s) {
		    ii = 0;
		    if (chosenOption == 1 || chosenOption == 2) {
			return;
		    }
		}
	    } while (ii != zz);

	    // Item pages are created and numbered exactly as in apply, including the page event and
	    // the form total.
	    boolean firstItemOk = false;
	    for (int i = 1; i <= nbrItms; i++) {
		if (firstItemOk
			&& ((is3ItemPage
				&& i % itemsPerPage == itemsPerPage - 1) || !is3ItemPage)) {
		    System.out.println("Item is now at " + i);
		    doc.fire(new KernelEvent(1026));

		}

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

		int oldTot = doc.ds("PTY").ds("NBR").de("ITM").getInt(0);
		if (itm_sds.countDocuments() == oldTot) {
		    doc.ds("PTY").ds("NBR").de("ITM").setInteger(oldTot + 1);
		} else {
		    doc.ds("PTY").ds("NBR").de("ITM")
			    .setInteger(itm_sds.countDocuments());
		}

		int itmNbr = itm_sds.countDocuments();

		DC_asysad.define_ReferenceDataRulesItem(doc, vd,
			itm_sds.at(itmNbr), false);

		int realFormTotal = calculateNbrFromTot(itmNbr);
		doc.ds("PTY").ds("FRM").de("TOT").setInteger(realFormTotal);

		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("EXT").setString(ncCp4);
		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("EXT").changeOriginalContent();

		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("NAT").setString(ncCp3);
		((DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(i))
			.ds("TAR").ds("PRC").de("NAT").changeOriginalContent();
		valSetWrkItm(doc, itmNbr);
		firstItemOk = true;

	    }
	    // With no B/L, every item gets an empty package code, zero packages, empty marks and an
	    // empty country.
	    double itmRemPgs = 0;
	    String bolMarks = "";
	    String itmPkgCod = "", unl_cty = "";
	    // The typed name and address become the consignee name, and the header package count is 1.
	    doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(
		    textFieldPaxNamAddr.getText());
	    doc.ds("PTY").ds("NBR").de("PCK").tryToSetContent(1);
	    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
	    KNumberedSubDocument item = null;
	    Double itmInvAmt = 0.00;
	    if (generate) {
		for (int i = 0; i < nbrItms; i++) {
		    int nbr = i + 1;
		    item = itm_sds.at(nbr);
		    item.ds("normal").ds("PCK").ds("TYP").de("COD")
			    .tryToSetContent(itmPkgCod);
		    item.ds("normal").ds("PCK").de("NBR").tryToSetContent(0);
		    if (!nonTrade.equals(typeDec)) {
			item.ds("normal").ds("GDS").ds("ORG").de("CTY")
				.tryToSetContent(unl_cty);
		    }
		    item.ds("normal").ds("PCK").ds("MRK").de("MK1")
			    .tryToSetContent(bolMarks);
		    showWindow(doc, item, nbr);
		    if (item.ds("normal").ds("VIT").ds("INV").ds("AMT").de(
			    "FCX").getContent() != null) {
			try {
			    itmInvAmt = itmInvAmt
				    + (item.ds("normal").ds("VIT").ds("INV")
					    .ds("AMT").de("FCX").getDouble());
			} catch (Exception e1) {
			}
		    }
		}
		itm_sds.at(1).ds("normal").ds("PCK").de("NBR").tryToSetContent(
			1);
		doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setDouble(itmInvAmt);
		doc.ds("VGS").de("WRK").setInteger(0);
		// customsValue is not set on this path, so it still holds "" or the text left by an
		// earlier apply.
		double customsValueNum = 0;
		if (!customsValue.equals(""))
		    customsValueNum = Double.parseDouble(customsValue);

		// The header currency always comes from the currency combo; only the amount depends on the
		// single-item and positive-value test.
		if (nbrItms <= 1 && !(customsValueNum <= 0)) {
		    doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setDouble(
			    customsValueNum);
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(currencyCodes.getSelectedItem());
		} else {
		    doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setDouble(
			    itmInvAmt);
		    doc.ds("VGS").ds("INV").ds("CUR").de("COD")
			    .tryToSetContent(currencyCodes.getSelectedItem());
		}
	    }
	}
    }

    /**
     * Item dialog for the baggage path. Its description list is limited to SSAD-flagged entries,
     * the weight is not prefilled, there are no SE fields, and the item currency always comes from
     * the combo.
     */
    public void showWindow(DataSet docs, DataSet item, int nbr) {
	Dimension dimension = new Dimension(150, 20);
	String extProc = GlobalConfigUtilities
		.getProperty("Client.config.NonCommercial.CPC4.default");

	if (extProcTxtBox == null) {
	    String strTemp = GlobalConfigUtilities
		    .getProperty("Client.config.NonCommercial.CPC4");
	    extProcTxtBox = new JComboBox<String>(strTemp.split(","));
	    extProcTxtBox.setMinimumSize(dimension);
	    extProcTxtBox.setPreferredSize(dimension);
	    extProcTxtBox.setBackground(Color.white);
	    extProcTxtBox.setSelectedItem(extProc);
	}
	hsComboBox = new KComboBox();
	hsComboBox.setBackground(Color.white);
	hsComboBox.setMinimumSize(dimension);
	hsComboBox.setPreferredSize(dimension);
	listOrManual = new JCheckBox("Click to enter manually");

	// Only descriptions flagged for the SSAD are offered
	KLookupModel lookupModel = FormatDictionary.getInstance()
		.getLookupFormat("DSC_COD * 75;SSAD_FLG");
	DefaultHistorizeModel historize = doc.htI18n("UN_DSC_HS8", 0);
	int maxLen = lookupModel.getFieldLength();

	// Descriptions are taken from column 0 of the rows whose column 1 equals Integer 1; data is
	// passed as null because a historize model is used.
	setComboBoxModelRestricted(hsComboBox, null, historize, lookupModel,
		maxLen, 0, 1, Integer.valueOf("1"));
	KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) docs.ds("ITM");
	DataSet tar = item.ds("TAR");
	KNumberedSubDataSet sds_sup = (KNumberedSubDataSet) tar.ds("SUP");
	DS_Sup sup = null;
	sup = (DS_Sup) sds_sup.at(1);
	hsComboBox.addItemListener(this);
	listOrManual.addItemListener(this);

	manualDescTxtBox = new JTextField();
	manualDescTxtBox.setMinimumSize(dimension);
	manualDescTxtBox.setPreferredSize(dimension);
	manualDescTxtBox.setDocument(new TextDocument(FormatDictionary
		.getInstance().getTextFormat("X50")));

	tariffTxtBox = new JTextField();
	tariffTxtBox.setMinimumSize(dimension);
	tariffTxtBox.setPreferredSize(dimension);

	// National tariff length is the HS8 length plus the configured national precision
	String prp = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
	int nationalTariffLength = 8;
	try {
	    nationalTariffLength += Integer.parseInt(prp);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	tariffTxtBox.setDocument(new TextDocument(new TextPatternFormatter("N"
		+ nationalTariffLength)));
	tariffTxtBox.addFocusListener(focusListener);

	valueTxtBox = new JTextField();
	valueTxtBox.setMinimumSize(dimension);
	valueTxtBox.setPreferredSize(dimension);
	valueTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("FMU")));
	valueTxtBox.setEnabled(true);
	if (currencyCodes == null) {
	    currencyCodes = new JComboBox<String>();

	    ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
	    Iterator<?> it = verifier.find("UN_CUR_TAB", "CUR_COD");
	    if (it != null) {
		while (it.hasNext()) {
		    currencyCodes.addItem((String) it.next());
		}
		verifier.closeIterator(it);
	    }
	    String property = GlobalConfigUtilities
		    .getProperty("Client.AW.CurrencyCode");
	    currencyCodes.setSelectedItem(property);
	}

	quantityTxtBox = new JTextField();
	quantityTxtBox.setMinimumSize(dimension);
	quantityTxtBox.setPreferredSize(dimension);
	quantityTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("SUP")));

	weightTxtBox = new JTextField();
	weightTxtBox.setMinimumSize(dimension);
	weightTxtBox.setPreferredSize(dimension);
	weightTxtBox.setDocument(new DecimalDocument(FormatDictionary
		.getInstance().getNumericFormat("WGT")));

	String[] natProcCbx = { "", "TRA", "000" };
	String[] prefCodCbx = { "", "CCM" };

	prefCodTxtBox = new JComboBox(prefCodCbx);
	natProcTxtBox = new JComboBox(natProcCbx);
	ctyOrigTxtBox = new JTextField(2);
	ctyOrigTxtBox.setMinimumSize(dimension);
	ctyOrigTxtBox.setPreferredSize(dimension);
	ctyOrigTxtBox.setDocument(new TextDocument(new TextPatternFormatter(
		"U2")));

	GridBagLayout gridbag = new GridBagLayout();
	JPanel addPanel = new JPanel(gridbag);
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(10, 10, 10, 10);
	c.anchor = GridBagConstraints.WEST;

	// First text Field
	c.gridx = 1;
	c.gridy = 0;
	gridbag.setConstraints(manualDescTxtBox, c);
	gridbag.setConstraints(hsComboBox, c);
	manualDescTxtBox.setText(goodsDescription);
	valueTxtBox.setText(customsValue);
	// Second Text Field
	c.gridx = 1;
	c.gridy = 1;
	gridbag.setConstraints(tariffTxtBox, c);

	c.gridx = 1;
	c.gridy = 2;
	gridbag.setConstraints(valueTxtBox, c);
	// Third Text Field
	c.gridx = 2;
	c.gridy = 2;
	gridbag.setConstraints(currencyCodes, c);

	c.gridx = 1;
	c.gridy = 3;
	gridbag.setConstraints(quantityTxtBox, c);

	c.gridx = 1;
	c.gridy = 4;
	gridbag.setConstraints(weightTxtBox, c);

	c.gridx = 1;
	c.gridy = 5;
	gridbag.setConstraints(prefCodTxtBox, c);

	c.gridx = 1;
	c.gridy = 5;
	gridbag.setConstraints(ctyOrigTxtBox, c);
	c.gridx = 1;
	c.gridy = 6;
	gridbag.setConstraints(natProcTxtBox, c);
	c.gridx = 1;
	c.gridy = 7;
	gridbag.setConstraints(extProcTxtBox, c);
	c.gridx = 1;

	c.gridy = 8;
	gridbag.setConstraints(listOrManual, c);

	// First Label
	c.gridx = 0;
	c.gridy = 0;
	JLabel label1 = new JLabel(lng("Description"), JLabel.LEFT);
	gridbag.setConstraints(label1, c);
	// Second Label
	c.gridy = 1;
	JLabel label2 = new JLabel(lng("Tariff"), JLabel.LEFT);
	gridbag.setConstraints(label2, c);
	// Label value
	c.gridy = 2;
	JLabel label3 = new JLabel(lng("Item Value"), JLabel.LEFT);
	gridbag.setConstraints(label3, c);
	// Label Supplementary Unit
	c.gridy = 3;
	JLabel label4 = new JLabel(lng("Supplementary Unit"), JLabel.LEFT);
	gridbag.setConstraints(label4, c);
	// Label Wgt(KG)
	c.gridy = 4;
	JLabel label5 = new JLabel(lng("Wgt(KG)"), JLabel.LEFT);
	gridbag.setConstraints(label5, c);
	// Label Preference Code
	c.gridy = 5;
	JLabel label6 = new JLabel(lng("Preference Code"), JLabel.LEFT);
	gridbag.setConstraints(label6, c);
	// Cty Origin
	c.gridy = 5;
	JLabel label8 = new JLabel(lng("Cty. Origin"), JLabel.LEFT);
	gridbag.setConstraints(label8, c);

	// Label National Procedure Code
	c.gridy = 6;
	JLabel label7 = new JLabel(
		lng("National Procedure Code"), JLabel.LEFT);
	gridbag.setConstraints(label7, c);
	// Label Extended Procedure Code
	c.gridy = 7;
	JLabel label9 = new JLabel(
		lng("Extended Procedure Code"), JLabel.LEFT);
	gridbag.setConstraints(label9, c);

	addPanel.add(label1);
	addPanel.add(hsComboBox);
	addPanel.add(manualDescTxtBox);
	addPanel.add(listOrManual);
	addPanel.add(tariffTxtBox);
	addPanel.add(label2);
	addPanel.add(label3);
	addPanel.add(label4);
	addPanel.add(label5);
	addPanel.add(label9);
	addPanel.add(valueTxtBox);
	addPanel.add(currencyCodes);
	addPanel.add(quantityTxtBox);
	addPanel.add(weightTxtBox);
	addPanel.add(extProcTxtBox);
	manualDescTxtBox.setVisible(false);
	hsComboBox.setVisible(true);

	// The country field is shown for both baggage and non-trade, but it is read back only for
	// baggage.
	if (typeDec.equals(baggage) || typeDec.equals(nonTrade)) {
	    addPanel.add(label8);
	    addPanel.add(ctyOrigTxtBox);
	    hsComboBox.requestFocus();
	}

	int typebox = 9;
	boolean getInput = false;
	String description = "", itmHsCod = "", prefCod = "", ctyOrig = "";
	String natProc = "";
	Double itmVal = 0.00, itmSup1 = 1.0, itmWgt = 0.0;
	String err = "";
	do {
	    getInput = false;

	    String message = null;

	    String pck = item.ds("normal").ds("PCK").de("NBR")
		    .getContentString()
		    + " ("
		    + item.ds("normal").ds("PCK").ds("TYP").de("COD")
			    .getString("") + ")";
	    String goods = item.ds("normal").ds("PCK").ds("MRK").de("MK1")
		    .getString("");
	    if ("".equals(err)) {
		message = lng("ITEM {0} - Packages: {1} - {2}");
		message = MessageFormat.format(message, nbr, pck, goods);
	    } else {
		message = lng("ITEM: " + nbr + " " + err);
	    }
	    KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer
		    .createKEndOfTransactionDialog(DesktopMain
			    .sharedInstance(), message, typebox);
	    dlg.addSelectionComponent(addPanel);

	    dlg.setTitle("Simplified S.A.D. Transaction");
	    dlg.setSize(500, 500);
	    dlg.setLocation(200, 50);
	    dlg.show();
	    int option = dlg.getOption();
	    // Same handling as the four-argument dialog: option 1 validates, option 8 abandons the
	    // item and any other option repeats the dialog.
	    if (option == 1) {

		try {

		    description = manualDescTxtBox.getText();
		    itmHsCod = tariffTxtBox.getText();
		    if (extProcTxtBox.getSelectedIndex() != -1)
			extProc = (String) extProcTxtBox.getSelectedItem();

		    if (typeDec.equals(baggage)) {
			ctyOrig = ctyOrigTxtBox.getText();
		    }
		    String valueText = valueTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) valueTxtBox
				.getDocument()).getFormat();
			itmVal = format.parse(valueText).doubleValue();
		    }
		    valueText = quantityTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) quantityTxtBox
				.getDocument()).getFormat();
			itmSup1 = format.parse(valueText).doubleValue();
		    }

		    valueText = weightTxtBox.getText();
		    if ((valueText != null)
			    && (!((valueText = valueText.trim()).equals("")))) {
			DecimalFormat format = ((DecimalDocument) weightTxtBox
				.getDocument()).getFormat();
			itmWgt = format.parse(valueText).doubleValue();
		    }

		    getInput = true;

		    if ("".equals(description) || "".equals(tariffTxtBox.getText())
			    || "".equals(valueTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())) {
			err = ": All fields must be filled";
			getInput = false;
		    } else {
			if (tariffTxtBox.getText().length() != nationalTariffLength) {
			    err = ": Tariff must be " + nationalTariffLength
				    + " digits";

			    getInput = false;
			}
		    }
		} catch (Exception s) {
		    // natProc and prefCod are never read on this path, so any parse failure is reported as
		    // missing fields.
		    if ("".equals(manualDescTxtBox.getText())
			    || "".equals(tariffTxtBox.getText())
			    || "".equals(valueTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())
			    || "".equals(quantityTxtBox.getText())
			    || "".equals(natProc) || "".equals(prefCod)) {
			err = ": All fields must be filled";

		    } else {
			if (tariffTxtBox.getText().length() != nationalTariffLength) {
			    err = ": Tariff must be " + nationalTariffLength
				    + " digits";

			}
			// User types an invalid number
			else if (!isValidDouble(valueTxtBox.getText())) {
			    err = ": Customs Value must be a numeric type";

			} else if (!isValidDouble(weightTxtBox.getText())) {
			    err = ": Weight must be a numeric type";

			}
		    }
		    getInput = false;
		}
	    } else if (option == 8) {
		dlg.dispose();
		return;
	    }
	} while (!getInput);

	if (getInput) {

	    if (description != null && description.length() > 50) {
		description = description.substring(0, 50);
	    }
	    itm_sds.at(nbr).ds("normal").ds("GDS").de("DS3")
		    .tryToSetContent(description);
	    // The tariff is split after 8 digits into NB1 and NB2, exactly as in the four-argument
	    // dialog.
	    item.ds("normal").ds("TAR").ds("HSC").de("NB1")
		    .tryToSetContent(itmHsCod.substring(0, 8));
	    item.ds("normal").ds("TAR").ds("HSC").de("NB2")
		    .tryToSetContent(
		    		itmHsCod.substring(8, nationalTariffLength));

	    // Baggage items always take the chosen extended code and national code "000".
	    item.ds("normal").ds("TAR").ds("PRC").de("EXT")
		    .tryToSetContent(extProc);

	    item.ds("normal").ds("TAR").ds("PRC").de("NAT")
		    .tryToSetContent("000");

	    item.ds("normal").ds("VIT").ds("INV").ds("AMT").de("FCX")
		    .setDouble(itmVal);
	    item.ds("normal").ds("VIT").ds("WGT").de("GRS")
		    .tryToSetContent(itmWgt);
	    item.ds("normal").ds("VIT").ds("WGT").de("NET")
		    .tryToSetContent(itmWgt);
	    // Unlike the B/L path, the item currency is always the combo selection.
	    item.ds("normal").ds("VIT").ds("INV").ds("CUR").de("COD")
		    .tryToSetContent(currencyCodes.getSelectedItem());

	    if (typeDec.equals(baggage)) {
		item.ds("normal").ds("GDS").ds("ORG").de("CTY")
			.tryToSetContent(ctyOrig);
	    }

	    sup.de("QTY").tryToSetContent(itmSup1);

	}
	// As in the four-argument dialog, clearAll runs only after a successful write.
	clearAll();
    }

}
