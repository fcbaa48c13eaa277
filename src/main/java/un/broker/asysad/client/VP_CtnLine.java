/*
 * Shows a declaration's header and one of its container lines on a Swing form built on
 * AWVisualTemplate. The header part (customs office, model, registration, declarant, assessment,
 * item count) is bound to elements of the enclosing D_asysad document. The container part is bound
 * to elements relative to the panel's own element. initFacets binds each field to its element with
 * a format name, initRules disables every header field, and initVisualControls places labels and
 * fields at fixed pixel positions. One global configuration flag picks between two header layouts,
 * one of which also shows the post-entry number.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_CtnLine;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_CtnLine extends AWVisualTemplate {

	 /**
	  * Looks up the translated text for a key in the "un.asybrk" message bundle; every caption and
	  * tooltip on this panel goes through it.
	  */
	 public static String lng(String property) {
			return IntlObj.createMessage("un.asybrk",property);
		}
	
	/**
	 * Set only in initFacets from getDocument(), so it stays null until then.
	 */
	D_asysad sad = null;
	DS_CtnLine line = null;

	boolean state = false;
	private transient KButton Btn_add = null;
	private KTable table;
	private JScrollPane sp;
	
	
	
	
	
	// Member fields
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
	private transient ElfField fld_ItmNbr = elfFieldPool.getKTextField();
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
  
    private transient ElfField fld_CtnIdt = elfFieldPool.getElfField();
    private transient ElfField fld_CtnTyp = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnEmpFull = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnGrossWeightCtn = elfFieldPool.getKTextField();
	
	private transient ElfField fld_CtnGoods = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnPackTyp = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnNbrPack = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnGrossWeight = elfFieldPool.getKTextField();
	
	private transient ElfField fld_GdsDsc = elfFieldPool.getKTextField();
	private transient ElfField fld_GdsGrs = elfFieldPool.getKTextField();
	private transient ElfField fld_PckCod = elfFieldPool.getKTextField();
	private transient ElfField fld_PckNam = elfFieldPool.getKTextField();
	private transient ElfField fld_PckNbr = elfFieldPool.getKTextField();
	
	private transient ElfField fld_RemPka = elfFieldPool.getKTextField();
	private transient ElfField fld_RemWga = elfFieldPool.getKTextField();
	JLabel jl;
	
	
	
	
	/**
	 * Creates a new <code>VP_CtnLine</code> instance.
	 */
	public VP_CtnLine() {
		super("asybrk.SAD", 925,	900);
		this.initVisualControlsI18n();
	}
	
	/* (non-Javadoc)
	 * @see so.kernel.client.visual.KVisualControlTemplate#initFacets()
	 * Binds the fields to the document elements with their facets.
	 */
	public void initFacets() {
		// The cast requires the document behind this panel to be a D_asysad; any other document
		// type fails here with ClassCastException before any field is bound.
		sad = (D_asysad) getDocument();

		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
		// Both years come from the AST segment, while the serials, numbers and dates beside them
		// come from IDE.REG and IDE.AST, so all three must be kept in step when remapping.
		addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
		// Dates use addFacetDate and the declarant name uses addFacetMemo; the third argument of
		// each call names the field format.
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
		addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
		addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		
		// These calls use the panel's own de/ds rather than sad, so the paths resolve against the
		// container element this panel is attached to, not the declaration root.
		addFacetText(fld_CtnIdt, de("IDT"), "UX17");
		addFacetText(fld_GdsDsc, ds("GDS").de("DSC"), "UX64");
		addFacetNumeric(fld_GdsGrs, de("GRS"), "WGT");
		addFacetText(fld_PckCod, ds("PCK").de("COD"), "UX17");
		addFacetText(fld_PckNam, ds("PCK").de("NAM"), "UX17");
		addFacetNumeric(fld_PckNbr, ds("PCK").de("NBR"), "Pack_Nbr");
		addFacetNumeric(fld_RemPka, ds("REM").de("PKA"), "Pack_Nbr");
		addFacetNumeric(fld_RemWga, ds("REM").de("WGA"), "WGT");

		
	}

	/**
	 * Disables each of the 18 header fields bound through sad in initFacets, leaving only the
	 * container fields enabled; a header field added to initFacets must also be disabled here.
	 */
	public void initRules()
	{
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
	
	

	/* (non-Javadoc)
	 * @see so.kernel.client.visual.KVisualControlTemplate#initVisualControls()
	 */
	public void initVisualControls() {
		// Horizontal offset added to every x coordinate; at 0 the form sits at its base positions,
		// and any other value shifts the whole form sideways.
		final int delta = 0;
		this.addTitleStripeAndFlag(0,0,950,25, lng("SAD") + " - " + lng("Containers"));
		// The first border spans y 45 to 330 and frames the header labels and fields.
		this.addTitledBorder(10, 45, 915, 285, "");

		this.add( 20 + delta,60, 100,20, lng("Customs Office"));
		this.add( 20 + delta,121, 41,20,lng("Model"));
		this.add( 100 + delta,120, 160,20,lng("Customs reference"));
		this.add( 20 + delta,180, 100,20, lng("Declarant"));
		this.add( 380 + delta,120,160,20,lng("Declarant reference"));
		
		// Layout variant that also shows the post-entry number
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			// In this variant the assessment block starts at x 550, and a "/" label at 712 marks
			// the post-entry number placed at 727 in the field section below.
			this.add( 550 + delta,120, 150,20,lng("Assessment reference"));
			this.add( 712 + delta,140, 3,20,"/");
			this.add( 840 + delta,120, 80,20,lng("Nbr of Items"));
		}
		else
		{
			// Without the flag the assessment label starts ten pixels further right, at 560, and
			// no "/" is drawn.
			this.add( 560 + delta,120, 150,20,lng("Assessment reference"));
			this.add( 840 + delta,120, 80,20,lng("Nbr of Items"));
		}
			
			
		// The second border starts at y 360 and frames the container fields.
		addTitledBorder(10, 360, 915, 570, "");

		// j shifts the container block right and j1 shifts it down; for example, the container
		// number field lands at x 10 + 40 = 50, y 370 + 30 = 400.
		final int j = 40;
		final int j1 = 30;
		this.add( 20 + delta,80, 41,20, Fcx_OffCod, lng("Office Code"));
		this.add( 70 + delta,80, 150,20, Fcx_OffNam, lng("Office Name"));

		this.add( 20 + delta,140, 30,20, Fld_Model, lng("Model of Declaration"));
		this.add( 60 + delta,140, 10,20,Fld_Regime, lng("General Regime"));
		this.add( 100 + delta,140, 40,20,Fld_RegYear, lng("Registration Year"));
		this.add( 150 + delta,140, 15,20, Fld_RegSer, lng("Registration serial"));
		this.add( 170 + delta,140, 100,20, Fld_RegNbr, lng("Registration number"));
		this.add( 280 + delta,140, 80, 20, Fld_RegDat, lng("Registration Date"));
		this.add( 380 + delta,140, 40,20, Fld_DecYea, lng("Declarant reference Year"));
		this.add( 430 + delta,140, 100,20, Fld_DecRef, lng("Declarant reference number"));

		this.add( 20 + delta,200, 140,20, Fcx_DecCod, lng("Declarant Code"));
		this.add( 20 + delta,240, 300,80, Fcx_DecNam, lng("Declarant Name"));

		// The same flag is read again here, and both reads must agree so that the field positions
		// line up with the labels placed above.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			this.add( 550 + delta,140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			this.add( 600 + delta,140, 15,20, Fld_AssSer, lng("Assessment Serial"));
			this.add( 620 + delta,140, 100,20, Fld_AssNbr, lng("Assessment Number"));
			// Only in this layout is the post-entry field placed; the assessment date moves to x
			// 749 to make room for it.
			this.add( 727 + delta,140, 18,20, Fld_PstNum, lng("Post-entry nb."));
			this.add( 749 + delta,140, 80,20, Fld_AssDat, lng("Assessment Date"));
		}
		else
		{
			// In this layout Fld_PstNum is still bound and disabled but never added to the form,
			// so the post-entry number is not shown.
			this.add( 560 + delta,140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			this.add( 610 + delta,140, 15,20, Fld_AssSer, lng("Assessment Serial"));
			this.add( 630 + delta,140, 100,20, Fld_AssNbr, lng("Assessment Number"));
			this.add( 740 + delta,140, 80,20, Fld_AssDat, lng("Assessment Date"));
		}
		this.add( 840 + delta,140, 40,20, Fld_NbrItm, lng("Nbr of Items"));
		
		// i is the left column of the container block; goods and package count share a second
		// column at 240 + j.
		int i = 10;
	
	    
		
	    this.add(i + j + delta,340+j1 , 120, 20, lng("Container No."));
		this.add(i + j + delta,370+j1, 120, 20, fld_CtnIdt, lng("Container No."));

		this.add(240 + j + delta,340+j1, 120, 20, lng("Goods"));
		this.add(240 + j + delta, 370+j1, 450, 20, fld_GdsDsc, lng("Goods"));
		
		
			// The second container row has labels at y 430 and fields at y 460, with package type
			// in the left column and package count in the middle column.
			this.add(i + j + delta , 400+j1, 120, 20, lng("Package type"));
			this.add(240 + j + delta, 400+j1, 120, 20, lng("Nbr. of pck."));
			this.add(i + j + delta,430+j1, 80, 20, fld_PckCod, lng("Package Type"));
			this.add(240 + j + delta, 430+j1, 100, 20, fld_PckNbr, lng("Numbers of Packages"));
			
		
			// Gross weight forms a third column at x 410, with its label and field lined up under
			// the goods description.
			this.add(370 + j + delta , 400+j1, 120, 20, lng("Goods weight"));
			
				this.add(370 + j + delta,430+j1, 100, 20, fld_GdsGrs, lng("Gross Weight"));
			

	} // End of initVisual



	/**
	 * Styles a label in bold 11-point Arial in dark green (RGB 0, 91, 57); since the label is not
	 * opaque, the black background set here is not painted.
	 */
	public void setLabelProp(JLabel label) {
		label.setFont(new Font("Arial", Font.BOLD, 11));
		label.setForeground(new Color(0,91,57));
		label.setBackground(Color.black);
		label.setOpaque(false);	
	}

}

// End of Class
