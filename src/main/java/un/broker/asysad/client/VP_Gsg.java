/*
 * Lays out a numbered-box declaration form on a fixed-coordinate canvas and binds each box to the
 * loaded document or to the item data set attached to the template. initVisualControls adds
 * captions and controls at absolute positions. initFacets ties the same control objects to data
 * elements, using formats, history keys and lookup models whose name columns follow the current
 * language. initRules disables some controls, registers tariff rules, hides optional fields and
 * works out the assessment status text. languageChanged rebuilds the bindings for a new locale,
 * while changeTotalLabel, getBackgroundIndex, setVisibleBlackBook and the getfieldori accessors
 * let other code adjust the finished template.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.events.DoCloseEvent;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KPasswordField;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_OpenInputs;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.client.rules.R_ValidateIntForm;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

/**
 * Every add, addFacet..., addRule, ds, getDocument and elfFieldPool reference in this class comes
 * from AbstractAWVisualTemplate or its ancestors, since none is declared here. The template is
 * itself an AWT component, as the addMouseListener call on this shows.
 */
public class VP_Gsg extends AbstractAWVisualTemplate {

	/**
	 * Default Java serialization skips the fields marked transient below. Field initializers don't
	 * run when an object is deserialized, so a deserialized copy holds null in all of them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Shows the count of tax lines as "(n taxes)" beside the Total caption. It starts empty and is
	 * hidden right after being placed; only changeTotalLabel shows it again.
	 */
	private transient JLabel labTotal=new JLabel("");
	/**
	 * Stays null until initVisualControls creates the anonymous button. If changeTotalLabel runs
	 * before the controls are built, it throws NullPointerException.
	 */
	private transient KButton taxDetailButton=null;

	// ** Used for "Customs Reference"
	private transient KBarCode Lbl_BarCode=new KBarCode();

	// ** Blocks Aa
	private transient ElfField Lbl_Aa = elfFieldPool.getElfField();
	/**
	 * Each ElfField is taken from the inherited elfFieldPool while the instance is constructed.
	 * Its position and description are assigned later, when initVisualControls passes it to add,
	 * and getfieldori reads those bounds back.
	 */
	private transient ElfField Fcx_Aa = elfFieldPool.getElfField();
	private transient ElfField Fld_2a = elfFieldPool.getElfField();
	private transient ElfField Fcx_1a = elfFieldPool.getElfField();
	private transient ElfField Fld_1b = elfFieldPool.getElfField();
	private transient ElfField Fld_1c = elfFieldPool.getElfField();
	private transient ElfField Fcx_Ab = elfFieldPool.getElfField();

	// ** Block 2b
	private transient ElfField Ftx_2b = elfFieldPool.getElfField();
	private transient ElfField Fld_Ad = elfFieldPool.getElfField();
	private transient ElfField Fld_Ae = elfFieldPool.getElfField();
	private transient ElfField Fld_Af = elfFieldPool.getElfField();

	// ** Block 3a
	private transient ElfField Fld_3a = elfFieldPool.getElfField();
	private transient ElfField Fld_3b = elfFieldPool.getElfField();
	private transient ElfField Fld_4 = elfFieldPool.getElfField();
	private transient ElfField Fld_Ah = elfFieldPool.getElfField();

	// ** Block 5
	private transient ElfField Fld_5 = elfFieldPool.getElfField();
	private transient ElfField Fld_6 = elfFieldPool.getElfField();
	private transient ElfField Fld_7a = elfFieldPool.getElfField();
	private transient ElfField Fld_7b = elfFieldPool.getElfField();
	private transient ElfField Fld_8a = elfFieldPool.getElfField();
	private transient ElfField Fld_9a = elfFieldPool.getElfField();
	private transient ElfField Ftx_9b = elfFieldPool.getElfField();
	private transient ElfField Ftx_8b = elfFieldPool.getElfField();
	private transient ElfField Lbl_10a = elfFieldPool.getElfField();
	private transient ElfField Lbl_10b = elfFieldPool.getElfField();
	private transient ElfField Fcx_10 = elfFieldPool.getElfField();
	private transient ElfField Fcx_11 = elfFieldPool.getElfField();
	private transient ElfField Lbl_12 = elfFieldPool.getElfField();
	private transient ElfField Fld_12 = elfFieldPool.getElfField();
	private transient ElfField Fld_13 = elfFieldPool.getElfField();
	private transient ElfField Fld_14c = elfFieldPool.getElfField();
	private transient ElfField Fld_14a = elfFieldPool.getElfField();
	/**
	 * An alternative to Fld_14a, placed on exactly the same rectangle. initFacets binds the
	 * declarant code to one of the two and hides the other. It picks this combo box only when the
	 * user has a non-empty declarant set and the code element is enabled.
	 */
	private transient KComboBox Fld_14aBox = new KComboBox();
	private transient ElfField Fcx_15a = elfFieldPool.getElfField();
	private transient ElfField Fcx_15b = elfFieldPool.getElfField();
	private transient ElfField Fld_15c = elfFieldPool.getElfField();
	private transient ElfField Fcx_17a = elfFieldPool.getElfField();
	private transient ElfField Fld_17b = elfFieldPool.getElfField();
	private transient ElfField Ftx_14b = elfFieldPool.getElfField();
	private transient ElfField Fld_16 = elfFieldPool.getElfField();
	private transient ElfField Fcx_17c = elfFieldPool.getElfField();
	private transient ElfField Fld_18a = elfFieldPool.getElfField();
	private transient ElfField Lbl_18a = elfFieldPool.getElfField();
	private transient ElfField Fcx_18b = elfFieldPool.getElfField();
	/**
	 * Unlike its neighbours, this field is built with new rather than taken from elfFieldPool.
	 * initFacets binds it as a check box to the TPT CTF element, and initVisualControls draws it
	 * 15 by 15.
	 */
	private transient ElfField Fld_19 = new ElfField();

	private transient ElfField Fcx_20a = elfFieldPool.getElfField();
	private transient ElfField Fld_20b = elfFieldPool.getElfField();
	private transient ElfField Fld_20c = elfFieldPool.getElfField();
	private transient ElfField Fld_21a = elfFieldPool.getElfField();
	private transient ElfField Fcx_21b = elfFieldPool.getElfField();
	private transient ElfField Fcx_22a = elfFieldPool.getElfField();
	private transient ElfField Fld_22b = elfFieldPool.getElfField();
	private transient ElfField Fld_23 = elfFieldPool.getElfField();
	private transient ElfField Fld_24a = elfFieldPool.getElfField();
	private transient ElfField Fld_24b = elfFieldPool.getElfField();
	private transient ElfField Fcx_28b = elfFieldPool.getElfField();
	private transient ElfField Fcx_25 = elfFieldPool.getElfField();
	private transient ElfField Fcx_26 = elfFieldPool.getElfField();
	private transient ElfField Lbl_27a = elfFieldPool.getElfField();
	private transient ElfField Fld_27a = elfFieldPool.getElfField();
	private transient ElfField Fld_27b = elfFieldPool.getElfField();
	private transient ElfField Fcx_28d = elfFieldPool.getElfField();
	private transient ElfField Fcx_28e = elfFieldPool.getElfField();
	private transient ElfField Fcx_28f = elfFieldPool.getElfField();
	private transient ElfField Lbl_29a = elfFieldPool.getElfField();
	private transient ElfField Fcx_29a = elfFieldPool.getElfField();
	private transient ElfField Fcx_29b = elfFieldPool.getElfField();
	private transient ElfField Fld_30 = elfFieldPool.getElfField();
	private transient ElfField Fcx_28g = elfFieldPool.getElfField();
	private transient ElfField Fld_28h = elfFieldPool.getElfField();
	private transient ElfField Ftx_31b1 = elfFieldPool.getElfField();
	private transient ElfField Fld_32 = elfFieldPool.getElfField();
	private transient ElfField Fld_33a = elfFieldPool.getElfField();
	private transient ElfField Fld_33b = elfFieldPool.getElfField();
	private transient ElfField Fld_33c = elfFieldPool.getElfField();
	private transient ElfField Fld_33d = elfFieldPool.getElfField();
	private transient ElfField Fld_33e = elfFieldPool.getElfField();
	private transient ElfField Ftx_31b2 = elfFieldPool.getElfField();
	private transient ElfField Fld_31e = elfFieldPool.getElfField();
	private transient ElfField Fcx_31f = elfFieldPool.getElfField();
	private transient ElfField Fcx_34a = elfFieldPool.getElfField();
	private transient ElfField Fld_34b = elfFieldPool.getElfField();
	private transient ElfField Fld_35 = elfFieldPool.getElfField();
	private transient ElfField Fcx_36 = elfFieldPool.getElfField();
	private transient ElfField Fcx_31g = elfFieldPool.getElfField();
	private transient ElfField Ftx_31c1 = elfFieldPool.getElfField();
	private transient ElfField Ftx_31c2 = elfFieldPool.getElfField();
	private transient ElfField Fcx_37a = elfFieldPool.getElfField();
	private transient ElfField Fcx_37b = elfFieldPool.getElfField();
	private transient ElfField Fld_38 = elfFieldPool.getElfField();
	private transient ElfField Fld_39 = elfFieldPool.getElfField();
	private transient ElfField Ftx_31c3 = elfFieldPool.getElfField();
	private transient ElfField Ftx_31c4 = elfFieldPool.getElfField();
	private transient ElfField Ftx_31j = elfFieldPool.getElfField();
	private transient ElfField Ftx_31k = elfFieldPool.getElfField();
	private transient ElfField Fld_40 = elfFieldPool.getElfField();
	private transient ElfField Fld_40s = elfFieldPool.getElfField();
	private transient ElfField Fcx_41a = elfFieldPool.getElfField();
	private transient ElfField Fld_41b = elfFieldPool.getElfField();
	private transient ElfField Fcx_41abis = elfFieldPool.getElfField();
	private transient ElfField Fld_41bbis = elfFieldPool.getElfField();

	private transient ElfField Lbl_42 = elfFieldPool.getElfField();
	private transient ElfField Fld_42 = elfFieldPool.getElfField();
	private transient ElfField Lbl_43c = elfFieldPool.getElfField();
	private transient ElfField Lbl_43 = elfFieldPool.getElfField();
	private transient ElfField Fld_43 = elfFieldPool.getElfField();
	private transient ElfField Fld_44b = elfFieldPool.getElfField();
	private transient ElfField Fld_44d = elfFieldPool.getElfField();
	private transient ElfField Fld_44f = elfFieldPool.getElfField();
	private transient ElfField Fld_44g = elfFieldPool.getElfField();
	private transient ElfField Fld_44j = elfFieldPool.getElfField();
	private transient ElfField Lbl_45 = elfFieldPool.getElfField();
	private transient ElfField Fld_45 = elfFieldPool.getElfField();
	private transient ElfField Fld_44i = elfFieldPool.getElfField();
	private transient ElfField Fld_44k = elfFieldPool.getElfField();
	private transient ElfField Fld_44l = elfFieldPool.getElfField();
	private transient ElfField Ftx_44m = elfFieldPool.getElfField();
	private transient ElfField Fld_44n = elfFieldPool.getElfField();
	/**
	 * Fld_vin and its caption Lab_vin are hidden together by setVisibleBlackBook, which initRules
	 * calls with false. The VIN box therefore stays off screen until a caller passes true.
	 */
	private transient ElfField Fld_vin = elfFieldPool.getElfField();
	private transient JLabel	Lab_vin = new JLabel();
	private transient ElfField Fld_46 = elfFieldPool.getElfField();

