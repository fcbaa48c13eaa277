/*
 * Builds and drives a Swing form for editing a selectivity simplified criteria document. The form
 * has header fields, a condition editor and a table of conditions. initVisualControls lays out the
 * components and calls getTable to create the conditions table and its popup menu. initFacets
 * binds each field to a document data element, first asking the middle tier (events 2074 and 2075)
 * which offices and administrations the user may choose. initRules then hides the type-specific
 * condition fields, and setConditionFileds later swaps which operator/value pair occupies the
 * shared slot. The Add button fires kernel event 1076 to the document, and the popup Delete item
 * fires event 1077.
 */
package un.broker.selsplcriteria.client;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.C_SelSplCriteria.variableTypes;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.kernel.client.FormatDictionary;
import un.kernel.core.KDocument;

public class VP_SelSplCriteria extends AWVisualTemplate
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Header input fields taken from the pool; each is placed in initVisualControls and bound to a
	 * document element in initFacets.
	 */
	private transient ElfField Fcx_CuoCod=elfFieldPool.getElfField();
	private transient ElfField Fcx_CuoNam=elfFieldPool.getElfField();
	private transient ElfField Fld_CriCod=elfFieldPool.getElfField();
	private transient ElfField Fld_BegDate=elfFieldPool.getElfField();
	private transient ElfField Fld_ExpFlg=elfFieldPool.getElfField();
	private transient ElfField Fld_CriDoc=elfFieldPool.getElfField();
	private transient ElfField Fld_EndDate=elfFieldPool.getElfField();
	private transient ElfField Fld_ImpFlg=elfFieldPool.getElfField();
	private transient ElfField Fcx_Adm=elfFieldPool.getElfField();
	private transient ElfField Fld_CriNam=elfFieldPool.getElfField();
	private transient ElfField Fld_LanClr=elfFieldPool.getElfField();
	private transient ElfField Fld_ExpRat=elfFieldPool.getElfField();
	
	/**
	 * Created lazily by getTable. initTableFacet dereferences it, so getTable must run (it does,
	 * at the end of initVisualControls) before initFacets.
	 */
	private transient KTable ConditionsTable;
	
	/**
	 * Condition editor: one variable field plus four operator and four value fields. Only one
	 * operator/value pair is visible at a time, placed in the shared rectangles below.
	 */
	private transient ElfField Fcx_Variable=elfFieldPool.getElfField();
	private transient ElfField Fcx_StrOpe=elfFieldPool.getKTextField();
	private transient ElfField Fcx_NbrOpe=elfFieldPool.getKTextField();
	private transient ElfField Fcx_DatOpe=elfFieldPool.getKTextField();
	private transient ElfField Fcx_LstOpe=elfFieldPool.getKTextField();
	private transient ElfField Fld_StrVal=elfFieldPool.getElfField();
	private transient ElfField Fld_NbrVal=elfFieldPool.getElfField();
	private transient ElfField Fcx_DatVal=elfFieldPool.getElfField();
	private transient ElfField Fld_LstVal=elfFieldPool.getElfField();

	private transient KButton Btn_add = null;

	/**
	 * Kept as a field so initFacets can hide the label together with Fcx_Adm when the user has no
	 * administration rights.
	 */
	private transient JLabel jAdmin = new JLabel(lng("Administration"));

	/**
	 * Set only by initAdminData; whenever flgSuperAdmin is set, flgAdmin is set too.
	 */
	private boolean flgSuperAdmin = false;	
	private boolean flgAdmin      = false;
	
	/**
	 * Authorized administration codes for a non-super administrator; stays null for a super
	 * administrator or a user without rights.
	 */
	private DataSet adminData = null;
	
	/**
	 * Type of the condition currently being edited, as last given to setConditionFileds; any type
	 * it does not handle is stored as UNKOWN.
	 */
	private variableTypes varType = variableTypes.UNKOWN;
	/**
	 * Slots recorded after layout; setField moves a field being shown into one of these and
	 * collapses hidden fields to zero size.
	 */
	private Rectangle valuesBounds = null;
	private Rectangle operatorsBounds = null;
	
	
	// Popup menu
	private JMenuItem delCriteria;
	private JPopupMenu popupMenu;
	private MouseAdapter popupMenuListener;
	
	public VP_SelSplCriteria()
	{
		super("asybrk", 610 ,770);
		initVisualControlsI18n(); 
	}

	public void initVisualControls()
	{
		//Title
		addTitleStripeAndFlag(0,0,610,24,lng("Selectivity Simplified Criteria"));

		addTitledBorder(10,60,590,720,"");

		add(20,80,110,20,lng("Office"));
		add(20,120,110,20,lng("Code"));
		add(290,120,100,20,jAdmin);
		add(20,160,100,20,lng("Valid from"));
		add(183,200,75,20,lng("Export"));
		add(20,200,121,20,lng("Criteria for"));
		add(300,200,100,20,lng("Import"));
		add(20,240,168,20,lng("Documentation"));
		add(20,400,100,20,lng("Criteria name"));
		add(240,400,80,20,lng("Lane color"));

		add(130,80,70,20,Fcx_CuoCod,lng("Office code"));	
		add(210,80,250,20,Fcx_CuoNam,lng("Office name"));
		add(130,120,100,20,Fld_CriCod,lng("Criteria code"));
		add(420,120,100,20,Fcx_Adm,lng("Administration"));
		add(130,160,100,20,Fld_BegDate,lng("Begining date"));
		add(290,160,100,20,Fld_EndDate,lng("End Date"));
		add(150,200,20,20,Fld_ExpFlg,lng("Export flag"));
		add(270,200,20,20,Fld_ImpFlg,lng("Import flag"));
		add(20,260,570,120,Fld_CriDoc,lng("Documentation for criteria"));
		add(120,400,100,20,Fld_CriNam,lng("Criteria name"));
		add(330,400,70,20,Fld_LanClr,lng("Criteria lane color"));
		add(410,400,50, 20, Fld_ExpRat,lng("Expected rate"));
		
		add(20,440,162,20,lng("Criteria conditions"));
		
		add(20,460,100,20,lng("Variable"));
		add(120,460,340,20,Fcx_Variable,lng("Variable"));
		
		add(20,490,100,20,lng("Operator"));
		// All four operator fields are added at the same rectangle and overlap; setConditionFileds
		// leaves only one of them visible.
		add(120,490,100,20,Fcx_StrOpe, lng("String operators"));
		add(120,490,100,20,Fcx_NbrOpe, lng("Number operators"));
		add(120,490,100,20,Fcx_DatOpe, lng("Date operators"));
		add(120,490,100,20,Fcx_LstOpe, lng("List operators"));
		
		// Captured right after the operator fields are added, so later calls can restore a field
		// to this slot after it was collapsed to zero size.
		operatorsBounds = Fcx_StrOpe.getBounds();
		
		// X is 0, so every offset below evaluates to 490 (for example 490+3*0*30 = 490), and all
		// four value fields share one slot.
		int X = 0;

		add(240,490,40,20,lng("Value"));
		add(290,490,110,20,Fld_StrVal,lng("Value"));
		add(290,490+X*30,110,20,Fld_NbrVal,lng("Value"));
		add(290,490+2*X*30,110,20,Fcx_DatVal,lng("Value")); 
		add(290,490+3*X*30,110,20,Fld_LstVal,lng("Value")); 
		
		// Recorded from the string value field; setValueField moves any value field into this
		// rectangle.
		valuesBounds = Fld_StrVal.getBounds();
		
		// The handler only fires kernel event 1076 on the document; reading the temporary
		// condition fields is left to the document's own handling.
		add(Btn_add = new KButton("New",lng("Add condition"))
		{
			
			 
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) 
			{		
				D_SelSplCriteria doc = (D_SelSplCriteria)VP_SelSplCriteria.this.getDocument();
				doc.fire(new KernelEvent(doc,1076));
			}
		});
		// Only the location is set here; the button keeps whatever size KButton gives it.
		Btn_add.setLocation(420,545);
		// Builds the table, its scroll pane and its popup now, so ConditionsTable is non-null when
		// initTableFacet runs.
		getTable();
	}

	@SuppressWarnings("unchecked")
	public void initFacets()
	{
		D_SelSplCriteria _doc = (D_SelSplCriteria)getDocument();
		String[] value = null;
		
		// Collects the authorized office codes. It is filled only when the office code is enabled,
		// a transaction exists, and the middle event returns a non-empty comma list.
		Data _data1=new Data();
		if(ds("CUO").de("COD").isEnabled() && _doc.getTransaction()!=null)
		{
			TransactionEvent te = getDocument().applyMiddleEvent(2074,new DataSet());
			DataSet result = te.getResult();
			
			if(result!=null)
			{
				// A result such as "A,B" splits into {"A","B"}. An empty string leaves value null.
				// Only the whole string is trimmed, so "A, B" yields " B".
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				
				if (!usrAuthorizedCuos.equals(""))
					value = usrAuthorizedCuos.split(",");
				
				if(value != null && value.length > 0)
					_data1.tryToSetContent(value);
			}
		}
		
		// Customs office code
		if(ds("CUO").de("COD").isEnabled() && value!=null && value.length > 0)
		{
			// Three binding modes. With an authorized list, both combos are restricted to those
			// codes. If the office code is enabled without a list, the full lookup is used.
			// Otherwise both are plain text fields in UN5 and X35 formats. Code and name read
			// columns 0 and 3 of the same table model.
			addFacetHistorizeRestrictedMultipleData(Fcx_CuoCod,ds("CUO").de("COD"),RestrictComboBoxModelMultipleDataFactory.getComponent(_data1,DHMMapManager.getModel(_doc,"UN_CUO_TAB",0),FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"),"CUO_COD"),"CUO_CODNAM",null);
			addFacetHistorizeRestrictedMultipleData(Fcx_CuoNam,ds("CUO").de("NAM"),RestrictComboBoxModelMultipleDataFactory.getComponent(_data1,DHMMapManager.getModel(_doc,"UN_CUO_TAB",3),FormatDictionary.getInstance().getLookupFormat("CUO_NAM"),"CUO_NAM"),"CUO_NAM",null);
		}
		else if(ds("CUO").de("COD").isEnabled())
		{
			addFacetHistorize(Fcx_CuoCod,ds("CUO").de("COD"),DHMMapManager.getModel(_doc,"UN_CUO_TAB",0),"CUO_CODNAM");
			addFacetHistorize(Fcx_CuoNam,ds("CUO").de("NAM"),DHMMapManager.getModel(_doc,"UN_CUO_TAB",3),"CUO_NAM");
		}
		else
		{
			addFacetText(Fcx_CuoCod,ds("CUO").de("COD"),"UN5");
			addFacetText(Fcx_CuoNam,ds("CUO").de("NAM"),"X35");
		}
		
		
		// Criteria code
		addFacetText(Fld_CriCod,_doc.de("COD"),"UN17");
		
		// Serves both as the lookup format and as the display format of the restricted
		// administration combo.
		String restricted1 = "ADM_COD * 75; ADM_NAM 320";
		// Must run before flgAdmin and flgSuperAdmin are tested below, since it is the only place
		// that sets them.
		initAdminData();
		
		// A super administrator gets the full administration list, and other administrators get
		// only their authorized codes. For a user without rights, the label and field are hidden
		// and no facet is bound to Fcx_Adm.
		if(flgAdmin)
		{
			if(de("ADM").isEnabled())
			{
				if(flgSuperAdmin)
					addFacetHistorize(Fcx_Adm,_doc.de("ADM"),DHMMapManager.getModel(_doc,"UN_ADM_TAB",0),"ADM_CODNAM");
				else
					addFacetHistorizeRestrictedMultipleData(Fcx_Adm,_doc.de("ADM"),RestrictComboBoxModelMultipleDataFactory.getComponent(adminData,DHMMapManager.getModel(_doc,"UN_ADM_TAB",0),FormatDictionary.getInstance().getLookupFormat(restricted1),"ADM_COD"),restricted1,null);
			}
			else
			{
				addFacetText(Fcx_Adm,de("ADM"),"UN5");
			}
		}
		else
		{
			jAdmin.setVisible(false);
			Fcx_Adm.setVisible(false);
		}
			
			
			
		// Begin date
		addFacetDate(Fld_BegDate,_doc.ds("DAT").de("BEG"),"Date");

		// End date
		addFacetDate(Fld_EndDate,_doc.ds("DAT").de("END"),"Date");
		
		// Export flag
		addFacetCheckBox(Fld_ExpFlg, _doc.de("EXP"));
		
		// Import flag
		addFacetCheckBox(Fld_ImpFlg, _doc.de("IMP"));
		
		// Criteria documentation
		addFacetMemo(Fld_CriDoc,_doc.de("DOC"));

		// Criteria name
		addFacetText(Fld_CriNam,_doc.de("NAM"),"UN15");
		
		// Criteria lane color
		addFacetChoice(Fld_LanClr, _doc.ds("LAN").de("CLR"),getLabels(C_SelSplCriteria.laneColors));
		
		// Criteria expected rate
		addFacetNumericPositive(Fld_ExpRat, _doc.ds("LAN").de("EXC"),"00");
		
		// Variable
		addFacetHistorize(Fcx_Variable,_doc.ds("TMP").ds("CON").de("DSC"),DHMMapManager.getModel(_doc,"UN_VAR_TAB",3),"VAR_DSC * 350");
		
		// String operators
		addFacetChoice(Fcx_StrOpe,_doc.ds("TMP").ds("CON").ds("STR").de("OPE"),getLabels(C_SelSplCriteria.stringOperators));
		
		// Number operators
		addFacetChoice(Fcx_NbrOpe,_doc.ds("TMP").ds("CON").ds("NBR").de("OPE"),getLabels(C_SelSplCriteria.numberOperators));
		
		// Date operators
		addFacetChoice(Fcx_DatOpe,_doc.ds("TMP").ds("CON").ds("DAT").de("OPE"),getLabels(C_SelSplCriteria.dateOperators));
		
		//List operators
		addFacetChoice(Fcx_LstOpe,_doc.ds("TMP").ds("CON").ds("LST").de("OPE"),getLabels(C_SelSplCriteria.listOperators));

		// String value
		addFacetText(Fld_StrVal, _doc.ds("TMP").ds("CON").ds("STR").de("VAL"),"X30");

		// Number value
		addFacetNumeric(Fld_NbrVal,_doc.ds("TMP").ds("CON").ds("NBR").de("VAL"),"0");
		
		// Date value
		addFacetDate(Fcx_DatVal,_doc.ds("TMP").ds("CON").ds("DAT").de("VAL"),"Date");

		// List value
		addFacetText(Fld_LstVal, _doc.ds("TMP").ds("CON").ds("LST").de("VAL"),"X30");
		
		// Runs last so the table facet is added after all the field facets.
		initTableFacet();
	}

	@SuppressWarnings("unchecked")
	private void initTableFacet() {
		// Single selection keeps the popup Delete item acting on exactly one row.
		ConditionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		D_SelSplCriteria _doc = (D_SelSplCriteria)getDocument();
		// The table displays the rows of the VAR sub data set; the cast assumes ds("VAR") is a
		// SubDataSet.
		SubDataSet varList = (SubDataSet)_doc.ds("VAR");
		// One cell editor facet per column, all bound to the same VAR sub data set.
		VisualFacet[] visualFacet={
				(VisualFacet) new VisualFacetJTextField(varList,new JTextField()),
				(VisualFacet) new VisualFacetJTextField(varList,new JTextField()),
				(VisualFacet) new VisualFacetJTextField(varList,new JTextField())};
		
		// Column order DSC, LBL, VAL matches the three cells, indices 0 to 2, that the Delete
		// handler copies.
		String[] dataNames={"DSC","LBL", "VAL"};		
		String[] columnNames= {lng("Variable"),lng("Operator"),lng("Value")};
		addVisualFacet(new VisualFacetJTableSDSImpl((Data)new DataField("VAR",ds("VAR")),
				(JTable)ConditionsTable, 
				columnNames,
				dataNames, 
				visualFacet,false,false,(Map)null));
		int[] columnsWidth = {285,110,285};
		int[] columnsAlign = {4, 4, 4};	
		ConditionsTable.customizeTable(columnsWidth, columnsAlign); 
	}

	@Override
	public void initRules()
	{
		// Leaves the office name read-only, then resets the condition editor to its UNKOWN layout.
		Fcx_CuoNam.setEnabled(false);
		this.setConditionFileds(variableTypes.UNKOWN);
	}
	

	/**
	 * Each concrete type enables and shows its own operator/value pair and hides and collapses the
	 * other three pairs. For example, DATE shows Fcx_DatOpe and Fcx_DatVal in the shared slots.
	 * The default case keeps the string pair visible but disabled, as an inert placeholder.
	 */
	public void setConditionFileds(variableTypes type)
	{
		varType=type;
		
		switch (type) {
			case  STRING: 
				this.setOperatorField(Fcx_StrOpe, true, true);
				this.setValueField(Fld_StrVal, true, true);
				this.setOperatorField(Fcx_NbrOpe, false, false);
				this.setOperatorField(Fcx_DatOpe, false, false);
				this.setOperatorField(Fcx_LstOpe, false, false);
				this.setValueField(Fld_NbrVal, false, false);
				this.setValueField(Fcx_DatVal, false, false);
				this.setValueField(Fld_LstVal, false, false);
				break;
				
			case NUMBER:
				this.setOperatorField(Fcx_NbrOpe, true, true);
				this.setValueField(Fld_NbrVal, true, true);
				this.setOperatorField(Fcx_StrOpe, false, false);
				this.setOperatorField(Fcx_DatOpe, false, false);
				this.setOperatorField(Fcx_LstOpe, false, false);
				this.setValueField(Fld_StrVal, false, false);
				this.setValueField(Fcx_DatVal, false, false);
				this.setValueField(Fld_LstVal, false, false);
				break;
			
			case DATE:
				this.setOperatorField(Fcx_DatOpe, true, true);
				this.setValueField(Fcx_DatVal, true, true);
				this.setOperatorField(Fcx_StrOpe, false, false);
				this.setOperatorField(Fcx_NbrOpe, false, false);
				this.setOperatorField(Fcx_LstOpe, false, false);
				this.setValueField(Fld_StrVal, false, false);
				this.setValueField(Fld_NbrVal, false, false);
				this.setValueField(Fld_LstVal, false, false);
				break;
				
			case LIST:
				this.setOperatorField(Fcx_LstOpe, true, true);
				this.setValueField(Fld_LstVal, true, true);
				this.setOperatorField(Fcx_StrOpe, false, false);
				this.setOperatorField(Fcx_NbrOpe, false, false);
				this.setOperatorField(Fcx_DatOpe, false, false);
				this.setValueField(Fld_StrVal, false, false);
				this.setValueField(Fld_NbrVal, false, false);
				this.setValueField(Fcx_DatVal, false, false);
				break;
			
			default:
				// Any unhandled type is normalized to UNKOWN, so getVariableType reports only the
				// four handled types or UNKOWN.
				varType=variableTypes.UNKOWN;
				this.setOperatorField(Fcx_StrOpe, false, true);
				this.setOperatorField(Fcx_NbrOpe, false, false);
				this.setOperatorField(Fcx_DatOpe, false, false);
				this.setOperatorField(Fcx_LstOpe, false, false);
				this.setValueField(Fld_StrVal, false, true);
				this.setValueField(Fld_NbrVal, false, false);
				this.setValueField(Fcx_DatVal, false, false);
				this.setValueField(Fld_LstVal, false, false);
				break;
		}
		
	}
	
	/**
	 * Public counterpart of setOperatorField; it places value fields in valuesBounds.
	 */
	public void setValueField(ElfField field, boolean bEnable, boolean bVisible)
	{
		this.setField(field, this.valuesBounds, bEnable, bVisible);
	}

	private void setOperatorField(ElfField field, boolean bEnable, boolean bVisible) {
		this.setField(field, this.operatorsBounds, bEnable, bVisible);	
	}

	/**
	 * Hidden fields also get zero bounds, so only the visible field occupies the shared slot. The
	 * tooltip is passed back unchanged because set takes it with the bounds.
	 */
	private void setField(ElfField field, Rectangle bounds, boolean bEnable, boolean bVisible) {
		field.setEnabled(bEnable);
		field.setVisible(bVisible);
		if(bVisible)
			field.set(bounds.x, bounds.y, bounds.width, bounds.height, field.getToolTipText());
		else
			field.set(0,0,0,0,field.getToolTipText());
	}
	
	/**
	 * Returns without touching the flags when the document is not a KDocument or has no started
	 * operation, leaving both flags false so initFacets hides the administration field.
	 */
	private void initAdminData()
	{
		Object obj = this.getDocument();
		if(obj != null && obj instanceof KDocument)
		{
			if(((KDocument)obj).getStartedOperation() == null)
			{
				return;
			}
			
			TransactionEvent te = this.getDocument().applyMiddleEvent(2075,new DataSet());
			
			DataSet result = te.getResult();
			String[] value = null;
			
			if(result!=null)
			{
				// "ALL", in any case, makes the user a super administrator and leaves adminData
				// null. A comma list makes the user an administrator and stores the codes. An
				// empty string sets nothing.
				String usrAuthorizedAdm = result.de("User authorized selectivity administrations").getString("").trim();
				
				if(usrAuthorizedAdm.equalsIgnoreCase("ALL"))
				{
					this.flgSuperAdmin = true;
					this.flgAdmin = true;
				}
				else
				{
					if(!usrAuthorizedAdm.equals(""))
						value = usrAuthorizedAdm.split(",");
					if(value != null && value.length > 0)
					{
						this.flgAdmin = true;
						adminData = new DataSet();				
						adminData.tryToSetContent(value);
					}
				}
			}
		}else
			return;
	}
	
	/**
	 * Builds the table only once; later calls return the same instance without adding another
	 * scroll pane or popup listener.
	 */
	public KTable getTable()
	{
		if(ConditionsTable==null)
		{
			// Row colours alternate between light gray and white.
			Color evenColor = new Color(245, 245, 245);
			Color oddColor=new Color(255, 255, 255);
			ConditionsTable = new KTable( getDefaultJLabelFont(),20,true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
			ConditionsTable.setRowHeight(15);
			ConditionsTable.setBackground(Color.WHITE);
			ConditionsTable.setFocusable(true);
			ConditionsTable.setEnabled(true);
			// The table sits in a 570x250 scroll pane at 20,580, with the pane and its viewport
			// made non-opaque.
			JScrollPane sp = new JScrollPane(ConditionsTable);
			sp.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED,Color.LIGHT_GRAY,Color.LIGHT_GRAY,Color.LIGHT_GRAY,Color.LIGHT_GRAY));
			sp.setLocation(20,580);
			sp.setSize(570,250);
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);		
			add(sp);
			
			// Must follow the table's creation because it registers a mouse listener on
			// ConditionsTable.
			this.popupMenuCreation();
		}
		
		return ConditionsTable;
	}
	
	public variableTypes getVariableType()
	{
		return this.varType;
	}
	
	/**
	 * Returns null for a null or empty array; otherwise it translates each entry, so {"a","b"}
	 * gives {lng("a"), lng("b")}.
	 */
	private String[] getLabels(String[] values)
	{
		if(values == null || values.length == 0)
			return null;
		
		String[] labels = new String[values.length];
		
		for(int index=0; index < values.length; index++)
			labels[index] = lng(values[index]);
		
		return labels;		
	}
	
	public void popupMenuCreation()
	{
		this.popupMenu = new JPopupMenu(lng("Criteria"));
			
		// -------------- Delete criteria --------------------------
		this.delCriteria = new JMenuItem(lng("Delete"),IconResourcer.getIcon("img/Delete_Operation.gif"));
		this.popupMenu.add(this.delCriteria);
		this.delCriteria.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) 
			{
				Object source = e.getSource();
				if(source.equals(delCriteria))
				{
					int row = ConditionsTable.getSelectedRow();
					// getSelectedRow returns -1 when nothing is selected, and then nothing
					// happens.
					if (row != -1)
					{
						int choix=KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),lng("Would you like to delete this Criteria?"),lng("Warning!"),KOptionPane.OK_CANCEL_OPTION,KOptionPane.QUESTION_MESSAGE);	    
						// Deletion goes ahead only when the dialog returns 0.
						if(choix==0)
						{
							D_SelSplCriteria doc = (D_SelSplCriteria)getDocument();
							
							// Copies the first three cells of the selected row as strings. A null
							// cell leaves a null entry. The array itself, not the document, is the
							// event source for event 1077.
							String[] lineToDelete = new String[3];
							
							TableModel  myT=ConditionsTable.getModel();
							for (int i = 0;i <3;i++)
							{
								Object cellValue = myT.getValueAt(row,i);
								if (cellValue != null)
									lineToDelete[i]=cellValue.toString();
							}
							doc.fire(new KernelEvent(lineToDelete,1077));
						}
					}
				}
			}});//actionPerformed(ActionEvent e)
		// ------------- End delete criteria ----------------


			
		//----------------- popup listener --------------------------------

		this.popupMenuListener = new MouseAdapter(){
			public void mousePressed(MouseEvent e)
			{
				// Opens the menu on a popup trigger or a right-button press, and only while the
				// table is enabled.
				if(e.getSource().equals(ConditionsTable) && ConditionsTable.isEnabled() && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)))
					viewPopup(e);
			}
		};
		ConditionsTable.addMouseListener(this.popupMenuListener);
	}//popupMenuCreation()
	
	public void viewPopup(MouseEvent e){
		// Delete is enabled only when at least one row is selected at the moment the menu opens.
		int[] rows = ConditionsTable.getSelectedRows();
		if (rows == null || rows.length < 1)
			this.delCriteria.setEnabled(false);
		else
			this.delCriteria.setEnabled(true);
		
		// The popup is added to the table on every display before being shown at the click point.
		ConditionsTable.add(this.popupMenu);
		this.popupMenu.show(ConditionsTable, e.getX(), e.getY());
	}
	
	/**
	 * Resolves a message for the given key from the "un.asybrk" resources through IntlObj.
	 */
	private static String lng(String property){return IntlObj.createMessage("un.asybrk",property) ; }
}
