/*
 * Page that shows the criteria rule code of D_SelSplCriteria. A RuleTextPane inside a scroll pane
 * is bound to the CRI element through a VisualFacetRuleText. initRules then disables it, so the
 * text can be read but not edited.
 */
package un.broker.selsplcriteria.client;

import javax.swing.JScrollPane;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

public class VP_Criteria extends AWVisualTemplate
{
	private static final long serialVersionUID = 1L;
	private transient RuleTextPane Fld_CriRul     = new RuleTextPane(new CriteriaParserEnvironment());		// criteria rules

	public VP_Criteria()
  {
    super("asybrk", 610, 770);

    this.initVisualControlsI18n();
  }

  public void initVisualControls()
  {
    addTitleStripeAndFlag(0,  0, 610,  24, lng("Criteria Rule Code"));
    this.addTitledBorder(10, 60, 590, 720,        "");

    this.add(20, 80,110, 20, lng("Rule code"));
    // The pane is added through its own scroll pane with explicit bounds; the scroll pane is
    // unfocusable so focus lands in the text pane.
    JScrollPane sp = new JScrollPane(this.Fld_CriRul);
    sp.setBounds(20, 180, 570,580);
    sp.setFocusable(false);
    this.Fld_CriRul.setToolTipText(lng("Criteria"));
    this.add(sp); 
  }

  public void initFacets()
  {
    D_SelSplCriteria doc = (D_SelSplCriteria)this.getDocument();
    this.addVisualFacet(new VisualFacetRuleText(doc.de("CRI"), this.Fld_CriRul));
  }

  public void initRules()
  {
	// the rule code is shown read-only
	Fld_CriRul.setEnabled(false);
  }

  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
