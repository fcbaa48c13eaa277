/*
 * Builds the vehicle page of a declaration form: a data-entry grid of text, lookup, radio and
 * checkbox controls bound to the document's TEM.VEH record, plus a summary table bound to the VEH
 * list. Construction lays out the controls; initFacets binds each control to a data element, and
 * initRules attaches table click handlers that fire kernel events. The Add, Update and Cancel
 * buttons fire their own event codes, and the setVisibleAfter methods switch which of them show as
 * the user moves between adding a new row and editing a loaded one. Methods that read the document
 * use the doc field when it is set and fall back to getDocument() otherwise.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJRadioButton;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.client.swing.TableMouseAdapter;
import un.kernel.core.HistorizedModelDelegator;

public class VP_Vehicle extends AWVisualTemplate {
	private static final long serialVersionUID = 1L;

	/**
	 * Vertical gap between a titled border's top and its first row of controls; it is also added
	 * into each border's height.
	 */
	private static int PADDING = 25;
	private static int BOTTOM_PADDING = 10;

	/**
	 * Each text control comes from the shared pool the template supplies; initFacets binds it to
	 * one TEM.VEH data element.
	 */
	private transient ElfField itemNumber = elfFieldPool.getElfField();
	private transient ElfField chassisNumber = elfFieldPool.getElfField();
	private transient ElfField engineNumber = elfFieldPool.getElfField();
	private transient ElfField engineDisplacement = elfFieldPool.getElfField();
	private transient ElfField curbWeight = elfFieldPool.getElfField();
	private transient ElfField odometerReading = elfFieldPool.getElfField();
	private transient ElfField manufactureYear = elfFieldPool.getElfField();
	private transient ElfField vehicleColor = elfFieldPool.getElfField();
	/**
	 * Shown as a pair; initFacets binds usedVehicle to CON and newVehicle to TMP.
	 */
	private transient JRadioButton newVehicle = new JRadioButton();
	private transient JRadioButton usedVehicle = new JRadioButton();
	/**
	 * Groups the two radio buttons so that at most one is selected; clearSelection on it leaves
	 * neither chosen.
	 */
	private transient ButtonGroup usedIndicator = new ButtonGroup();
	private transient ElfField seatingCapacity = elfFieldPool.getElfField();
	private transient ElfField doorsNumber = elfFieldPool.getElfField();
	private transient ElfField tyreSize = elfFieldPool.getElfField();
	private transient ElfField brandCode = elfFieldPool.getElfField();
	private transient ElfField brandName = elfFieldPool.getElfField();
	private transient ElfField modelName = elfFieldPool.getElfField();
	private transient ElfField seatingPositionCode = elfFieldPool.getElfField();
	private transient ElfField seatingPositionName = elfFieldPool.getElfField();
	private transient ElfField fuelCode = elfFieldPool.getElfField();
	private transient ElfField fuelName = elfFieldPool.getElfField();
	private transient ElfField importLicenseNumber = elfFieldPool.getElfField();
	private transient ElfField concessionaryIndicator = elfFieldPool
			.getElfField();

	/**
	 * Image buttons; initFacets wires them to fire event codes 12029 (add), 12030 (update) and
	 * 12033 (cancel).
	 */
	private transient ElfField addButton = elfFieldPool.getElfField();
	private transient ElfField updButton = elfFieldPool.getElfField();
	private transient ElfField cancelButton = elfFieldPool.getElfField();

	/**
	 * Created lazily by getVehicleTable so that layout, facets and rules all share the same
	 * instance.
	 */
	private transient KTable vehicleTable = null;

	/**
	 * When non-null, used in place of getDocument() by enableVehiclesPanel and initFacets.
	 */
	D_asysad doc = null;

	/**
	 * VP_Vehicle constructor
	 */
	public VP_Vehicle() {
		// Sets the form id and a page size of 925 by 800, matching the width of the title stripe
		// and borders below.
		super("asybrk.SAD", 925, 800);

		initVisualControlsI18n();


	}

	/**
	 * Enables or disables the vehicle buttons, table and data fields.
	 */
	public void enableVehiclesPanel(boolean action) {
		// Prefers the doc field when it has been set, as initFacets does, so both act on the same
		// document.
		D_asysad sad = (D_asysad) this.getDocument();
		if(doc != null)
			sad = doc;

		addButton.setEnabled(action);
		updButton.setEnabled(action);
		cancelButton.setEnabled(action);


		// Toggles the whole VEH list as well as the edit record, so the list and the table follow
		// the same state.
		sad.ds("VEH").setEnabled(action);
		if ( vehicleTable != null ) {
			vehicleTable.setEnabled(action);
		}

		// The edit record: every field below belongs to TEM.VEH, not to the VEH list rows.
		DataSet veh = sad.ds("TEM").ds("VEH");

		DataField[] fields = {
				veh.de("ITM"), 															
				veh.de("CHA"),
				veh.ds("ENG").de("NBR"),
				veh.ds("ENG").de("CAP"),
				veh.de("WGT"),
				veh.de("ODO"),
				veh.ds("FUL").de("COD"),
				veh.ds("FUL").de("NAM"),
				veh.de("TYR"),
				veh.ds("BRD").de("COD"),
				veh.ds("BRD").de("NAM"),
				veh.ds("MOD").de("COD"),
				veh.de("YER"),
				veh.de("COL"),
				veh.de("DOR"),
				veh.de("SEA"),
				veh.ds("DRV").de("COD"),
				veh.ds("DRV").de("NAM"),
				veh.de("CON"),
				veh.de("TMP"),
				veh.de("FLG"),
				veh.de("LIC"),

		};

		// MOD.NAM is not in the array, so its enabled state is left unchanged here; enableFields
		// does set it.
		for (DataField df:fields) {
			df.setEnabled(action);
		}
	}


	public void initVisualControls() {

		// Each visible string passes through lng, so labels come from the un.asybrk message
		// bundle.
		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Vehicle(s) Information Page"));

		// Top of the data-entry border; every row below is offset from it, so moving this value
		// shifts the whole grid.
		int vehicleTitledLocation = 55;

		// Vehicle Data Entry
		addTitledBorder(10, vehicleTitledLocation, 895, PADDING + 380 + BOTTOM_PADDING, lng("Vehicle Data Entry"));

		// Left column at x=20; each caption sits 20 pixels above its control, so a field takes 40
		// pixels of height.
		add(20,  vehicleTitledLocation + PADDING,  150, 20, lng("Item"));
		add(20,  vehicleTitledLocation + PADDING + 20,  40, 20, itemNumber, lng("Item Number"));
		add(20,  vehicleTitledLocation + PADDING + 40,  150, 20, lng("Chassis Number"));
		add(20,  vehicleTitledLocation + PADDING + 60,  150, 20, chassisNumber, lng("Chassis Number"));
		add(20,  vehicleTitledLocation + PADDING + 80,  150, 20, lng("Engine Number"));
		add(20,  vehicleTitledLocation + PADDING + 100,  150, 20, engineNumber, lng("Engine number"));
		add(20,  vehicleTitledLocation + PADDING + 120,  150, 20, lng("Engine Displacement (cc)"));
		add(20,  vehicleTitledLocation + PADDING + 140,  150, 20, engineDisplacement, lng("Engine Displacement/Capacity (cc)"));
		add(20,  vehicleTitledLocation + PADDING + 160,  150, 20, lng("Unladen Weight"));
		add(20,  vehicleTitledLocation + PADDING + 180,  150, 20, curbWeight, lng("Unladen Weight"));
		add(20,  vehicleTitledLocation + PADDING + 200,  150, 20, lng("Odometer Reading"));
		add(20,  vehicleTitledLocation + PADDING + 220,  150, 20, odometerReading, lng("Odometer Reading"));
		add(20,  vehicleTitledLocation + PADDING + 240,  150, 20, lng("Fuel Type"));
		add(20,  vehicleTitledLocation + PADDING + 260,  80, 20, fuelCode, lng("Fuel Type Code"));
		add(120, vehicleTitledLocation + PADDING + 260,  200, 20, fuelName, lng("Fuel Type Name"));
		add(20,  vehicleTitledLocation + PADDING + 280,  150, 20, lng("Tyre Size"));
		add(20,  vehicleTitledLocation + PADDING + 300,  150, 20, tyreSize, lng("Tyre Size"));

		// Right column at x=440; code controls are 80 wide at 440 with their name control at 540
		// on the same row.
		add(440,  vehicleTitledLocation + PADDING,  150, 20, lng("Make/Brand"));
		add(440,  vehicleTitledLocation + PADDING + 20,  80, 20, brandCode, lng("Make/Brand Code"));
		add(540,  vehicleTitledLocation + PADDING + 20,  270, 20, brandName, lng("Make/Brand Name"));
		add(440,  vehicleTitledLocation + PADDING + 40,  150, 20, lng("Model"));
		add(440,  vehicleTitledLocation + PADDING + 60,  370, 20, modelName, lng("Vehicle Model Name"));
		add(440,  vehicleTitledLocation + PADDING + 80,  150, 20, lng("Manufacture Year"));
		add(440,  vehicleTitledLocation + PADDING + 100, 150, 20, manufactureYear, lng("Manufacture Year"));
		add(440,  vehicleTitledLocation + PADDING + 120, 150, 20, lng("Color"));
		add(440,  vehicleTitledLocation + PADDING + 140, 150, 20, vehicleColor, lng("Vehicle Color"));
		add(440,  vehicleTitledLocation + PADDING + 160, 150, 20, lng("Doors Number"));
		add(440,  vehicleTitledLocation + PADDING + 180, 150, 20, doorsNumber, lng("Doors Number"));
		add(440,  vehicleTitledLocation + PADDING + 200, 150, 20, lng("Seating Capacity"));
		add(440,  vehicleTitledLocation + PADDING + 220, 150, 20, seatingCapacity, lng("Seating Capacity"));
		add(440,  vehicleTitledLocation + PADDING + 240, 150, 20, lng("Seating Position"));
		add(440,  vehicleTitledLocation + PADDING + 260, 80, 20, seatingPositionCode, lng("Seating Position Code"));
		add(540,  vehicleTitledLocation + PADDING + 260, 270, 20, seatingPositionName, lng("Seating Position Name"));
		// The radio row uses a 25-pixel step instead of 20, giving a little extra space above the
		// check box.
		add(440,  vehicleTitledLocation + PADDING + 285, 150, 20, newVehicle, lng("New Vehicle"));
		add(600,  vehicleTitledLocation + PADDING + 285, 150, 20, usedVehicle, lng("Used Vehicle"));
		add(440,  vehicleTitledLocation + PADDING + 305, 200, 20, concessionaryIndicator, lng("Concessionary Vehicle"));

		// Adding both buttons to one group makes them mutually exclusive.
		usedIndicator.add(newVehicle);
		usedIndicator.add(usedVehicle);

		add(20,  vehicleTitledLocation + PADDING + 340, 400, 20, lng("Import License Number"));
		add(20,  vehicleTitledLocation + PADDING + 360, 400, 20, importLicenseNumber, lng("Import License Number"));

		add(500, vehicleTitledLocation + PADDING + 355, 25, 25, addButton, lng("Add Vehicle"));
		add(530, vehicleTitledLocation + PADDING + 355, 25, 25, updButton, lng("Update Vehicle"));
		add(560, vehicleTitledLocation + PADDING + 355, 25, 25, cancelButton, lng("Cancel Update"));

		// 55 + 25 + 380 + 10 + 20 = 490: just below the data-entry border (which ends at 470),
		// plus a 20-pixel gap.
		int tableLocation = vehicleTitledLocation + PADDING + 380 + BOTTOM_PADDING + 20; 

		// Vehicle List Summary
		addTitledBorder(10, tableLocation, 895, PADDING + 150 + BOTTOM_PADDING, lng("Vehicle List Summary"));

		// The scroll pane and its viewport are made non-opaque so the panel background shows
		// through around the table.
		JScrollPane jp = new JScrollPane(getVehicleTable());
		jp.getViewport().setOpaque(false);
		jp.setOpaque(false);
		// Placed at 490 + 25 = 515 with height 150, inside the 185-pixel border drawn above.
		add(20,  tableLocation + PADDING,  865, 150, jp);
	}

	/**
	 * Binds each control to its data element and builds the summary table facet; getVehicleTable
	 * is called here, so the table exists before facets are attached.
	 */
	public void initFacets() {

		D_asysad sad = (D_asysad) this.getDocument();
		if(doc != null)
			sad = doc;

		DataSet veh = sad.ds("TEM").ds("VEH");

		// The last argument is the display format passed to the template for the bound element.
		addFacetNumericPositive(itemNumber, veh.de("ITM"), "~###");

		addFacetText(chassisNumber, veh.de("CHA"), "UN25");

		addFacetText(engineNumber, veh.ds("ENG").de("NBR"), "UN25");

		addFacetNumericPositive(engineDisplacement, veh.ds("ENG").de("CAP"), "~#########0");

		addFacetNumericPositive(curbWeight, veh.de("WGT"), "WGT");

		addFacetNumericPositive(odometerReading, veh.de("ODO"), "~#########0");

		// Lookup control: the code field is backed by the UN_VEH_FUL model and its pick list shows
		// code and name columns at the widths given in the spec string.
		addFacetHistorize(fuelCode, veh.ds("FUL").de("COD"),
				DHMMapManager.getModel(sad, "UN_VEH_FUL", 0), 
				"FUL_COD * 75; FUL_NAM 300");

		addFacetText(fuelName, veh.ds("FUL").de("NAM"), "UX50");

		addFacetText(tyreSize, veh.de("TYR"), "UX50");

		addFacetHistorize(brandCode, veh.ds("BRD").de("COD"),
				DHMMapManager.getModel(sad, "UN_VEH_BRA", 0), 
				"BRA_COD * 75; BRA_NAM 300");

		addFacetText(brandName, veh.ds("BRD").de("NAM"), "UX50");

		// The model lookup is chosen by whether this model is available: if found, the pick list
		// is restricted by the current brand code.
		HistorizedModelDelegator model = DHMMapManager.getModel(sad, "UN_VEH_MOD", 0);
		if (model != null) {
			addFacetHistorizeRestricted(modelName, veh.ds("MOD").de("COD"),
					model, 
					"BRA_COD * 75; MOD_COD * 75; MOD_NAM 300", veh.ds("BRD").de("COD")
			);

		} else {
			// Fallback when the first lookup returned null: a plain lookup over model code and
			// name, with no brand restriction.
			addFacetHistorize(modelName, veh.ds("MOD").de("COD"),
					DHMMapManager.getModel(sad, "UN_VEH_MOD", 0), 
					"MOD_COD * 75; MOD_NAM 300"
			);
		}


		addFacetNumericPositive(manufactureYear, veh.de("YER"), "~####");

		addFacetText(vehicleColor, veh.de("COL"), "UX50");

		addFacetNumericPositive(doorsNumber, veh.de("DOR"), "~#########0");

		addFacetNumericPositive(seatingCapacity, veh.de("SEA"), "~#########0");

		addFacetHistorize(seatingPositionCode, veh.ds("DRV").de("COD"),
				DHMMapManager.getModel(sad, "UN_VEH_DSP", 0), 
				"DSP_COD * 75; DSP_NAM 300");

		addFacetText(seatingPositionName, veh.ds("DRV").de("NAM"), "UX50");

		// Used and New are bound to two separate elements, CON and TMP, rather than to one value.
		addVisualFacet(new VisualFacetJRadioButton(veh.de("CON"), usedVehicle));
		addVisualFacet(new VisualFacetJRadioButton(veh.de("TMP"), newVehicle));

		addFacetCheckBox(concessionaryIndicator, veh.de("FLG"));

		addFacetText(importLicenseNumber, veh.de("LIC"), "N50");

		addFacetButton(addButton, "New", 12029);
		addFacetButton(updButton, "Open", 12030);
		addFacetButton(cancelButton, "Cancel", 12033);

		// Table column headers; entries in columnNames, dataNames and facets line up by index, and
		// all three hold six items.
		String[] columnNames = {
				lng("Item"),
				lng("Chassis Number"),
				lng("Engine Number"),
				lng("Make"),
				lng("Model"),
				lng("Used?"),
		};

		// Element paths are relative to each VEH row; a dot walks into a nested data set, for
		// example ENG.NBR.
		String[] dataNames = {
				"ITM",
				"CHA",
				"ENG.NBR",
				"BRD.NAM",
				"MOD.NAM",
				"CON",
		};

		// One editor facet per column, each over the VEH list.
		VisualFacet<?>[] facets = {
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
				new VisualFacetJTextField(sad.ds("VEH"), new JTextField()),
		};

		// The two false flags and the null map are passed straight to the table facet; the table
		// reads its rows from the VEH list.
		VisualFacetJTableSDSImpl<KTable> vehFacet = new VisualFacetJTableSDSImpl(
				(Data) new DataField("VEH", sad.ds("VEH")), 
				(JTable) getVehicleTable(), columnNames, dataNames, (VisualFacet[]) facets,
				false, false, (Map) null
		);

		this.addVisualFacet(vehFacet);

		// Six widths for the six columns: 40 + 250 + 220 + 150 + 150 + 40 = 850, inside the
		// 865-pixel scroll pane.
		getVehicleTable().customizeTable(new int[] { 40, 250, 220, 150, 150, 40}, null);

	}

	/**
	 * Returns the single table, creating it on first call with 20-pixel rows and alternating light
	 * grey and white row colors.
	 */
	public KTable getVehicleTable() {
		Color evenColor = new Color(245,245,245);
		Color oddColor = new Color(255,255,255);
		if(vehicleTable==null){
			vehicleTable =
					new KTable(
							getDefaultJLabelFont(),
							20,
							true,
							evenColor,
							oddColor,
							getDefaultJLabelBackground(),
							getDefaultJLabelForeground());
		}
		return vehicleTable;
	}

	/**
	 * After a row click all three buttons are hidden, and the radio pair is set from the TEM.VEH
	 * CON flag.
	 */
	public void setVisibleAfterTblRowClick() {
		//  Add button
		addButton.setVisible(false);
		// Cancel button and Update button
		updButton.setVisible(false);
		cancelButton.setVisible(false);
		
		// When getBoolean(false) on CON returns true, Used is selected; otherwise New is.
		if(this.getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			usedVehicle.setSelected(true);
		} else {
			newVehicle.setSelected(true);
		}
		
		
	}

	/**
	 * Editing a loaded row: Add is hidden and Update and Cancel shown; focus moves to the chassis
	 * field to begin editing.
	 */
	public void setVisibleAfterLoadButtons() {
		//  Add button
		addButton.setVisible(false);
		// Cancel button and Update button
		updButton.setVisible(true);
		cancelButton.setVisible(true);
		
		if(this.getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			usedVehicle.setSelected(true);
		} else {
			newVehicle.setSelected(true);
		}
		
		super.elfFocusRequest(chassisNumber);
	}

	/**
	 * Returns to add mode: Update and Cancel hidden, Add shown, and the radio pair cleared so
	 * neither option is preselected.
	 */
	public void setVisibleAfterUpdateButtons() {
		//  Cancel button and Update button
		updButton.setVisible(false);
		cancelButton.setVisible(false);
		//  Add button
		addButton.setVisible(true);
		usedIndicator.clearSelection();
		
		super.elfFocusRequest(chassisNumber);
	}

	/**
	 * Enables every TEM.VEH element on the given document, including MOD.NAM, but leaves the
	 * buttons and the table as they are.
	 */
	public void enableFields(Document doc) {
		doc.ds("TEM").ds("VEH").de("ITM").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("CHA").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("ENG").de("NBR").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("ENG").de("CAP").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("WGT").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("ODO").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("FUL").de("COD").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("FUL").de("NAM").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("TYR").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("BRD").de("COD").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("BRD").de("NAM").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("MOD").de("COD").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("YER").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("COL").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("DOR").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("SEA").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("DRV").de("COD").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("DRV").de("NAM").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("CON").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("LIC").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("FLG").setEnabled(true);
		doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("CON").setEnabled(true);
		doc.ds("TEM").ds("VEH").de("TMP").setEnabled(true);
	}	

	/**
	 * Attaches table click handlers according to the document's started operation and sets the
	 * starting button and radio state.
	 */
	public void initRules() {
		// Click rules on vehicle
		AbstractOperation startedOperation = super.getDocument().getStartedOperation();

		// In any started operation other than View, rows are editable: the adapter gets codes
		// 12031 and 12032.
		if (startedOperation != null && !"View".equals(startedOperation.getName())) {
			getVehicleTable().addMouseListener(
					new TableMouseAdapter(getVehicleTable(), getDocument(),
							12031, 12032));		
			// A second listener fires event 12032 with the clicked row index; getSelectedRow
			// returns -1 when no row is selected, and then nothing is fired.
			getVehicleTable().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int selectedRow = getVehicleTable().getSelectedRow();
					if(selectedRow!=-1){
						VP_Vehicle.this.getDocument().fire(
								new KernelEvent(Integer.valueOf(selectedRow), 12032));
					}
				}
			});
		}
	
		// Add mode is the starting state; Update and Cancel show only after a row is loaded.
		cancelButton.setVisible(false);
		updButton.setVisible(false);
		usedIndicator.clearSelection();
		
		// The selection was just cleared, but this then always selects one of the two buttons from
		// the CON flag.
		if(this.getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			usedVehicle.setSelected(true);
		} else {
			newVehicle.setSelected(true);
		}

		// Code for view
		if (startedOperation != null && "View".equals(startedOperation.getName())) {
			addButton.setVisible(false);
			getVehicleTable().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					
					// Re-enables the table on each click so that row selection keeps working in
					// View mode.
					getVehicleTable().setEnabled(true);
					int selectedRow = getVehicleTable().getSelectedRow();
					if(selectedRow!=-1){
						VP_Vehicle.this.getDocument().fire(
							new KernelEvent(Integer.valueOf(selectedRow), 12032));
					}
					// Consumes the click once the row event has fired.
					e.consume();
				}
			});
		}
	}

	/**
	 * Looks up a display string by key in the un.asybrk message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);		
	}

}
