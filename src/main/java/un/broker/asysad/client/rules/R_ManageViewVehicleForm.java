/*
 * Shows the vehicle form when any item's tariff code starts with a configured vehicle prefix and
 * with no exception prefix. On document verification it also checks the vehicle lines against
 * those items, using a map from item rank to the rounded first supplementary quantity. A chassis
 * number with spaces, or a link to an item that is not in the map, gets its own error dialog and
 * consumes the event. When no item matches, verification deletes all vehicle lines instead.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Vehicle;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Shows the "Vehicle(s) information" form when the SAD has vehicle items and hides it when there are none
 */
public class R_ManageViewVehicleForm extends Rule {

	private D_asysad doc;
	private VD_asysad vd;
	/**
	 * Prefixes are read once, at construction, and matched with startsWith, so prefix "12" matches
	 * the code "123456".
	 */
	private HashSet<String> tariffCodes; 
	/*
	 * Tariff codes that start like a vehicle tariff but are not handled as vehicles
	 */
	private static HashSet<String> tariffCodesExceptions; 
	private static Pattern WHITESPACE = Pattern.compile("\\s");

	public R_ManageViewVehicleForm(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
		this.tariffCodes = new HashSet<String>();
		// This field is static and each new instance replaces it, so isTariffException uses the
		// exceptions loaded by the most recently built rule.
		tariffCodesExceptions = new HashSet<String>();
		String tariffCodes = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage.tariff");
		if(tariffCodes!=null){
			// Entries are comma-separated and trimmed. A blank entry between two commas becomes
			// the empty string, and every tariff code starts with the empty string.
			String[] tariffList = tariffCodes.split(",");
			for(String code : tariffList){
				if(code!=null)
					this.tariffCodes.add(code.trim());
			}
		}
		tariffCodes = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage.tariffException");
		if(tariffCodes!=null){
			String[] tariffList = tariffCodes.split(",");
			for(String code : tariffList){
				if(code!=null)
					tariffCodesExceptions.add(code.trim());
			}
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void apply(KernelEvent e) {
		// The whole rule is off unless the property is exactly "Y". In that case neither the form
		// nor the vehicle lines are touched.
		if(!"Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage")))
			return;
		boolean isVisible = false;
		KNumberedSubDataSet items = (KNumberedSubDataSet)doc.ds("ITM");
		// Maps an item's rank to the number of vehicles it may carry, and is filled only on verify
		// events.
		HashMap<Integer, Integer> supVsVeh = new HashMap<Integer, Integer>();

		/*
		 * Reviewing each item code for visibility criterion
		 */
		int totalItems = items.countDocuments();
		for(int i = 1; i <= totalItems; i++){
			KNumberedSubDocument item = items.getDocument(i);
			// The trimmed parts are joined with no separator, and a missing part adds nothing, so
			// NB1 "12" and NB2 " 34" give "1234".
			String tarifCode = item.ds("TAR").ds("HSC").de("NB1").getString("").trim()+
					item.ds("TAR").ds("HSC").de("NB2").getString("").trim()+
					item.ds("TAR").ds("HSC").de("NB3").getString("").trim();
			if(isVisibleCode(tarifCode)){
				isVisible = true;
				//save qty of sups for vehicles to be checked later
				if(e.getID()==KernelEventConstants.DOCUMENT_VERIFY.getID()){
					int itemNumber = item.ds("keys").de("RNK").getInt(0);
					KNumberedSubDataSet sups = (KNumberedSubDataSet)item.ds("TAR").ds("SUP");
					// Only the first supplementary unit line is read, and an item with none gets
					// quantity zero.
					KNumberedSubDocument sup = sups.countDocuments()>0?(KNumberedSubDocument)sups.getDocument(1):null;
					BigDecimal qty = sup == null ? BigDecimal.ZERO : GlobalConfigUtilities.getBigDecimal(sup.de("QTY"), "SUP", BigDecimal.ZERO);
					// Quantities are rounded up, so 2.1 allows 3 vehicles. A zero or negative
					// quantity leaves the item out of the map, so any vehicle linked to it is
					// reported as not a vehicle tariff.
					if(qty.compareTo(BigDecimal.ZERO)>0)
						supVsVeh.put(itemNumber, qty.setScale(0, BigDecimal.ROUND_UP).intValue());
				}	
			}
		}
		//Hide or show form and validate the 'vehicle' data set at Verify event
		if(isVisible){
			// The form is looked up by its localized title. A lookup that throws counts as "not
			// added", so a new form is created.
			if(!isFormAdded(vd, "Vehicle(s) information"))
			{
				VF_Vehicle vF_Vehicle = new VF_Vehicle();
				vd.addForm(vF_Vehicle);
				vF_Vehicle.setVisible(true);
			}else{
				VF_Vehicle vF_Vehicle = (VF_Vehicle)vd.getForm(lng("Vehicle(s) information"));
				vF_Vehicle.setVisible(true);
			}
		}
		KNumberedSubDataSet vehicles = (KNumberedSubDataSet)doc.ds("VEH");
		int totalVehicles = vehicles.countDocuments();
		/*
		 * Verify chassis numbers have no blanks and that each vehicle is linked to a vehicle tariff item
		 */
		if(isVisible && 
				e.getID()==KernelEventConstants.DOCUMENT_VERIFY.getID())
		{
			for(int i = 1; i <= totalVehicles; i++){
				KNumberedSubDocument vehicle = vehicles.getDocument(i);
				String vinNumber = vehicle.ds("normal").de("CHA").getString("").trim();
				int itemNumber = vehicle.ds("normal").de("ITM").getInt(0);
				//check for blank spaces
				if(WHITESPACE.matcher(vinNumber).find())
				{
					// {0} is the chassis number and {1} is the vehicle line's own rank, not the
					// rank of the linked item.
					String message = lng("Spaces are not allowed on chassis number [{0}] - Please, correct vehicle entry on line {1}");
					message = MessageFormat.format(message, 
							vinNumber,
							vehicle.ds("keys").de("RNK").getInt(0));
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							message,
							lng("Error"),
							KOptionPane.ERROR_MESSAGE);
					// Consuming the event makes verification fail, but the loop goes on so that
					// every faulty line is reported.
					e.consume();
				}
				//check the linked item is a vehicle tariff and count down its remaining quantity
				if(!supVsVeh.containsKey(itemNumber)){
					// An ITM of 0, which is the default when the field is empty, or the rank of a
					// non-matching item, is never a key in the map.
					String message = lng("Item {0} is not a vehicle tariff and is linked with vehicle chassis {1}, please, update your vehicle information");
					message = MessageFormat.format(message, 
							itemNumber,
							vinNumber);
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							message,
							lng("Error"),
							KOptionPane.ERROR_MESSAGE);
					e.consume();
				}else{
					// Each linked vehicle takes one unit from its item's count, and the count may
					// go below zero.
					supVsVeh.put(itemNumber, supVsVeh.get(itemNumber)-1);
				}
			}
			//remove vehicle lines when no item is a vehicle tariff
		}else if(!isVisible 
				&& e.getID()==KernelEventConstants.DOCUMENT_VERIFY.getID()){
			// Walking from the last index down keeps each remaining index valid if a deletion
			// renumbers the lines after it.
			for(int i = totalVehicles ; i > 0;  i--){
				vehicles.deleteDocument(i);
			}
		}

		// Sets the first VF_Vehicle form's visibility to match isVisible, which also hides it when
		// nothing matches. If no such form was ever added, nothing changes.
		int formCount = vd.getVisualFormCount();
		for (int i = 0; i < formCount; i++)
		{
			VisualForm form = vd.getVisualFormAt(i);
			if(!VF_Vehicle.class.isInstance(form))
				continue;

			if(isVisible != vd.isFormVisible(form.getName()))
				vd.setFormVisible(form, isVisible);
			break;
		}
	}

	/**
	 * True when the code starts with any vehicle prefix and is not an exception. With no prefixes
	 * configured it is always false.
	 */
	private boolean isVisibleCode(String tarifCode){
		Iterator<String> it  = tariffCodes.iterator();
		while(it.hasNext()){
			String visibleCode = it.next();
			if(tarifCode.startsWith(visibleCode)){
				if(!isTariffException(tarifCode)) // skip configured tariff exceptions
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Prefix test against the shared exception set: exception "1234" excludes "123456" even when
	 * "12" is a vehicle prefix.
	 */
	public static boolean isTariffException(String tarifCode){
		Iterator<String> it  = tariffCodesExceptions.iterator();
		while(it.hasNext()){
			String tariffEx = it.next();
			if(tarifCode.startsWith(tariffEx)){
				return true;
			}
		}
		return false;
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Any exception from getForm is swallowed and reported as false.
	 */
	private boolean isFormAdded(VD_asysad vd, String formTitle)
	{
		boolean isFormAdded = false;
		try
		{
			isFormAdded = vd.getForm(lng(formTitle))!=null;
		}
		catch(Exception e)
		{
		}
		return isFormAdded;
	}
}