	private transient ElfField Fld_48 = elfFieldPool.getElfField();
	/**
	 * Masked input for box 49, bound through addFacetPassword to FIN PIN TMP rather than through a
	 * text facet.
	 */
	private transient KPasswordField Fld_HolPin = new KPasswordField();
	private transient ElfField Fcx_49a = elfFieldPool.getElfField();
	private transient ElfField Fld_49b = elfFieldPool.getElfField();
	/**
	 * The 47a to 47e fields with suffixes 1 to 8 form an eight-row tax grid. The letter picks the
	 * column: code, base, rate, amount or payment method, per the descriptions given in
	 * initVisualControls. The digit picks the row, which initFacets binds to the tax line of the
	 * same number.
	 */
	private transient ElfField Fld_47a1 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b1 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c1 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d1 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e1 = elfFieldPool.getElfField();
	private transient ElfField Fld_Ba = elfFieldPool.getElfField();
	private transient ElfField Fld_47a2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47a3 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b3 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c3 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d3 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e3 = elfFieldPool.getElfField();
	private transient ElfField Fcx_Bc = elfFieldPool.getElfField();
	private transient ElfField Fld_47a4 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b4 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c4 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d4 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e4 = elfFieldPool.getElfField();
	private transient ElfField Fld_Be = elfFieldPool.getElfField();
	private transient ElfField Fld_Be2 = elfFieldPool.getElfField();
	private transient ElfField Fld_Bg = elfFieldPool.getElfField();
	private transient ElfField Fld_47a5 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b5 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c5 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d5 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e5 = elfFieldPool.getElfField();
	private transient ElfField Fld_Bi = elfFieldPool.getElfField();
	private transient ElfField Fld_Bj = elfFieldPool.getElfField();
	private transient ElfField Fld_Bl = elfFieldPool.getElfField();
	private transient ElfField Fld_47a6 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b6 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c6 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d6 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e6 = elfFieldPool.getElfField();
	private transient ElfField Fld_Bn = elfFieldPool.getElfField();
	private transient ElfField Fld_Bp = elfFieldPool.getElfField();
	private transient ElfField Fld_47a7 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b7 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c7 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d7 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e7 = elfFieldPool.getElfField();
	private transient ElfField Fld_Br = elfFieldPool.getElfField();
	private transient ElfField Fld_47a8 = elfFieldPool.getElfField();
	private transient ElfField Fld_47b8 = elfFieldPool.getElfField();
	private transient ElfField Fld_47c8 = elfFieldPool.getElfField();
	private transient ElfField Fld_47d8 = elfFieldPool.getElfField();
	private transient ElfField Fld_47e8 = elfFieldPool.getElfField();
	private transient ElfField Fld_Bu = elfFieldPool.getElfField();
	/**
	 * Both labels are bound to the same VGS DCU element, so the currency code is repeated beside
	 * the Total fees and Total declaration amounts.
	 */
	private transient ElfField Fld_Nat_Cur_Cod_1 = elfFieldPool.getElfField();
	private transient ElfField Fld_Nat_Cur_Cod_2 = elfFieldPool.getElfField();
	private transient ElfField Fld_47f = elfFieldPool.getElfField();
	private transient ElfField Fld_47g = elfFieldPool.getElfField();
	private transient ElfField Fld_54b = elfFieldPool.getElfField();

	private transient ElfField Fld_Da = elfFieldPool.getElfField();
	private transient ElfField Fld_Db = elfFieldPool.getElfField();
	private transient ElfField Fld_Dc = elfFieldPool.getElfField();
	private transient ElfField Fld_Dd = elfFieldPool.getElfField();
	private transient ElfField Fld_De = elfFieldPool.getElfField();
	private transient ElfField Fld_54c = elfFieldPool.getElfField();
	private transient ElfField Fld_50a = elfFieldPool.getElfField();
	private transient ElfField Fld_50b = elfFieldPool.getElfField();
	private transient ElfField Fld_50c = elfFieldPool.getElfField();
	private transient ElfField Fld_50d = elfFieldPool.getElfField();
	private transient ElfField Fld_50e = elfFieldPool.getElfField();
	private transient ElfField Fld_52a = elfFieldPool.getElfField();
	private transient ElfField Fld_53a = elfFieldPool.getElfField();
	private transient ElfField Fld_53b = elfFieldPool.getElfField();
	private transient ElfField Fld_53c = elfFieldPool.getElfField();
	private transient ElfField Fld_NP = elfFieldPool.getElfField();
	/**
	 * Added to the canvas only when Client.AW.DecStd.PERefPrint is "Y". It is still bound in
	 * initFacets and disabled in initRules in every case.
	 */
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	/**
	 * Carries the translated EXPRESS text. Whenever a document is attached, initRules sets its
	 * visibility from the PTY EXPRESS flag.
	 */
	private transient JLabel  lbl_express = new JLabel();
	private JMenuItem men_itm_add;

	/**
	 * Passes the template's fixed configuration to AbstractAWVisualTemplate by position: two
	 * message keys, the numbers 1011 and 1500, a flag, and an array of two codes next to an array
	 * of two rectangles of the same length.
	 */
	public VP_Gsg() {
		super(	new String[] {"asybrk.SAD.GSG", "asybrk.SAD.GSG.PAI"},
				1011, 1500,
				true,
				new String[] {"STM.CUS","STM.BRO"},
				new Rectangle[] {new Rectangle(680,1070,120,110),new Rectangle(800,1270,120,110)}
				);

		// Runs once the superclass constructor has taken that configuration. intermediateReinit
		// calls the same method again later.
		initVisualControlsI18n();
	}

	/**
	 * Keeps Fld_44l at its current position and size but replaces its text with label, then
	 * returns the shared instance. Because every caller gets the same field object, the new text
	 * stays for later callers too, including getfieldori_.
	 */
	public ElfField getfieldori(String label)
	{
		Fld_44l.set(Fld_44l.x,Fld_44l.y,Fld_44l.width,Fld_44l.height,label);
		return Fld_44l;
	}
	/**
	 * Returns Fld_44l, the additional warehouse code box bound to the item's LNK PRV WHS element,
	 * without touching its text.
	 */
	public ElfField getfieldori_()
	{
		return Fld_44l;
	}
	/**
	 * Same pattern as getfieldori, applied to Fld_44n, the free-text box bound to the item's TXT
	 * RSV element. The bounds are set back unchanged and only the text is replaced.
	 */
	public ElfField getfieldoriFreeText(String label)
	{
		Fld_44n.set(Fld_44n.x,Fld_44n.y,Fld_44n.width,Fld_44n.height,label);
		return Fld_44n;
	}
	public ElfField getfieldoriFreeText_()
	{
		return Fld_44n;
	}

