/*
 * Attaches the selectivity-list rules to a D_selectivitylists document, to its data elements and
 * to elements inside the TMP subsets, each keyed to the kernel event that triggers it. The
 * one-argument initRules needs only the document and holds the delete confirmation and the key and
 * code checks. The two-argument form also takes the visual document and adds language setup,
 * per-subset code checks, list add and remove, XML import and export, end-of-operation handling
 * and printing.
 */
package un.broker.selectivitylists.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.X_selectivitylists;
import un.broker.selectivitylists.client.rules.R_ChkAuthorisedAdm;
import un.broker.selectivitylists.client.rules.R_ChkCmp;
import un.broker.selectivitylists.client.rules.R_ChkCode;
import un.broker.selectivitylists.client.rules.R_ChkDec;
import un.broker.selectivitylists.client.rules.R_ChkKeys;
import un.broker.selectivitylists.client.rules.R_ChkLanguage;
import un.broker.selectivitylists.client.rules.R_Cmp_Del;
import un.broker.selectivitylists.client.rules.R_Cmp_New;
import un.broker.selectivitylists.client.rules.R_DeleteConfirmation;
import un.broker.selectivitylists.client.rules.R_EndOfTransaction;
import un.broker.selectivitylists.client.rules.R_ManageVisualEvents;
import un.broker.selectivitylists.client.rules.VR_Done;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_selectivitylists extends ClientDocument implements C_selectivitylists {

	void initRules(D_selectivitylists doc) {
		doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		// R_ChkKeys is registered twice, with separate instances: once when COD is verified and
		// again on DOCUMENT_VERIFY for the whole document.
		doc.de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.de("COD").addRule(new R_ChkCode(doc), KernelEventConstants.DATA_VERIFY);
	}

	void initRules(D_selectivitylists doc, VD_selectivitylists vd) {
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);

		(((doc.ds("TMP")).ds("CTY")).de("COD")).addRule(KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_CTY_TAB",
				0, "CTY_COD", (doc.ds("TMP")).ds("CTY").de("NAM"), "CTY_DSC"), KernelEventConstants.DATA_VERIFY);

		doc.addRule(R_ManageVisualEvents.sharedInstance(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);

		doc.addRule(new R_Cmp_New(vd), 1044);
		// The Remove popup item on each of the shown list panels fires event 1045 on its document,
		// and that is the event R_Cmp_Del is bound to.
		doc.addRule(new R_Cmp_Del(vd), 1045);

		// Import and export share one document-to-XML spec, and each passes its event number both
		// to the rule and as its trigger.
		doc.addRule(new KR_Import(doc, 8025, X_selectivitylists.getDocumentToXMLSpec()), 8025);
		doc.addRule(new KR_Export(doc, 8026, X_selectivitylists.getDocumentToXMLSpec()), 8026);

		Rule r_ChkCmp = new R_ChkCmp();
		(((doc.ds("TMP")).ds("CMP")).de("COD")).addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);

		Rule r_ChkDec = new R_ChkDec();
		(((doc.ds("TMP")).ds("DEC")).de("COD")).addRule(r_ChkDec, KernelEventConstants.DATA_VERIFY);

		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);

		doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);

		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1034));
		doc.de("ADM").addRule(new R_ChkAuthorisedAdm(), KernelEventConstants.DATA_VERIFY);
	}

}
