package un.broker.selloccriteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.selloccriteria.D_SelLocCriteria;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_SelLocCriteria extends ClientDocument
{
  /**
   * The page takes only the office code; its name follows from the office table.
   */
  void initRules(D_SelLocCriteria doc)
  {
    Rule ruleTargetCuo = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_CUO_TAB", 0, "CUO_COD", doc.ds("CUO").de("NAM"), "CUO_NAM");
    doc.ds("CUO").de("COD").addRule(ruleTargetCuo, KernelEventConstants.DATA_VERIFY);
  }
}