	/**
	 * Applies one fixed rendering setup to any KBarCode passed in. initVisualControls calls it for
	 * Lbl_BarCode right after placing it. initFacets later binds that bar code to DEC REF NBR, the
	 * same element as box 7b, so the bar code follows the reference number typed there.
	 */
	public void setBarcodeProperties(KBarCode barCode)
	{
		barCode.setBarCodeType(13);
		barCode.setTitle("");						// ** Clear title text
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.0);
		barCode.setLeftMarginCM(0.5);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}
	/**
	 * The parameter shadows the field of the same name. The only caller passes that field, so the
	 * bold 20-point font and translated text land on the express label placed just before the
	 * call.
	 */
	private void setExpressLableProperties(JLabel lbl_express){
    lbl_express.setText(lng("EXPRESS"));
    lbl_express.setFont(new Font("Roboto", Font.BOLD, 20));
    }

	/**
	 * Builds the canvas in two passes: first the translated static captions, then the data
	 * controls, each with a translated description. Every call gives x, y, width and height in
	 * absolute terms, so moving a box means changing both its caption and its control coordinates
	 * here. Controls that share a rectangle, such as Fld_14a and Fld_14aBox, depend on the
	 * visibility switches made in initFacets.
	 */
	public void initVisualControls() {
		add(654, 68, 260, 18, lng("Customs Reference"));
		// The label is placed before its text and font are set; setExpressLableProperties fills
		// both on the same object straight after.
		add(400, 13, 100, 30, lbl_express, lng("Express declaration"));
		setExpressLableProperties(lbl_express);
		add(510, 23, 140, 20, lng("1             DECLARATION"));
		add(508, 83, 70, 18, lng("3 Forms"));
		add(577, 83, 70, 18, lng("4 Load List"));
		add(508, 124, 64, 18, lng("5 Items"));
		add(577, 124, 105, 18, lng("6 Nbr packages"));
		add(678, 124, 255, 18, lng("7 Reference number"));
		add(654, 102, 100, 18, lng("Manifest"));
		add(82, 48, 174, 20, lng("2 Exporter"));
		add(260, 48, 35, 20, lng("No."));
		add(82, 168, 170, 18, lng("8 Consignee"));
		add(260, 168, 35, 18, lng("No."));
		add(510, 168, 420, 18, lng("9 Financial"));
		add(510, 188, 35, 18, lng("No."));
		add(590, 242, 81, 18, lng("11 Trading"));
		add(642, 260, 36, 18, lng("cty."));
		add(866, 242, 68, 18, lng("13 C.A.P."));
		add(82, 288, 184, 20, lng("14 Declarant"));
		add(260, 288, 35, 20, lng("No."));
		add(320, 323, 90, 18, lng("Broker ID"));
		add(510, 286, 200, 18, lng("15 Country of export"));
		add(720, 286, 107, 18, lng("15 C.E.         Code"));
		add(510, 325, 200, 18, lng("16 Country of origin"));
		add(720, 325, 210, 18, lng("17 Country of destination"));
		add(828, 286, 127, 18, lng("17 C.D.         Code"));
		add(460, 366, 50, 18, lng("19 Ctr."));
		add(510, 365, 380, 18, lng("20 Delivery terms"));
		add(78, 405, 429, 18, lng("21 Identity and nationality of active means of transport crossing the border"));
		add(510, 405, 210, 18, lng("22 Currency & total amount invoiced"));
		add(720, 405, 106, 18, lng("23 Exch. rate"));
		add(830, 405, 200, 18, lng("24 Nature of"));
		add(880, 423, 55, 18, lng("transac."));
		add(78, 445, 112, 18, lng("25 Mode transport"));
		add(117, 462, 68, 20, lng("at border"));
		add(188, 445, 105, 18, lng("26 Inland mode"));
		add(225, 462, 60, 20, lng("Transport"));
		add(510, 445, 246, 18, lng("28 Financial and banking data      Bank Code"));
		add(510, 465, 120, 18, lng("Terms of payment"));
		add(293, 485, 210, 18, lng("30 Location of goods"));
		add(1, 527, 70, 16, lng("31 Packages"));
		add(10, 543, 70, 16, lng("and."));
		add(10, 559, 70, 16, lng("description"));
		add(10, 575, 70, 16, lng("of goods"));
		add(82, 525, 465, 18, lng("Marks and numbers - Containers No(s) - Number and kind"));
		add(82, 543, 97, 17, lng("Marks & no"));
		add(82, 561, 97, 17, lng("of packages"));
		add(82, 579, 97, 18, lng("Nbr & Kind"));
		add(82, 611, 120, 18, lng("Tariff Description"));
		add(82, 662, 140, 18, lng("Commercial Description"));
		add(552, 525, 55, 18, lng("32 Item"));
		add(587, 543, 25, 18, lng("No."));
		add(612, 525, 195, 18, lng("33 Commodity code"));
		add(871, 525, 65, 18, lng("TSC Code"));
		add(612, 564, 104, 18, lng("34 Cty. orig. Code"));
		add(722, 564, 135, 18, lng("35 Gross mass (kg)"));
		add(862, 564, 80, 18, lng("36 Prefer."));
		add(612, 603, 102, 18, lng("37 PROCEDURE"));
		add(722, 603, 135, 18, lng("38 Net mass (kg)"));
		add(862, 603, 89, 18, lng("39 Quota"));
		add(612, 644, 320, 18, lng("40 Summary declaration / Previous document"));
		add(880, 644, 52, 18, lng("S/L"));
		add(612, 684, 136, 18, lng("41 Supplementary units"));
		add(612, 764, 175, 18, lng("41bis Write-off units"));
		add(1, 707, 70, 15, lng("44 Add. info"));
		add(9, 722, 70, 15, lng("Documents"));
		add(9, 737, 70, 15, lng("Produced"));
		add(9, 752, 70, 15, lng("Certificates"));
		add(9, 766, 70, 15, lng("and autho-"));
		add(9, 782, 70, 15, lng("rization"));
		add(82, 706, 78, 18, lng("Licence No"));
		add(82, 726, 80, 18, lng("Valuation Note"));
		add(82, 746, 80, 18, lng("A.D."));
		add(82, 766, 110, 18, lng("Previous Decl."));
		add(82, 786, 80, 18, lng("Additional Info"));
		add(305, 701, 40, 18, lng("Ded."));
		add(305, 711, 40, 18, lng("Val"));
		add(457, 701, 40, 18, lng("Ded."));
		add(457, 711, 40, 18, lng("Qty"));
		add(740, 724, 60, 18, lng("A.I. Code"));
		// Lab_vin is a plain JLabel kept in a field, so its text is set directly here and
		// setVisibleBlackBook can toggle it together with Fld_vin.
		Lab_vin.setText(lng("Vin Number"));
		add(625, 764, 100, 18, Lab_vin, lng("Vin Number"));
		add(759, 764, 175, 18, lng("46 Statistical value"));
		add(1, 807, 70, 16, lng("47 Calcul-"));
		add(9, 823, 70, 16, lng("ation of"));
		add(9, 839, 70, 16, lng("taxes"));
		add(82, 805, 37, 18, lng("Type"));
		add(129, 805, 122, 18, lng("Tax base"));
		add(248, 805, 105, 18, lng("Rate"));
		add(367, 805, 105, 18, lng("Amount"));
		add(482, 805, 23, 18, lng("MP"));
		// The Total caption is always shown. labTotal, placed just to its right, starts hidden and
		// is shown with the tax count by changeTotalLabel.
		add(220, 985, 75, 18, lng("Total"));
		add(250, 985,200,18, labTotal);
		labTotal.setVisible(false);

		// The button overrides the no-argument actionPerformed of KButton. It fires on the
		// document a KernelEvent holding Integer 1 with code 2059, so the response depends on
		// whatever listens for that code on the document.
		taxDetailButton=new KButton(){

			private static final long serialVersionUID = -2503955908116661235L;

			public void actionPerformed()
			{
				D_asysad doc =(D_asysad)VP_Gsg.this.getDocument();
				doc.fire(new KernelEvent(Integer.valueOf(1),2059));
			}
		};
		// All four state icons are scaled to 30 by 18, the same size as the rectangle the button
		// is given below.
		taxDetailButton.setIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Normal.gif"),30,18));
		taxDetailButton.setPressedIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Pressed.gif"),30,18));
		taxDetailButton.setRolloverIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Rollover.gif"),30,18));
		taxDetailButton.setDisabledIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Disabled.gif"),30,18));
		taxDetailButton.setRolloverEnabled(true);
		add(75, 985,30,18,taxDetailButton,lng("Tax Exemption Details"));
		// Hidden at start; changeTotalLabel shows it together with labTotal when called with true.
		taxDetailButton.setVisible(false);

		add(510, 805, 205, 18, lng("48 Deferred payment"));
		add(720, 805, 211, 18, lng("49 Identification of warehouse"));
		add(900, 805, 60, 18, lng("Delay"));
		add(82, 1007, 140, 18, lng("50 Principal"));
		add(270, 1007, 35, 20, lng("No."));
		add(510, 1007, 136, 18, lng("Signature"));
		add(82, 1085, 120, 18, lng("Represented by"));
		add(82, 1105, 120, 18, lng("Place and date"));
		add(1, 1091, 70, 15, lng("51 Intended"));
		add(9, 1106, 70, 15, lng("offices"));
		add(9, 1121, 70, 15, lng("of transit"));
		add(9, 1136, 70, 15, lng("and "));
		add(9, 1151, 70, 15, lng("country"));
		add(1, 1167, 110, 18, lng("52 Guarantee"));
		add(9, 1186, 105, 18, lng("not valid for"));
		add(600, 1168, 45, 18, lng("Code"));
		add(652, 1168, 250, 18, lng("53 Office of destination and country"));
		add(616, 1207, 136, 18, lng("54 Place and date"));
		add(616, 1220, 300, 18, lng("I/We hereby declare all the particulars on this"));
		add(616, 1233, 300, 18, lng("declaration to be true and that all attatched"));
		add(616, 1246, 300, 18, lng("documents refer to the goods as declared."));
		add(652, 1007, 220, 18, lng("APPROVAL STATUS"));
		add(7, 1207, 330, 18, lng("D CONTROL BY OFFICE OF DESTINATION"));
		add(491, 1207, 106, 18, lng("Stamp:"));
		add(79, 1263, 62, 18, lng("Signature"));
		add(510, 844, 150, 18, lng("B ACCOUNTING DETAILS"));
   		add(510, 876, 145, 18, lng("Mode of payment"));
		add(510, 897, 145, 18, lng("Assessment number"));
		add(790, 897, 32, 18, lng("Date"));
		add(510, 918, 145, 18, lng("Receipt number"));
		add(790, 918, 32, 18, lng("Date"));
		add(510, 939, 145, 18, lng("Guarantee"));
		add(790, 939, 32, 18, lng("Date"));
		add(510, 960, 145, 18, lng("Total fees"));
		add(510, 981, 145, 18, lng("Total declaration"));
		// With PERefPrint set to "Y", a slash caption is drawn at x 763, between the narrowed
		// assessment number and the post-entry number box added further down. The same property is
		// read again there, so the two checks must stay in step or the slash appears without its
		// box.
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(763, 897, 3, 18,"/");
		}

		// *****************************************************************************************
		// Data Controls
		// *****************************************************************************************
		add(64, 2, 344, 38, Lbl_BarCode, lng("Declaration identification, Barcode"));
		// The settings go onto the same KBarCode object the canvas now holds, after add has placed
		// it.
		setBarcodeProperties(Lbl_BarCode);

		// ************************************
		// ** Block Aa & 2a
		// ************************************
		add(654, 0, 260, 24, Lbl_Aa);
		add(654, 27, 70, 18, Fcx_Aa, lng("Customs clearance office - code"));
		add(300, 48, 198, 18, Fld_2a, lng("Exporter - code"));
		// Fcx_1a and Fld_1b sit side by side because initFacets gives the 1a lookup both fields at
		// once. It also gives it a format that lists a model code column and a procedure code
		// column.
		add(508, 48, 40, 18, Fcx_1a, lng("Type of Declaration"));
		add(554, 48, 20, 18, Fld_1b, lng("Declaration General Procedure code"));
		add(582, 48, 60, 18, Fld_1c, lng("Type of Transit document code"));
		add(654, 48, 273, 18, Fcx_Ab, lng("Customs clearance office - name"));


		// ************************************
		// ** Block 2b
		// ************************************
		add(100, 72, 396, 80, Ftx_2b, lng("Exporter - name & address"));
		add(654, 83, 15, 18, Fld_Ad, lng("Registration serial"));
		add(675, 83, 120, 18, Fld_Ae, lng("Registration number"));
		add(803, 83, 124, 18, Fld_Af, lng("Registration date"));

		// ************************************
		// ** Block 3
		// ************************************
		add(510, 102, 20, 18, Fld_3a, lng("Number of the Form"));
		add(549, 102, 20, 18, Fld_3b, lng("Total number of Forms"));
		add(582, 102, 60, 18, Fld_4, lng("Number of loading lists"));
		add(736, 102, 190, 18, Fld_Ah, lng("Manifest reference number"));

		// ************************************
		// ** Block 5
		// ************************************
		add(525, 141, 30, 18, Fld_5, lng("Total number of items"));
		add(597, 141, 60, 18, Fld_6, lng("Total number of packages"));
		add(684, 141, 64, 18, Fld_7a, lng("User reference - year"));
		add(762, 141, 168, 18, Fld_7b, lng("User reference - number"));

		// ************************************
		// ** Block 8
		// ************************************
		add(300, 168, 198, 18, Fld_8a, lng("Consignee - code"));

		// ************************************
		// ** Block 9
		// ************************************
		add(545, 188, 375, 18, Fld_9a, lng("Person resp. for financial settlement - code"));
		add(510, 209, 420, 30, Ftx_9b, lng("Person resp. for financial settlement - name & address"));

		// ************************************
		// ** Block 8
		// ************************************
		add(100, 192, 396, 80, Ftx_8b, lng("Consignee - name & address"));

		// ************************************
		// ** Block 10, 11, 12, 13
		// ************************************
		add(506, 242, 83, 18, Lbl_10a);
		add(558, 260, 28, 18, Lbl_10b);
		add(510, 261, 40, 18, Fcx_10, lng("Country of first destination / last provenance"));
		add(595, 261, 40, 18, Fcx_11, lng("Trading country"));
		add(676, 242, 179, 18, Lbl_12);
		add(676, 261, 179, 18, Fld_12, lng("Value details"));
		add(870, 261, 60, 18, Fld_13, lng("Common Agricultural Policy reference"));

		// Fld_14a and Fld_14aBox share the same rectangle; only one of them stays visible after
		// initFacets decides how the declarant code is entered.
		add(300, 288, 198, 18, Fld_14a, lng("Declarant - code"));
		add(300, 288, 198, 18, Fld_14aBox, lng("Declarant - code"));
		add(320, 343, 176, 18, Fld_14c, lng("Broker ID"));


		// ************************************
		// ** Block 15, 15a, 15b, 17a, 17b, 17c
		// ************************************
		add(510, 302, 198, 18, Fcx_15a, lng("Country of export - name"));
		add(736, 302, 40, 18, Fcx_15b, lng("Country of export - code"));
		add(792, 302, 30, 18, Fld_15c, lng("Country of export - region code"));
		add(842, 302, 40, 18, Fcx_17a, lng("Country of destination - code"));
		add(900, 302, 30, 18, Fld_17b, lng("Country of destination - region code"));

		// ************************************
		// ** Block 14B
		// ************************************
		add(100, 308, 198, 54, Ftx_14b, lng("Declarant - name & address"));

		// ************************************
		// ** Block 16, 17c
		// ************************************
		add(510, 342, 198, 18, Fld_16, lng("Country of origin - name"));
		add(732, 342, 198, 18, Fcx_17c, lng("Country of destination - name"));

		// ************************************
		// ** Block 18a, 18b, 19
		// ************************************
		add(78, 365, 380, 18, Lbl_18a);
		add(102, 383, 298, 18, Fld_18a, lng("Ident. of Means of Transport at depart./arrival"));
		add(415, 383, 40, 18, Fcx_18b, lng("Nat. of Means of Transport at depart./arrival"));
		// The container flag is a 15 by 15 check box, bound in initFacets to TPT CTF.
		add(468, 383, 15, 15, Fld_19, lng("Container flag"));

		// ************************************
		// ** Block 20a, 20b, 20c
		// ************************************
		add(506, 383, 48, 18, Fcx_20a, lng("Delivery terms - code"));
		add(564, 383, 324, 18, Fld_20b, lng("Delivery terms - place"));
		add(906, 383, 24, 18, Fld_20c, lng("Delivery terms - situation code"));

		// ************************************
		// ** Block 21a, 21b
		// ************************************
		add(102, 423, 298, 18, Fld_21a, lng("Identity of Means of Transport at the border"));
		add(462, 423, 40, 18, Fcx_21b, lng("Nationality of Means of Transport at the border"));



		// ************************************
		// ** Block 25, 26
		// ************************************
		add(79, 462, 32, 18, Fcx_25, lng("Mode of transport crossing the border"));
		add(187, 462, 32, 18, Fcx_26, lng("Inland mode of transport"));

		// ************************************
		// ** Block 27, 27a, 27b
		// ************************************
		add(293, 445, 210, 18, Lbl_27a);
		add(300, 462, 55, 18, Fld_27a, lng("Place of loading/unloading - code"));
		add(357, 462, 145, 18, Fld_27b, lng("Place of loading/unloading - name"));

		// ************************************
		// ** Block 29, 29a, 29b
		// ************************************
		add(78, 485, 210, 18, Lbl_29a);
		add(79, 503, 60, 18, Fcx_29a, lng("Border customs office - code"));
		add(143, 503, 141, 18, Fcx_29b, lng("Border customs office - name"));

		// ************************************
		// ** Block 30
		// ************************************
		add(300, 503, 198, 18, Fld_30, lng("Location of goods"));

		// ************************************
		// ** Block 31b1, 31b2
		// ************************************
		add(183, 543, 357, 17, Ftx_31b1, lng("Marks and numbers of packages 1"));
		add(183, 561, 357, 17, Ftx_31b2, lng("Marks and numbers of packages 2"));

		// ************************************
		// ** Block 22a, 22b, 23, 24a, 24b
		// ************************************
		add(506, 423, 48, 18, Fcx_22a, lng("Invoice currency - code"));
		add(564, 423, 147, 18, Fld_22b, lng("Total amount invoiced"));
		add(729, 423, 87, 18, Fld_23, lng("Invoice currency - exchange rate"));
		add(827, 423, 20, 18, Fld_24a, lng("Nature of transaction - code 1"));
		add(851, 423, 20, 18, Fld_24b, lng("Nature of transaction - code 2"));

		// ************************************
		// ** Block 28b, 28d, 28e, 28f, 28g, 28h
		// ************************************
		add(756, 446, 174, 18, Fcx_28b, lng("Bank - code"));
		add(639, 465, 45, 18, Fcx_28d, lng("Terms of payment - code"));
		add(687, 465, 243, 18, Fcx_28e, lng("Terms of payment - description"));
		add(513, 484, 417, 18, Fcx_28f, lng("Bank - name"));
		add(513, 503, 172, 18, Fcx_28g, lng("Bank branch - code"));
		add(688, 503, 242, 18, Fld_28h, lng("Bank file number"));

		// ************************************
		// ** Block 32
		// ************************************
		add(552, 543, 30, 18, Fld_32, lng("Item number"));

		// ************************************
		// ** Block 33a-e
		// ************************************
		add(618, 543, 90, 18, Fld_33a, lng("Harmonized system commodity code"));
		add(720, 543, 30, 18, Fld_33b, lng("Commodity code (national precision # 2"));
		add(759, 543, 45, 18, Fld_33c, lng("Commodity code (national precision # 3"));
		add(819, 543, 45, 18, Fld_33d, lng("Commodity code (national precision # 4"));
		add(872, 543, 62, 18, Fld_33e, lng("Tariff Specification Code"));


		// ************************************
		// ** Block 31e
		// ************************************

		add(183, 579, 48, 18, Fld_31e, lng("Number of packages - item"));

		// ************************************
		// ** Block 31f
		// ************************************
		add(246, 579, 357, 18, Fcx_31f, lng("Kind of packages - code"));

		// ************************************
		// ** Block 34a, 34b, 35, 36
		// ************************************
		add(624, 581, 40, 18, Fcx_34a, lng("Country of origin - code"));
		add(684, 581, 30, 18, Fld_34b, lng("Country of origin - region code"));
		add(723, 581, 129, 18, Fld_35, lng("Gross mass"));
		add(860, 581, 70, 18, Fcx_36, lng("Trade Agmt"));

		// ************************************
		// ** Block 31g
		// ************************************
		add(246, 598, 357, 18, Fcx_31g, lng("Kind of packages - name"));

		// ************************************
		// ** Block 31c1, 31c2
		// ************************************
		add(183, 618, 190, 18, Ftx_31c1, lng("Container Number 1"));
		// All four container number fields are placed here and bound in initFacets, but initRules
		// then hides them.
		add(375, 618, 190, 18, Ftx_31c2, lng("Container Number 2"));

		// ************************************
		// ** Block 37a, 37b, 38, 39
		// ************************************
		add(612, 621, 55, 18, Fcx_37a, lng("Extended customs procedure code"));
		add(678, 621, 35, 18, Fcx_37b, lng("Additional National code"));
		add(723, 621, 129, 18, Fld_38, lng("Net mass"));
		add(862, 621, 70, 18, Fld_39, lng("Tax Relief Code"));

		// ************************************
		// ** Block 31c3, 31c4
		// ************************************
		add(183, 637, 190, 18, Ftx_31c3, lng("Container Number 3"));
		add(375, 637, 190, 18, Ftx_31c4, lng("Container Number 4"));

		// ************************************
		// ** Block 31j
		// ************************************
		add(81, 626, 522, 41, Ftx_31j, lng("Description of goods"));
		add(81, 680, 522, 18, Ftx_31k, lng("Commercial Description of goods"));
		// Fld_40 and Fld_40s are bound to the item's LNK TPT and LNK SLN elements.
		add(618, 662, 265, 18, Fld_40, lng("AWB / BL / Previous Document"));
		add(888, 662, 33, 18, Fld_40s, lng("Split Line)"));

		// ************************************
		// ** Block 41a,b
		// ************************************
		add(612, 702, 45, 18, Fcx_41a, lng("Supplementary units, code"));
		add(658, 702, 90, 18, Fld_41b, lng("Supplementary units, quantity"));

		// The 41bis pair writes to the item's WRI SUP elements. The 41a pair above writes to the
		// first SUP line under TAR.
		add(612, 783, 45, 18, Fcx_41abis, lng("Code"));
		add(658, 783, 90, 18, Fld_41bbis, lng("Quantity"));

		// ************************************
		// ** Block 42 & 43
		// ************************************
		add(759, 684, 124, 18, Lbl_42);
		add(759, 702, 117, 18, Fld_42, lng("Item price"));
		add(909, 702, 30, 15, Lbl_43c);
		add(884, 684, 55, 18, Lbl_43);
		add(885, 702, 23, 18, Fld_43, lng("Valuation method code"));

		// ************************************
		// ** Block 44 (44bdfg)
		// ************************************
		add(162, 706, 138, 18, Fld_44b, lng("Licence reference number"));
		add(345, 706, 105, 18, Fld_44d, lng("Value amount deducted from licence"));
		add(498, 706, 105, 18, Fld_44f, lng("Quantity deducted from licence"));
		add(172, 725, 432, 18, Fld_44g, lng("Value details - item"));
		add(759, 741, 36, 18, Fld_44j, lng("A.I. code"));
		add(806, 724, 129, 18, Lbl_45);
		add(807, 741, 124, 18, Fld_45, lng("Rate of adjustment"));

		// ************************************
		// ** Block 44 (44ikl)
		// ************************************
		add(172, 744, 432, 18, Fld_44i, lng("Attached documents codes - item"));
		add(172, 764, 240, 18, Fld_44k, lng("Previous document reference"));
		// Fld_44l and Fld_44n are the two boxes handed out by getfieldori and getfieldoriFreeText,
		// which can rewrite their text after this placement.
		add(429, 764, 174, 18, Fld_44l, lng("Additional warehouse code"));
		add(172, 783, 332, 18, Ftx_44m, lng("Reserved field (use not defined)"));
		add(429, 783, 174, 18, Fld_44n, lng("Free text"));
		// Fld_vin and Lab_vin overlap the area of the 41bis caption and fields. initRules keeps
		// the VIN pair hidden by default.
		add(625, 783, 100, 18, Fld_vin, lng("Vin Number"));

		// ************************************
		// ** Block 46
		// ************************************
		add(759, 783, 172, 18, Fld_46, lng("Statistical value"));

		// ************************************
		// ** Block 48
		// ************************************
		add(513, 822, 100, 18, Fld_48, lng("Deferred payment reference"));

		// ************************************
		// ** Block 49
		// ************************************
		add(618, 822, 90, 18, Fld_HolPin, lng("Prepayment Account PIN"));
		add(723, 822, 135, 18, Fcx_49a, lng("Identification of warehouse"));
		add(867, 822, 63, 18, Fld_49b, lng("Warehouse time delay"));

		// ************************************
		// ** Block 47
		// ************************************
		add(81, 828, 36, 18, Fld_47a1, lng("Duty - Tax code         (tax  1)"));
		add(129, 828, 105, 18, Fld_47b1, lng("Duty - Tax base amount  (tax  1)"));
		add(249, 828, 104, 18, Fld_47c1, lng("Duty - Tax rate         (tax  1)"));
		add(366, 828, 108, 18, Fld_47d1, lng("Duty - Tax amount       (tax  1)"));
		add(483, 828, 15, 18, Fld_47e1, lng("MP - Method of payment  (tax  1)"));

		// From here on, the tax grid rows on the left and the accounting rows on the right are
		// added interleaved, top to bottom. Their y values, not the order of the calls, decide
		// where each appears.
		add(660, 846, 270, 18, Fld_Ba, lng("Total taxes amount by manual input"));


		add(81, 847, 36, 18, Fld_47a2, lng("Duty - Tax code         (tax  2)"));
		add(129, 847, 105, 18, Fld_47b2, lng("Duty - Tax base amount  (tax  2)"));
		add(249, 847, 104, 18, Fld_47c2, lng("Duty - Tax rate         (tax  2)"));
		add(366, 847, 108, 18, Fld_47d2, lng("Duty - Tax amount       (tax  2)"));
		add(483, 847, 15, 18, Fld_47e2, lng("MP - Method of payment  (tax  2)"));

		add(81, 866, 36, 18, Fld_47a3, lng("Duty - Tax code         (tax  3)"));
		add(129, 866, 105, 18, Fld_47b3, lng("Duty - Tax base amount  (tax  3)"));
		add(249, 866, 104, 18, Fld_47c3, lng("Duty - Tax rate         (tax  3)"));
		add(366, 866, 108, 18, Fld_47d3, lng("Duty - Tax amount       (tax  3)"));
		add(483, 866, 15, 18, Fld_47e3, lng("MP - Method of payment  (tax  3)"));
		add(660, 873, 270, 18, Fcx_Bc, lng("Mode of payment name"));

		add(81, 885, 36, 18, Fld_47a4, lng("Duty - Tax code         (tax  4)"));
		add(129, 885, 105, 18, Fld_47b4, lng("Duty - Tax base amount  (tax  4)"));
		add(249, 885, 104, 18, Fld_47c4, lng("Duty - Tax rate         (tax  4)"));
		add(366, 885, 108, 18, Fld_47d4, lng("Duty - Tax amount       (tax  4)"));
		add(483, 885, 15, 18, Fld_47e4, lng("MP - Method of payment  (tax  4)"));

		//Adding "Assessment No." column"
		add(660, 897, 15, 18, Fld_Be, lng("Assessment - serial number"));

		// With "Y", the assessment number narrows from 102 to 80 units wide and ends at 761. That
		// leaves the slash at 763 and the 15-wide post-entry box from 768 to 783, exactly where
		// the 102-wide version ends (681 + 102 = 783).
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
				add(681, 897, 80, 18, Fld_Be2, lng("Assessment - number"));
				add(768, 897, 15, 18, Fld_PstNum, lng("Post-entry nb."));
		} else {
				add(681, 897, 102, 18, Fld_Be2, lng("Assessment - number"));
		}

		add(822, 897, 108, 18, Fld_Bg, lng("Assessment - date"));

		add(81, 904, 36, 18, Fld_47a5, lng("Duty - Tax code         (tax  5)"));
		add(129, 904, 105, 18, Fld_47b5, lng("Duty - Tax base amount  (tax  5)"));
		add(249, 904, 104, 18, Fld_47c5, lng("Duty - Tax rate         (tax  5)"));
		add(366, 904, 108, 18, Fld_47d5, lng("Duty - Tax amount       (tax  5)"));
		add(483, 904, 15, 18, Fld_47e5, lng("MP - Method of payment  (tax  5)"));

		//Adding "Receipt No." column"
		add(660, 918, 15, 18, Fld_Bi, lng("Receipt - serial number"));
		add(681, 918, 102, 18, Fld_Bj, lng("Receipt - number"));
		add(822, 918, 108, 18, Fld_Bl, lng("Receipt - date"));

		add(81, 923, 36, 18, Fld_47a6, lng("Duty - Tax code         (tax  6)"));
		add(129, 923, 105, 18, Fld_47b6, lng("Duty - Tax base amount  (tax  6)"));
		add(249, 923, 104, 18, Fld_47c6, lng("Duty - Tax rate         (tax  6)"));
		add(366, 923, 108, 18, Fld_47d6, lng("Duty - Tax amount       (tax  6)"));
		add(483, 923, 15, 18, Fld_47e6, lng("MP - Method of payment  (tax  6)"));

		//Adding "Guarentee" column"
		add(660, 939, 123, 18, Fld_Bn, lng("Guarantee - amount"));
		add(822, 939, 108, 18, Fld_Bp, lng("Guarantee - date"));

		add(81, 942, 36, 18, Fld_47a7, lng("Duty - Tax code         (tax  7)"));
		add(129, 942, 105, 18, Fld_47b7, lng("Duty - Tax base amount  (tax  7)"));
		add(249, 942, 104, 18, Fld_47c7, lng("Duty - Tax rate         (tax  7)"));
		add(366, 942, 108, 18, Fld_47d7, lng("Duty - Tax amount       (tax  7)"));
		add(483, 942, 15, 18, Fld_47e7, lng("MP - Method of payment  (tax  7)"));

		//Adding "Total fees" column"
		add(660, 960, 123, 18, Fld_Br, lng("Amount of global taxes for the declaration"));

		add(81, 961, 36, 18, Fld_47a8, lng("Duty - Tax code         (tax  8)"));
		add(129, 961, 105, 18, Fld_47b8, lng("Duty - Tax base amount  (tax  8)"));
		add(249, 961, 104, 18, Fld_47c8, lng("Duty - Tax rate         (tax  8)"));
		add(366, 961, 108, 18, Fld_47d8, lng("Duty - Tax amount       (tax  8)"));
		add(483, 961, 15, 18, Fld_47e8, lng("MP - Method of payment  (tax  8)"));

		// Adding (Currency Code) column
		add(792, 960,141,18, Fld_Nat_Cur_Cod_1, lng("Default national currency code"));
		add(792, 981,141,18, Fld_Nat_Cur_Cod_2, lng("Default national currency code"));

		//Adding "Total declaration" column"
		add(660, 981, 123, 18, Fld_Bu, lng("Total amount of duties & taxes for declaration"));

		// The item totals sit on the Total row at y 985, alongside labTotal and the tax detail
		// button.
		add(324, 985, 150, 18, Fld_47f, lng("Item amount of Duties and taxes"));
		add(483, 985, 15, 18, Fld_47g, lng("Mode of payment for item amount"));

		add(816, 1221, 105, 18, Fld_54b, lng("Date of declaration"));

		// The D block boxes are bound in initFacets to the TRS data set: control result, seal
		// number and identity, time limit, and officer name.
		add(147, 1224, 303, 18, Fld_Da, lng("Results of control"));
		add(147, 1243, 42, 18, Fld_Db, lng("Seals affixed - Number"));
		add(192, 1243, 153, 18, Fld_Dc, lng("Seals affixed - Identity"));
		add(351, 1243, 99, 18, Fld_Dd, lng("Transit time limit (date)"));
		add(147, 1263, 198, 18, Fld_De, lng("Customs officer name"));

		add(615, 1263, 192, 18, Fld_54c, lng("Name of representative of declarant"));

		add(292, 1007, 140, 18, Fld_50a, lng("Principal responsible for transit - code"));
		add(82, 1028, 280, 50, Fld_50b, lng("Principal responsible for transit - name"));

		add(212, 1085, 280, 18, Fld_50c, lng("Representative of Principal responsible for transit"));

		add(212, 1105, 280, 18, Fld_50d, lng("Place of signature of transit"));
		add(502, 1105, 99, 18, Fld_50e, lng("Date of signature of transit"));

		add(131, 1167, 220, 18, Fld_52a, lng("Guarantee reference code"));

		add(652, 1184, 60, 18, Fld_53a, lng("Customs office of destination for transit - code"));
		add(722, 1184, 150, 18, Fld_53b, lng("Customs office of destination for transit - name"));

		add(882, 1184, 40, 18, Fld_53c, lng("Country of customs office of destination for transit"));
	}

	/**
	 * Binds every placed control to its data element. It first lets the superclass bind its own
	 * facets and may add a stamp image. It then works out the language index and binds, in turn,
	 * the declaration-level boxes, the item-level boxes from getAttachedDataSet, and the
	 * accounting and transit boxes.
	 */
	@Override
	public void initFacets() {
		super.initFacets();

		// Both casts assume the template is attached to a D_asysad shown by a VD_asysad; any other
		// type fails here with ClassCastException.
		D_asysad sad = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		// The stamp image is considered only when Client.AW.asysad.ActivateSADStamp equals "Y",
		// ignoring case, and the receipt date element has content.
		String activateSADStamp =GlobalConfigUtilities.getProperty("Client.AW.asysad.ActivateSADStamp");
		if (activateSADStamp!= null && activateSADStamp.equalsIgnoreCase("Y")) {
			if(sad.ds("IDE").ds("RCP").de("DAT").getContent()!=null)
			{
				try {
					String activeComStmpSig =GlobalConfigUtilities.getProperty("Client.AW.asysad.ActiveComSignatureAndStamp");

					// Formatting the date as dd/MM/yyyy and parsing it back drops the time of day,
					// so cal holds midnight of the receipt date.
					DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					Calendar cal = Calendar.getInstance();
					Date dateRcpDat=(Date)sad.ds("IDE").ds("RCP").de("DAT").getContent();
					cal.setTime(formatter.parse(formatter.format(dateRcpDat)));

					Calendar stampedRcpDate = Calendar.getInstance();
					// getActiveStampDate is called once per part. Calendar.set with year, month
					// and day keeps the current time of day from getInstance. As a result, only
					// receipts dated strictly after the configured day compare as after it.
					stampedRcpDate.set(getActiveStampDate(1),getActiveStampDate(2),getActiveStampDate(3));


					// The image is added only when four things hold: receipt date, serial and
					// number all have content; the date passes the check above; and
					// Client.AW.asysad.ActiveComSignatureAndStamp names an image file under img/.
					if ((sad.ds("IDE").ds("RCP").de("DAT").getContent()!=null)&&(sad.ds("IDE").ds("RCP").de("SER").getContent()!=null)&&
						(sad.ds("IDE").ds("RCP").de("NBR").getContent()!=null)&&(cal.after(stampedRcpDate))&&(activeComStmpSig!=null)) {
						addImage(660, 1000, IconResourcer.getIcon("img/"+activeComStmpSig));
					}
				}
				catch (Exception e)
				{
					// If the ActiveSADStampDate property is missing or malformed,
					// getActiveStampDate throws. The exception is printed to standard output and
					// initFacets carries on without the image.
					System.out.println("Exception :"+e);
				}
			}
		}


		// When no document is attached, no binding happens past this point.
		if (sad == null) {
			return;
		}

		// vd.locale, set by languageChanged, takes precedence over the component's locale, so a
		// language switch changes which lookup columns the facets below use.
		String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
		// sadUtil.getLngIndexes returns an Integer and a String. The Integer offsets the name
		// columns of the table models (3 + index). The String is a suffix appended to format names
		// such as CUO_NAM and CUO_CODNAM.
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);
		int index= ((Integer)indexes[0]).intValue();
				String index_=(String)indexes[1];

		// Navigation into the declaration's nested data sets through the template's ds helper. For
		// example, IDE then CUO reaches the clearance office whose code and name feed boxes Aa and
		// Ab.
		DataSet pty = ds("PTY");
		DataSet frm = pty.ds("FRM");
		DataSet nbr = pty.ds("NBR");
		DataSet ide = ds("IDE");
		DataSet cuo = ide.ds("CUO");
		DataSet typ = ide.ds("TYP");
		DataSet reg = ide.ds("REG");
		DataSet cmp = ds("CMP");
		DataSet exp = cmp.ds("EXP");
		DataSet con = cmp.ds("CON");
		DataSet fis = cmp.ds("FIS");
		DataSet dec = ds("DEC");
		DataSet ref = dec.ds("REF");
		DataSet gen = ds("GEN");
		DataSet cty = gen.ds("CTY");
		DataSet ept = cty.ds("EPT");
		DataSet des = cty.ds("DES");

		DataSet tpt = ds("TPT");
		DataSet lop = tpt.ds("LOP");
		DataSet mot = tpt.ds("MOT");
		DataSet tod = tpt.ds("TOD");
		DataSet dpa = mot.ds("DPA");
		DataSet brd = mot.ds("BRD");
		DataSet fin = ds("FIN");
		DataSet tra = fin.ds("TRA");

		DataSet bnk = fin.ds("BNK");
		DataSet top = fin.ds("TOP");

		addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));

		// Offices the logged-in user may use, read from USR CUO as a Set of codes. When it is null
		// or empty, the default, unrestricted facet branch is taken below.
		Set<String> offices = (Set<String>) sad.ds("USR").de("CUO").getContent();
		String[] value = null;

		// data collects the office codes for the restricted combo model. It stays empty unless one
		// of the two blocks below fills it.
		Data data = new Data();
		// The item-level boxes further down are bound to this data set.
		DataSet itm = getAttachedDataSet();

		//  Take the customs office restriction from the loaded in user
		if(cuo.de("COD").isEnabled() && offices!=null&&!offices.isEmpty())
		{
			// Stores the user's codes as a String array sized to the set.
			data.tryToSetContent(offices.toArray(new String[offices.size()]));
		}

		// Take the customs office restriction from the NAV
		if (cuo.de("COD").isEnabled()&&sad.getTransaction()!=null)
		{
			// Only when a transaction exists, asks the document's middle layer, with event 3054
			// and an empty DataSet, for the offices authorised for the user.
			TransactionEvent te = getDocument().applyMiddleEvent(3054, new DataSet());
			DataSet result = te.getResult();

			if (result != null) {
				// The reply field is read with an empty default and trimmed. A blank reply leaves
				// value null and data untouched; a non-blank one is split on commas.
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				if (!usrAuthorizedCuos.equals(""))
					value = usrAuthorizedCuos.split(",");
				if(value!=null&&value.length>0)
				{
					// This replaces whatever the block above put into data, so the middle-layer
					// list takes precedence when both sources are present. data is used only in
					// the restricted branch, which also requires the user's own set to be
					// non-empty.
					data.tryToSetContent(value);
				}
			}
		}
		// Default lookup formats, where the name column carries the language suffix, for example
		// CUO_NAM followed by index_.
		String restricted1 = "CUO_COD * 75; CUO_NAM"+ index_+ " 320";String restricted2 = "CUO_COD 75; CUO_NAM"+ index_+ " * 320";String multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC"+ index_+ " 300";String index2_ = index_;

		// For suffixes "4" and "5", the formats list two or three unsuffixed name columns instead
		// of one suffixed column.
		if ("4".equals(index_)) { restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320";	restricted2 = "CUO_COD 75; CUO_NAM * 320; CUO_NAM2 320";
		multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300";index2_ = "";}

		if ("5".equals(index_)) { restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320; CUO_NAM3 320";restricted2 = "CUO_COD * 75; CUO_NAM * 320; CUO_NAM2 320; CUO_NAM3 320";
		multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300; MOD_DSC3 300";index2_ = "";}


		// *** Clearance Office - *
		// test if facet should be restricted according to own users customs offices
		if(cuo.de("COD").isEnabled()&&offices!=null&&!offices.isEmpty())
		{

				// ** Cuo.cod
				addFacetHistorizeRestrictedMultipleData(Fcx_Aa,
													cuo.de("COD"),
													RestrictComboBoxModelMultipleDataFactory.getComponent(
														data,
														DHMMapManager.getModel(sad,"UN_CUO_TAB",0),
														FormatDictionary.getInstance().getLookupFormat(restricted1),"CUO_COD"
														), 
														restricted1,
													null
													);

				// In the restricted branch, Fcx_Aa above is bound through a combo model that
				// RestrictComboBoxModelMultipleDataFactory builds from data, the UN_CUO_TAB model
				// and the restricted1 format. The office name keeps an ordinary historize facet on
				// name column 3 + index.
				addFacetHistorize(  Fcx_Ab,
									cuo.de("NAM"),
									DHMMapManager.getModel(sad, "UN_CUO_TAB",3+index),"CUO_NAM"+ index_
				);

		}
		else
		{
			// *** default ***

			// ** Cuo.cod
			addFacetHistorize(Fcx_Aa,
					cuo.de("COD"),
					DHMMapManager.getModel(sad,"UN_CUO_TAB", 0),"CUO_CODNAM"+ index_
			);

			// ** Cuo.nam
			addFacetHistorize(Fcx_Ab,
					cuo.de("NAM"),
					DHMMapManager.getModel(sad, "UN_CUO_TAB",3+index),"CUO_NAM"+ index_
			);
		}

		// *****************************************
		// ** Declaration Identification
		// *****************************************

		addFacetHistorizeMultipleData(
			Fcx_1a,
			typ.de("SAD"),
			DHMMapManager.getModel(sad,"UN_MOD_TAB",1),
			0,
			multiple1,
			new ElfField[]{Fcx_1a,Fld_1b}
		);

		// Text and positive-numeric facets take a format key as their last argument. The numeric
		// ones use named keys such as Forms_Nbr rather than inline codes.
		addFacetText(Fld_1b,typ.de("PRC"),"N1");

		addFacetText(Fld_1c,typ.de("TRS"),"A5");

		addFacetText(Fld_3a,frm.de("NBR"),"N3");

		addFacetNumericPositive(Fld_3b,frm.de("TOT"),"Forms_Nbr");

		addFacetNumericPositive(Fld_5, nbr.de("ITM"), "Nbr_of_Items");




		// *****************************************
		// ** Exporter and Consignee
		// *****************************************
		addFacetTextHistory(Fld_2a, exp.de("COD"), "CmpCod", "history_2a");
		addFacetMemo(Ftx_2b,exp.de("NAM"), "CmpFulAdr");
		// Boxes 2a, 8a and 9a share the CmpCod format but each has its own history key.
		addFacetTextHistory(Fld_8a, con.de("COD"), "CmpCod", "history_8a");
		addFacetMemo(Ftx_8b,con.de("NAM"), "CmpFulAdr");

		// *****************************************
		// ** Declarant
		// *****************************************

		final Set<String> declarants = (Set<String>) ds("USR").de("DEC").getContent();
		// The combo box is used only when USR DEC holds at least one declarant code and the DEC
		// COD element is enabled; its choices are exactly those codes.
		if (declarants != null && !declarants.isEmpty() && ds("DEC").de("COD").isEnabled())
		{
			addVisualFacet(new VisualFacetJComboBox(ds("DEC").de("COD"), Fld_14aBox, true, declarants.toArray(new String[declarants.size()])));
			Fld_14a.setVisible(false);
		}
		else
		{
			// Otherwise a text entry with its own history key is used and the combo box is hidden.
			addFacetTextHistory(Fld_14a, ds("DEC").de("COD"), "DecCod", "history_14a");
			Fld_14aBox.setVisible(false);
		}

		addFacetMemo(Ftx_14b, dec.de("NAM"), "DecFulAdr");
		addFacetText(Fld_14c,dec.de("LIC"),"X15");

		addFacetNumericPositive(Fld_4,nbr.de("LDL"),"Ldl_Nbr");

		addFacetText(Fld_Ad,reg.de("SER"),"UN1");

		addFacetText(Fld_Ae,reg.de("NBR"),"X11");

		addFacetDate(Fld_Af,reg.de("DAT"),"Date");

		addFacetText(Fld_Ah,ide.de("MAN"),"X28");

		addFacetNumericPositive(Fld_6, nbr.de("PCK"), "Pack_Nbr");

		addFacetText(Fld_7a,ref.de("YER"),"N4");

		addFacetText(Fld_7b,ref.de("NBR"),"AN17[-/]");
		// The bar code facet shares the DEC REF NBR element with Fld_7b.
		addFacet(Lbl_BarCode, ref.de("NBR"));

		addFacetTextHistory(Fld_9a, fis.de("COD"), "CmpCod", "history_9a");

		addFacetMemo(Ftx_9b,fis.de("NAM"),"X179*5*35");

		addFacetLabel(Lbl_10a,sad.ds("LBL").ds("FLT").de("FL1"));

		addFacetLabel(Lbl_10b,sad.ds("LBL").ds("FLT").de("FL2"));

		addFacetHistorize(Fcx_10,cty.de("FLT"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);

		addFacetHistorize(Fcx_11,cty.de("TRD"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);

		addFacetLabel(Lbl_12,sad.ds("LBL").de("VDT"));

		addFacetNumericPositive(Fld_12,gen.de("VDT"), "NMU");

		addFacetHistorize(Fld_13,gen.de("CAP"),DHMMapManager.getModel(sad,"UN_CAP_TAB",0),"CAP_CODNAM"+ index_);

		// *****************************************
		// ** Country & Territory
		// *****************************************
		addFacetHistorize(Fcx_15a,ept.de("NAM"),DHMMapManager.getModel(sad,"UN_CTY_TAB",3+index),"CTY_NAM"+ index_);

		// Code boxes bind lookup column 0 with a CODNAM format. Their matching name boxes, such as
		// 15a and 17c, bind column 3 + index with a NAM format; for index 1 that is column 4.
		addFacetHistorize(Fcx_15b,ept.de("COD"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);
		addFacetText(Fld_15c,ept.de("CRG"),"UN4");

		addFacetHistorize(Fcx_17a,des.de("COD"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);

		addFacetText(Fld_17b,des.de("CRG"),"UN4");

		// *****************************************
		// ** Country of origin
		// *****************************************
		addFacetText(Fld_16, cty.de("ORG"),"X35");

		addFacetHistorize(Fcx_17c,des.de("NAM"),DHMMapManager.getModel(sad,"UN_CTY_TAB",3+index),"CTY_NAM"+ index_);

		// *****************************************
		// ** Transport Departure
		// *****************************************

		addFacetLabel(Lbl_18a,sad.ds("LBL").de("DPA"));
		addFacetText(Fld_18a,dpa.de("NAM"),"UX27");
		addFacetHistorize(Fcx_18b,dpa.de("CTY"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);
		addFacetCheckBox(Fld_19,tpt.de("CTF"));

		// *****************************************
		// ** Transport Border
		// *****************************************

		addFacetText(Fld_21a,brd.de("NAM"),"UX27");
		addFacetHistorize(Fcx_21b,brd.de("CTY"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);

		// Box 25 is stored on the border data set's COD element and box 26 on MOT INL; both use
		// the UN_MOT_TAB lookup.
		addFacetHistorize(Fcx_25,brd.de("COD"),DHMMapManager.getModel(sad,"UN_MOT_TAB",0),"MOT_CODNAM"+ index_);

		addFacetHistorize(Fcx_26,mot.de("INL"),DHMMapManager.getModel(sad,"UN_MOT_TAB",0),"MOT_CODNAM"+ index_);


		// *****************************************
		// ** Location of goods
		// *****************************************
		addFacetLabel(Lbl_27a,sad.ds("LBL").de("LOP"));
		addFacetHistorize(Fld_27a,lop.de("COD"),DHMMapManager.getModel(sad,"UN_LOC_TAB",0),"LOC_CODNAM"+ index_);
		addFacetHistorize(Fld_27b,lop.de("NAM"),DHMMapManager.getModel(sad,"UN_LOC_TAB",3+index),"LOC_NAM"+ index_);

		addFacetLabel(Lbl_29a,sad.ds("LBL").ds("CUO").de("BRD"));
		// ** Border customs office - *
		addFacetHistorize(Fcx_29a,tpt.ds("CUO").de("COD"),DHMMapManager.getModel(sad,"UN_CUO_TAB",0),"CUO_CODNAM"+ index_);

		// ** CUO.NAM
		addFacetHistorize(Fcx_29b,tpt.ds("CUO").de("NAM"),DHMMapManager.getModel(sad,"UN_CUO_TAB",3+index),"CUO_NAM"+ index_);

		addFacetHistorize(Fld_30,tpt.de("LOC"),DHMMapManager.getModel(sad,"UN_SHD_TAB",0),"SHD_CODNAM"+ index_);

		// *****************************************
		// ** Transport Destination
		// *****************************************
		addFacetHistorize(Fcx_20a,tod.de("COD"),DHMMapManager.getModel(sad,"UN_TOD_TAB",0),"TOD_CODNAM"+ index_);

		addFacetText(Fld_20b,tod.de("PLC"),"X35");
		addFacetText(Fld_20c,tod.de("SIT"),"UN2");

		// *****************************************
		// ** VGS
		// *****************************************
		DataSet inv = ds("VGS").ds("INV");

		addFacetHistorize(Fcx_22a,inv.ds("CUR").de("COD"),DHMMapManager.getModel(sad,"UN_CUR_TAB",0),"CUR_CODNAM"+ index_);

		addFacetNumericPositive(Fld_22b,inv.ds("AMT").de("FCX"),"OthCurVal");

		addFacetNumericPositive(Fld_23, inv.ds("CUR").de("RAT"),"RAT");

		// *****************************************
		// ** FIN
		// *****************************************
		addFacetHistorize(Fld_24a,tra.de("NA1"),DHMMapManager.getModel(sad,"UN_TR1_TAB",0),"TR1_CODNAM"+ index_);

		// Format for box 24b. As with the office formats, the "4" and "5" cases below swap the
		// suffixed description column for two or three unsuffixed ones.
		String restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC"+ index_+ " 300";


		if ("4".equals(index_)) {
			restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300";}

		if ("5".equals(index_)) {
			restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300; TR2_DSC3 300";}

		// The two-argument getModel call only checks whether the UN_TR2_TAB table is available. If
		// it is, 24b gets a restricted facet that depends on NA1, the element behind 24a; if not,
		// it gets a plain historize facet on the same column-1 model call.
		if (DHMMapManager.getModel(sad,"UN_TR2_TAB")!=null)
		{
			addFacetHistorizeRestricted(Fld_24b,
										tra.de("NA2"),
										DHMMapManager.getModel(sad,"UN_TR2_TAB",1),
										restricted3,
										tra.de("NA1"));
		}
		else
		{
			addFacetHistorize(	Fld_24b,
								tra.de("NA2"),
								DHMMapManager.getModel(sad,"UN_TR2_TAB",1),restricted3);
		}

		// *****************************************
		// ** BNK
		// *****************************************
		// ** Bank - code
		addFacetHistorize(Fcx_28b,bnk.de("COD"),DHMMapManager.getModel(sad,"UN_BNK_TAB",0),"BNK_CODNAM"+ index_);


		// *****************************************
		// ** TOP
		// *****************************************

		addFacetHistorize(Fcx_28d,top.de("COD"),DHMMapManager.getModel(sad,"UN_TOP_TAB",0),"TOP_CODNAM"+ index_);

		addFacetHistorize(Fcx_28e,top.de("NAM"),DHMMapManager.getModel(sad,"UN_TOP_TAB",3+index),"TOP_NAM"+ index_);

		// ** Bank - Name
		addFacetText(Fcx_28f,bnk.de("NAM"),"X35");


		// ** Bank branch - code
		if (DHMMapManager.getModel(sad,"UN_BRA_TAB")!=null)
		{
			// Same pattern for the bank branch: it depends on the bank code in 28b when UN_BRA_TAB
			// is available.
			addFacetHistorizeRestricted(Fcx_28g,
										bnk.de("BRA"),
										DHMMapManager.getModel(sad, "UN_BRA_TAB",1),
										"BRA_CODNAM"+ index_,
										bnk.de("COD"));
		}
		else
		{
			addFacetHistorize(Fcx_28g,
								bnk.de("BRA"),
								DHMMapManager.getModel(sad, "UN_BRA_TAB",1),"BRA_CODNAM"+ index_);
		}

		// ** Bank file number
		addFacetText(Fld_28h,bnk.de("FRE"),"X35");

		// *****************************************
		// ** Item
		// *****************************************
		DataSet pck = itm.ds("PCK");
		// From here on, the boxes bind to the attached item data set itm rather than to the
		// document.
		DataSet tar = itm.ds("TAR");
		DataSet hsc = tar.ds("HSC");
		DataSet gds = itm.ds("GDS");
		DataSet org = gds.ds("ORG");
		DataSet wgt = itm.ds("VIT").ds("WGT");
		DataSet prc = tar.ds("PRC");
		DataSet lnk = itm.ds("LNK");
		// typ is reused: after this line it points at the package type PCK TYP, not at the
		// declaration type used for box 1a above.
		typ = pck.ds("TYP");
		DataSet lic = itm.ds("LIC");

		addFacetNumericPositive(Fld_32, itm.de("RNK"), "Itm_Nbr");


		DataSet mrk = pck.ds("MRK");
		addFacetText(Ftx_31b1,mrk.de("MK1"),"X35");

		addFacetText(Ftx_31b2,mrk.de("MK2"),"X35");

		addFacetNumericPositive(Fld_31e,pck.de("NBR"),"Pack_Nbr");

		addFacetHistorize(Fcx_31f,typ.de("COD"),DHMMapManager.getModel(sad,"UN_PKG_TAB",0),"PCK_CODNAM"+ index_);

		addFacetHistorize(Fcx_31g,typ.de("NAM"),DHMMapManager.getModel(sad,"UN_PKG_TAB",3+index),"PCK_NAM"+ index_);

		// Box 33 is split over the five HSC elements NB1 to NB5; initRules attaches rules to NB1
		// and NB5.
		addFacetText(Fld_33a,hsc.de("NB1"),"HS_Code");

		addFacetText(Fld_33b,hsc.de("NB2"),"N3");

		addFacetText(Fld_33c,hsc.de("NB3"),"N4");

		addFacetText(Fld_33d,hsc.de("NB4"),"N4");

		addFacetText(Fld_33e,hsc.de("NB5"),"X17");

		addFacetHistorize(Fcx_34a,org.de("CTY"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM"+ index_);

		addFacetText(Fld_34b,org.de("CRG"),"UN2");

		addFacetNumericPositive(Fld_35,wgt.de("GRS"),"WGT");

		addFacetHistorize(Fcx_36,tar.de("PRF"),DHMMapManager.getModel(sad,"UN_PRF_TAB",0),"PRF_CODNAM"+ index_);

		if (DHMMapManager.getModel(sad,"UN_CP4_TAB")!=null)
		{
			// When UN_CP4_TAB is available, the extended procedure code 37a depends on IDE TYP
			// PRC, the element Fld_1b edits. When UN_CP4_CP3 is also available, 37b in turn
			// depends on 37a, giving a chain 1b, 37a, 37b.
			addFacetHistorizeRestricted(Fcx_37a,
										prc.de("EXT"),
										DHMMapManager.getModel(sad,"UN_CP4_TAB",0),
										"CP4_CODNAM"+ index_,
										ds("IDE").ds("TYP").de("PRC"));
		}
		else
		{
			addFacetHistorize(	Fcx_37a,
								prc.de("EXT"),
								DHMMapManager.getModel(sad,"UN_CP4_TAB",0),"CP4_CODNAM"+ index_);
		}

		if (DHMMapManager.getModel(sad,"UN_CP4_CP3")!=null)
		{
			// Uses the fixed CP4_CP3NAM format, with no language suffix.
			addFacetHistorizeRestricted(Fcx_37b,
										prc.de("NAT"),
										DHMMapManager.getModel(sad,"UN_CP4_CP3",1),
										"CP4_CP3NAM",
										prc.de("EXT"));
		}
		else
		{
			addFacetHistorize(	Fcx_37b,
								prc.de("NAT"),
								DHMMapManager.getModel(sad,"UN_CP4_CP3",1),"CP4_CP3NAM");
		}

		addFacetNumericPositive(Fld_38,wgt.de("NET"),"NETMASS");

		addFacetText(Fld_39,tar.ds("QTA").de("COD"),"X17");

		DataSet ctn = gds.ds("CTN");

		addFacetText(Ftx_31c1,ctn.de("CT1"),"X17");

		addFacetText(Ftx_31c2,ctn.de("CT2"),"X17");

		addFacetText(Ftx_31c3,ctn.de("CT3"),"X17");

		addFacetText(Ftx_31c4,ctn.de("CT4"),"X17");

		addFacetMemo(Ftx_31j,gds.de("DSC"),"X90*2*88");

		addFacetText(Ftx_31k,gds.de("DS3"),"X50");

		addFacetText(Fld_40,lnk.de("TPT"),"X40");

		addFacetText(Fld_40s,lnk.de("SLN"),"N4");

		KNumberedSubDataSet sds_sup = (KNumberedSubDataSet)tar.ds("SUP");
		DS_Sup sup=null;

		// Only the first supplementary unit line of TAR SUP is bound. Lines are numbered from 1
		// here, as for the tax lines below.
		sup= (DS_Sup)sds_sup.at(1);

		addFacetHistorize(Fcx_41a,sup.de("COD"),DHMMapManager.getModel(sad,"UN_UOM_TAB",0),"UOM_CODNAM"+ index_);

		addFacetNumericPositive(Fld_41b,sup.de("QTY"),"SUP");

		addFacetHistorize(Fcx_41abis,itm.ds("WRI").ds("SUP").de("COD"),DHMMapManager.getModel(sad,"UN_UOM_TAB",0),"UOM_CODNAM"+ index_);

		// The 41bis quantity uses addFacetNumeric rather than the positive variant used for 41b.
		addFacetNumeric(Fld_41bbis,itm.ds("WRI").ds("SUP").de("QTY"),"SUP");

		addFacetLabel(Lbl_42,itm.ds("LBL").de("PRI"));
		addFacetNumericPositive(Fld_42, tar.de("PRI"), "NMU");


		addFacetLabel(Lbl_43c,itm.ds("LBL").de("VMC"));
		addFacetLabel(Lbl_43,itm.ds("LBL").de("VTM"));
		// The valuation method uses the unsuffixed VAM_CODNAM format.
		addFacetHistorize(Fld_43, tar.de("VTM"), DHMMapManager.getModel(sad,"UN_VAM_TAB",0), "VAM_CODNAM");

		addFacetText(Fld_44b,lic.de("COD"),"UN17");

		DataSet amt = lic.ds("AMT");

		addFacetNumericPositive(Fld_44d,amt.de("VAL"),"NMU");

		addFacetNumericPositive(Fld_44f,amt.de("QTY"),"INT");

		addFacetText(Fld_44g,tar.de("VDT"),"X56");

		addFacetText(Fld_44i,tar.de("ATT"),"X56");

		DataSet prv = lnk.ds("PRV");

		addFacetText(Fld_44k,prv.de("DOC"),"X35");

		DataSet txt = itm.ds("TXT");

		addFacetText(Ftx_44m,txt.de("FRE"),"X35");

		// Fld_44l, the field returned by getfieldori, is the warehouse lookup on LNK PRV WHS.
		addFacetHistorize(	Fld_44l,
							prv.de("WHS"),DHMMapManager.getModel(sad,"UN_WHS_TAB",0),"WHS_CODNAM"+ index_);

		addFacetText(Fld_44n,txt.de("RSV"),"X20");


		addFacetText(Fld_44j, tar.de("AIC"), "UN3");
		addFacetNumericPositive(Fld_45,itm.ds("VIT").de("ADJ"),"ADJRAT");
		addFacetLabel(Lbl_45,itm.ds("LBL").de("ADJ"));
		addFacetNumericPositive(Fld_46,itm.ds("VIT").de("STV"),"NMU");

		// The VIN box is bound to BLK VIN through the template's ds helper, even while it is
		// hidden.
		addFacetText(Fld_vin, ds("BLK").de("VIN"), "UN11");

		DataSet tax = itm.ds("TAX");
		KNumberedSubDataSet sds_tax = (KNumberedSubDataSet)tax.ds("LIN");
		DS_Tax lin = null;

		// *****************************************
		// ** Item detail taxes
		// *****************************************

		lin = (DS_Tax)sds_tax.at(1);
		// Each row binds the code and payment method as text, and the base, rate and amount as
		// positive numbers. The rate uses TxnRat; base and amount use NMU.
		addFacetText(Fld_47a1,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b1,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c1,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d1,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e1,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(2);
		addFacetText(Fld_47a2,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b2,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c2,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d2,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e2,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(3);
		addFacetText(Fld_47a3,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b3,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c3,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d3,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e3,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(4);
		addFacetText(Fld_47a4,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b4,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c4,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d4,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e4,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(5);
		addFacetText(Fld_47a5,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b5,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c5,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d5,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e5,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(6);
		addFacetText(Fld_47a6,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b6,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c6,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d6,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e6,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(7);
		addFacetText(Fld_47a7,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b7,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c7,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d7,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e7,lin.de("MOP"),"UN1");

		lin = (DS_Tax)sds_tax.at(8);
		addFacetText(Fld_47a8,lin.de("COD"),"UN3");
		addFacetNumericPositive(Fld_47b8,lin.de("BSE"),"NMU");
		addFacetNumericPositive(Fld_47c8,lin.de("RAT"),"TxnRat");
		addFacetNumericPositive(Fld_47d8,lin.de("AMT"),"NMU");
		addFacetText(Fld_47e8,lin.de("MOP"),"UN1");


		// The item-level tax total and its payment method, shown on the Total row.
		addFacetNumericPositive(Fld_47f,tax.de("AMT"),"NMU");
		addFacetText(Fld_47g,tax.de("MOP"),"UN1");


		// *****************************************
		// ** Accounting details
		// *****************************************
		DataSet whs = ds("WHS");
		// amt is reused: from here it is FIN AMT, the declaration-level amounts, not the licence
		// amounts bound to 44d and 44f.
		amt = fin.ds("AMT");
		DataSet ast = ide.ds("AST");
		DataSet rcp = ide.ds("RCP");
		DataSet gty = fin.ds("GTY");

		addFacetText(Fld_48,fin.de("ACC"),"AccHolCod");
		addFacetPassword(Fld_HolPin,fin.ds("PIN").de("TMP"),"X35");
		addFacetText(Fcx_Bc,fin.de("MPN"),"UN35");

		// doc is the same document as sad, cast again; the warehouse lookup model is taken from
		// it.
		D_asysad doc = (D_asysad)getDocument();
		addFacetHistorize(	Fcx_49a,
							whs.de("COD"),DHMMapManager.getModel(doc,"UN_WHS_TAB",0),"WHS_CODNAM"+ index_);

		addFacetNumericPositive(Fld_49b,whs.de("TIM"),"INT");
		addFacetNumericPositive(Fld_Ba,amt.de("MNL"),"NMU");
		addFacetText(Fld_Be,ast.de("SER"),"UN1");
		addFacetText(Fld_Be2,ast.de("NBR"),"X11");
		addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"),"N2");
		addFacetDate(Fld_Bg,ast.de("DAT"),"Date");
		addFacetText(Fld_Bi,rcp.de("SER"),"UN1");
		addFacetText(Fld_Bj,rcp.de("NBR"),"X11");
		addFacetDate(Fld_Bl,rcp.de("DAT"),"Date");
		addFacetNumericPositive(Fld_Bn,gty.de("AMT"),"NMU");
		addFacetDate(Fld_Bp,gty.de("DAT"),"Date");
		addFacetNumericPositive(Fld_Br,amt.de("FEE"),"NMU");
		addFacetNumericPositive(Fld_Bu,amt.de("DTY"),"NMU");

		addFacetLabel(Fld_Nat_Cur_Cod_1,sad.ds("VGS").de("DCU"));
		addFacetLabel(Fld_Nat_Cur_Cod_2,sad.ds("VGS").de("DCU"));

		// *****************************************
		// ** Results of control / IR PART (bottom right)
		// *****************************************
		DataSet trs = ds("TRS");
		// Transit data: RSP feeds box 50, and SGT feeds the place and date of signature.
		DataSet rsp = trs.ds("RSP");
		DataSet sgt = trs.ds("SGT");

		addFacetText(Fld_Da,trs.de("CTL"),"UN11");
		DataSet sls = trs.ds("SLS");

		addFacetText(Fld_Db,sls.de("NBR"),"N5");
		addFacetText(Fld_Dc, sls.de("IDE"),"UN17");
		addFacetDate(Fld_Dd,trs.de("LIM"),"Date");
		addFacetText(Fld_De,trs.de("COF"),"X35");

		addFacetDate(Fld_54b,pty.de("CDE"),"Date");
		addFacetText(Fld_54c,dec.de("REP"),"X35");


		addFacetTextHistory(Fld_50a,rsp.de("COD"),"UX17", "history_50a");

		addFacetMemo(Fld_50b,rsp.de("NAM"),"X105*3*35");

		addFacetText(Fld_50c,rsp.de("REP"),"UX35");

		addFacetText(Fld_50d,sgt.de("PLC"),"AN17");

		addFacetDate(Fld_50e,sgt.de("DAT"),"Date");

		addFacetText(Fld_52a,fin.ds("GTY").de("NAM"),"X17");


		// Unlike the other office and country lookups, box 53 uses fixed formats without the
		// language suffix and the fixed name column 3, so it does not follow index or index_.
		addFacetHistorize(	Fld_53a,
							trs.ds("DES").de("CUO"),DHMMapManager.getModel(sad,"UN_CUO_TAB",0),"CUO_CODNAM");
		addFacetHistorize(	Fld_53b,
							trs.ds("DES").de("NAM"),DHMMapManager.getModel(sad,"UN_CUO_TAB",3),"CUO_NAM");
		addFacetHistorize(	Fld_53c,
							trs.ds("DES").de("CTY"),DHMMapManager.getModel(sad,"UN_CTY_TAB",0),"CTY_CODNAM");

	}
		/**
		 * Reads Client.AW.asysad.ActiveSADStampDate on every call, expecting three dash-separated
		 * integers in year, month, day order, and returns one part. Part 1 gives the year, part 2
		 * the month in Calendar's zero-based numbering, and part 3 the day; any other part gives
		 * -1.
		 */
		private int getActiveStampDate(int part)
	{
		String activateStampDate = GlobalConfigUtilities.getProperty("Client.AW.asysad.ActiveSADStampDate");
		// A missing property makes split throw NullPointerException, and fewer than three pieces
		// make the indexing throw. The caller in initFacets catches both.
		String[] actStmpDateString=activateStampDate.split("-");
		int actYear=Integer.parseInt(actStmpDateString[0]);
		int actMonth=Integer.parseInt(actStmpDateString[1]);
		int actDay=Integer.parseInt(actStmpDateString[2]);
		int actMonth2 = 0;
		int returner = -1;
		if (part==1) {
			returner=actYear;
		}else if (part==2) {
			// Maps 1 to 12 onto 0 to 11 to match Calendar.JANUARY to Calendar.DECEMBER; for
			// example, month 3 gives 2. A month outside 1 to 12 leaves actMonth2 at 0.
			if (actMonth == 1) {
				actMonth2 = 0;
		    }else if (actMonth == 2) {
				actMonth2 = 1;
		    }else if (actMonth == 3) {
			    actMonth2 = 2;
		    }else if (actMonth == 4) {
			    actMonth2 = 3;
		    }else if (actMonth == 5) {
				actMonth2 = 4;
		    }else if (actMonth == 6) {
				actMonth2 = 5;
		    }else if (actMonth == 7) {
				actMonth2 = 6;
		    }else if (actMonth == 8) {
				actMonth2 = 7;
		    }else if (actMonth == 9) {
				actMonth2 = 8;
		    }else if (actMonth == 10) {
				actMonth2 = 9;
		    }else if (actMonth == 11) {
				actMonth2 = 10;
		    }else if (actMonth == 12) {
				actMonth2 = 11;
		    }
			returner=actMonth2;
		}else if (part==3) {
			returner=actDay;
		}

			return returner;
	}




	/**
	 * Runs after the facets exist. It disables some boxes, registers tariff rules on item
	 * elements, hides optional fields, installs the double-click close, and sets the express label
	 * and the assessment status text.
	 */
	public void initRules() {
		// These controls are disabled for input on every operation.
		Fld_14c.setEnabled(false);
		final DataSet itm = getAttachedDataSet();
		Fcx_Ab.setEnabled(false);
		Fcx_41a.setEnabled(false);
		Fld_7a.setEnabled(false);
		Fld_32.setEnabled(false);
		Fcx_28f.setEnabled(false);
		Fld_PstNum.setEnabled(false); // ***Post Entry Ref Num***

		// R_OpenTar and R_OpenInputs are both registered on HSC NB1 and R_OpenTsc on NB5, all with
		// code 130. R_ValidateIntForm checks EXT on DATA_VERIFY.
		addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(itm), 130);

		addRule(itm.ds("TAR").ds("HSC").de("NB5"), new R_OpenTsc(itm), 130);


		addRule(itm.ds("TAR").ds("PRC").de("EXT"), new R_ValidateIntForm(), KernelEventConstants.DATA_VERIFY);

		addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenInputs(itm), 130);

		//hide the VIN number by default
		setVisibleBlackBook(false);

		//hide the container number fields
		Ftx_31c1.setVisible(false);
		Ftx_31c2.setVisible(false);
		Ftx_31c3.setVisible(false);
		Ftx_31c4.setVisible(false);

		//close the template on double click
		this.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event) {
				// A double click closes the template only while the started operation is named
				// View. The null check covers templates opened with no started operation.
				if(event.getClickCount()==2 && getDocument().getStartedOperation() != null && "View".equals(getDocument().getStartedOperation().getName())) {
				getDocument().fire(new DoCloseEvent(getDocument()));
				}
			}
		});

		/*
		 *show label whether declaration is express: check value of (DataSet ds("PTY") -> DataField de("EXPRESS"))....
		 *If it is true it is express.
		 * */
		D_asysad sad = (D_asysad) getDocument();
		// EXPRESS is read as a boolean with a default of false; if the element is missing, the
		// label is also hidden.
		if (sad != null) {
			boolean isExpress = false; //by default it`s standart declaration
			if (sad.ds("PTY").de("EXPRESS") != null) {
				isExpress = sad.ds("PTY").de("EXPRESS").getBoolean(false);
			}
			lbl_express.setVisible(isExpress);
		}

		// For these three operation classes, the whole document and the item are disabled. SEC is
		// re-enabled only for Control Results, because the lines below turn it off again for
		// Retrieve and Query response.
		if (sad.getOperationClassName().equals("Control Results") || sad.getOperationClassName().equals("Retrieve")
				|| sad.getOperationClassName().equals("Query response")) {
			sad.setEnabled(false);
			itm.setEnabled(false);
			sad.ds("SEC").setEnabled(true);

			if (sad.getOperationClassName().equals("Retrieve") || sad.getOperationClassName().equals("Query response")) {
				sad.ds("SEC").setEnabled(false);
			}


			// The status text in AST SIT is derived only when no operation has been started.
			if (sad.getStartedOperation() == null) {

				// The text depends on the FIN AMT TBP string. Blank gives an empty status; a
				// leading minus gives a refund text; anything else gives a payment text. For
				// example, TBP "-12.50" with no receipt number gives "to be refunded:", and TBP
				// "30" with a receipt number gives "paid:".
				if ("".equals(sad.ds("FIN").ds("AMT").de("TBP").getString("").trim())) {
					sad.ds("AST").de("SIT").setString("");
					sad.ds("AST").de("SIT").changeOriginalContent();
				} else if (sad.ds("FIN").ds("AMT").de("TBP").getString("").trim().length() >= 1
						&& "-".equals(sad.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1))) {
					if ("".equals(sad	.ds("IDE").ds("RCP").de("NBR").getString(""))) {
						sad.ds("AST").de("SIT").setString(lng("to be refunded:") + "  ");
						sad.ds("AST").de("SIT").changeOriginalContent();
					} else {
						sad.ds("AST").de("SIT").setString(lng("refunded:") + "  ");
						sad.ds("AST").de("SIT").changeOriginalContent();
					}
					
				} else {

					// A positive TBP with an empty receipt number gives "to be paid:". A zero
					// amount, or any receipt number, gives "paid:", so TBP "0" shows "paid:". Each
					// text is translated and followed by two spaces.
					if ((sad.ds("FIN").ds("AMT").de("TBP").getDouble(0) > 0)
							&& ("".equals(sad.ds("IDE").ds("RCP").de("NBR").getString("")))) {
						sad.ds("AST").de("SIT").setString(lng("to be paid:") + "  ");
					} else {
						sad.ds("AST").de("SIT").setString(lng("paid:") + "  ");
					}
					sad.ds("AST").de("SIT").changeOriginalContent();
				}

			}
		}


	}

    public void intermediateReinit() {
        initVisualControlsI18n();
    }

	/**
	 * Rebuilds the language-dependent bindings. vd.locale is updated first so that any later
	 * initFacets run reads the new language. The reference-data rules are then redefined for the
	 * general part and for each item before reinit runs.
	 */
	@Override
	public void languageChanged(Locale l) {
		D_asysad doc = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		// Nothing happens, not even the superclass handling, when the template has no document or
		// no visual document.
		if (vd != null && doc != null) {
			super.languageChanged(l);

			vd.locale = l.getLanguage();
			// Existing facets are removed before the rules are redefined with the true flag.
			removeAllFacets();
			DC_asysad.define_ReferenceDataRulesGS(doc, vd, true);
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			// Items are numbered from 1 to countDocuments.
			for (int j = 1; j <= itm_sds.countDocuments(); j++) {
				DataSet itm = (DataSet) itm_sds.getDocument(j);
				DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm, true);
				// Only the last item fires the event, so it runs once per language change however
				// many items exist. With no items the loop body never runs and nothing is fired.
				if (j == itm_sds.countDocuments())// Fill lookup for
													// validations on the
													// template
				{
					itm.ds("normal").ds("GDS").ds("ORG").de("CTY")
							.fire(new KernelEvent(itm.ds("normal").ds("GDS").ds("ORG").de("CTY"), 17));
				}
			}
			reinit();
		}
	}

	/**
	 * Shows or hides the VIN caption and box together; initRules calls it with false.
	 */
	public void setVisibleBlackBook(boolean visible)

	{
		Lab_vin.setVisible(visible);
		Fld_vin.setVisible(visible);
	}

	// 0 without assessment number, or assessed without receipt and account while an amount is still to be paid or refunded
	public int getBackgroundIndex()
	{
		// Worked example: assessment number filled, receipt number blank, TBP "-40" and ACC blank
		// returns 0. The same input with TBP "0" returns 1, because the amount is neither above
		// nor below zero. TBP goes through Double.parseDouble, so a non-numeric string throws
		// NumberFormatException.
		D_asysad doc=(D_asysad)getDocument();
		if(doc.ds("IDE").ds("AST").de("NBR").getString("").equals(""))
		{
			return 0;
		}
		else if(doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().equals("")&&
				(Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("0.0"))>0.0||Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("0.0"))<0.0)&&
				doc.ds("FIN").de("ACC").getString("").trim().equals(""))
		{
			return 0;
		}

		return 1;
	}

	/**
	 * With flgMore true, shows "(nbr taxes)", with "taxes" translated (for example "(11 taxes)"
	 * for nbr 11), and reveals the tax detail button. With false, both are hidden. The button must
	 * already exist, so initVisualControls has to run first.
	 */
	public void changeTotalLabel(boolean flgMore, int nbr) {

		
			if(flgMore){
				taxDetailButton.setVisible(true);
				labTotal.setText("(" + nbr + " "+lng("taxes")+")");
				labTotal.setVisible(true);
				taxDetailButton.setVisible(true);
			}else {
				labTotal.setVisible(false);
				taxDetailButton.setVisible(false);
			}
		
	}

	/**
	 * Translates a label from the un.asybrk message package.
	 */
	private static String lng(String property){
		// The caption text passed in is itself the property key, so changing a caption's wording
		// changes which message is looked up.
		return IntlObj.createMessage("un.asybrk",property);
	}

	/**
	 * Looks up a form on the visual document by its translated title. Any exception from getForm
	 * is swallowed and reported as false.
	 */
	private boolean isFormAdded(VD_asysad vd,String formTitle){
		boolean isFormAdded=false;
		try{
			isFormAdded =  vd.getForm(lng(formTitle))!=null;
		}catch(Exception e){}
		return isFormAdded;
	}
}
