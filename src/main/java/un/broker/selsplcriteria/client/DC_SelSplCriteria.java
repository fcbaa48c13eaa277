/*
 * Registers the client-side rules of the simplified criteria document on its elements and kernel
 * events. The first initRules overload attaches rules that need only the document: delete
 * confirmation, the operation permission check and the code check. The second overload also takes
 * the visual document and wires the table lookups, the update rules for description, type,
 * operator and colour, criteria generation, and adding or deleting variables. Several elements
 * carry more than one rule for the same event, and one R_GenerateCriteria instance is shared
 * across four triggers.
 */
package un.broker.selsplcriteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.rules.R_AddVar;
import un.broker.selsplcriteria.client.rules.R_ChkAuthorisedAdm;
import un.broker.selsplcriteria.client.rules.R_ChkCode;
import un.broker.selsplcriteria.client.rules.R_ChkLanguage;
import un.broker.selsplcriteria.client.rules.R_ChkOpPermitted;
import un.broker.selsplcriteria.client.rules.R_DelVar;
import un.broker.selsplcriteria.client.rules.R_DeleteConfirmation;
import un.broker.selsplcriteria.client.rules.R_DirectOperationDone;
import un.broker.selsplcriteria.client.rules.R_EndOfTransaction;
import un.broker.selsplcriteria.client.rules.R_GenerateCriteria;
import un.broker.selsplcriteria.client.rules.R_UpdateColor;
import un.broker.selsplcriteria.client.rules.R_UpdateDescription;
import un.broker.selsplcriteria.client.rules.R_UpdateOperator;
import un.broker.selsplcriteria.client.rules.R_UpdateType;
import un.broker.selsplcriteria.client.rules.VR_Done;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_SelSplCriteria extends ClientDocument 
{
   
  void initRules(D_SelSplCriteria doc)
  {
    doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED); 
    doc.addRule(new R_ChkOpPermitted(doc),  KernelEventConstants.FINAL_ACTION_REQUESTED);
    doc.addRule(new R_DirectOperationDone(doc), KernelEventConstants.OPERATION_DONE);
    doc.de("COD").addRule(new R_ChkCode(doc), KernelEventConstants.DATA_VERIFY);
  }

  void initRules(D_SelSplCriteria doc, VD_SelSplCriteria vd)
  {
    doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
    
    // Built from UN_CUO_TAB keyed on CUO_COD, pairing CUO NAM with the CUO_NAM column, and run
    // when CUO COD is verified.
    Rule ruleTargetCuo = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_CUO_TAB", 0, "CUO_COD", doc.ds("CUO").de("NAM"), "CUO_NAM");
    doc.ds("CUO").de("COD").addRule(ruleTargetCuo, KernelEventConstants.DATA_VERIFY );
    
    // Two connector rules on the same DSC element, both keyed on VAR_DSC in UN_VAR_TAB, pair STX
    // with VAR_STX and TYP with VAR_TYP, so verifying a description involves both elements.
    Rule ruleTargetVarSyntax = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_VAR_TAB", 3, "VAR_DSC", doc.ds("TMP").ds("CON").de("STX"), "VAR_STX");
    doc.ds("TMP").ds("CON").de("DSC").addRule(ruleTargetVarSyntax, KernelEventConstants.DATA_VERIFY );
    
    Rule ruleTargetVarType = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_VAR_TAB", 3, "VAR_DSC", doc.ds("TMP").ds("CON").de("TYP"), "VAR_TYP");
    doc.ds("TMP").ds("CON").de("DSC").addRule(ruleTargetVarType, KernelEventConstants.DATA_VERIFY );
      
    doc.ds("TMP").ds("CON").de("DSC").addRule(new R_UpdateDescription(doc, vd), KernelEventConstants.DATA_CHANGING );
    // TYP is also the target paired with VAR_TYP by the connector rule above.
    doc.ds("TMP").ds("CON").de("TYP").addRule(new R_UpdateType(doc, vd), KernelEventConstants.DATA_VERIFY );
    doc.ds("TMP").ds("CON").ds("STR").de("OPE").addRule(new R_UpdateOperator(doc), KernelEventConstants.DATA_VERIFY );
    doc.ds("LAN").de("CLR").addRule(new R_UpdateColor(doc), KernelEventConstants.DATA_VERIFY);
        
    // One instance is registered on NAM, CUO COD, LAN EXC and document event 1078, so each of
    // these triggers runs the same generation rule.
    Rule generateRule = new R_GenerateCriteria(doc, vd);
    doc.de("NAM").addRule(generateRule, KernelEventConstants.DATA_VERIFY);
    doc.ds("CUO").de("COD").addRule(generateRule, KernelEventConstants.DATA_VERIFY);
    doc.ds("LAN").de("EXC").addRule(generateRule, KernelEventConstants.DATA_VERIFY);
    doc.addRule(generateRule,1078);
    
	// Separate R_ChkOpPermitted instances run on page focus and document verification, besides the
	// FINAL_ACTION_REQUESTED one added by the other overload.
	doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
	doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.DOCUMENT_VERIFY);
	doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
    doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);    
    doc.de("ADM").addRule(new R_ChkAuthorisedAdm(), KernelEventConstants.DATA_VERIFY);    
    // Document events 1076 and 1077 trigger adding and deleting a variable; only R_AddVar receives
    // the visual document.
    doc.addRule(new R_AddVar(doc, vd), 1076);
	doc.addRule(new R_DelVar(doc), 1077);

  }
}
