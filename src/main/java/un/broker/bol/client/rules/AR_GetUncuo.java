package un.broker.bol.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;

/**
 * AR_GetUncuo looks up the office code ("CUO") on the server and copies the
 * office name into the office description. If the code is unknown, a warning
 * is shown.
 */
public class AR_GetUncuo extends AsynchronousRule implements C_Bol {
	
    //-------------------------------------------------------------------------------------------------------------
    public AR_GetUncuo(D_Bol bol_) {
        // The rule reacts to the verify and close events of this bill of lading.
        bol = bol_;
        // accept thread events
        supportMultiThread(true);
        addWaitEvent(bol, KernelEventConstants.DOCUMENT_VERIFY);
        addWaitEvent(bol, KernelEventConstants.DOCUMENT_CLOSED);
    }

	//-------------------------------------------------------------------------------------------------------------
	protected void perform(KernelEvent event) {
		DataField d = event.getDataField();
		if (!d.isEnabled() || bol.de("CUO").getString("").trim().equals("")) // nothing to look up without an office code
			return;

		DataSet source=new DataSet();
		source.add("CUO");
		// The request carries one field, CUO, the office code.
		source.de("CUO").copyFrom(bol.de("CUO"));
		System.out.println("**********************************");
		System.out.println("AR_GetUncuo (1) - Source.de(CUO): " + source.de("CUO").getString());
		System.out.println("**********************************");
		TransactionEvent te = bol.applyMiddleEvent(1124,source);
		// A server exception or an empty answer sets an error, not a warning, on the CUO field.
		if ((te.getException() != null) || (te.getResult() == null) || (te.getResult().getContent() == null)) {
			setError(bol.de("CUO"),lng("Server exception problem"),event);
		} else {
			DataSet dest = te.getResult();
			DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
			// For item type 3, CNA is cleared and a warning is raised instead of copying a name.
			if(item.getType()==3){
				bol.de("CNA").setString("");
				setWarning(bol.de("CUO"),lng("Office code not found"),event);
			} else {
				DataSet result = item.getDataSet();
				// The office name goes into CNA; a missing CNA in the result gives an empty string.
				bol.de("CNA").setString(result.de("CNA").getString(""));
				System.out.println("*******************************");
				System.out.println("AR_GetUncuo (2) - bol.de(CNA): " + bol.de("CNA").getString());
				System.out.println("*******************************");
			}
		}
	}

	//-------------------------------------------------------------------------------------------------------------
	private D_Bol bol = null;

	private static String lng(String value) {
		return IntlObj.createMessage("un.asybrk", value);
	}
}
