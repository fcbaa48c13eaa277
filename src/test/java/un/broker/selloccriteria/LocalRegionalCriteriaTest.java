/*
 * Types a selectivity rule into the criteria pane of a local or a regional criterion and checks
 * the syntax and empty-rule errors. A valid rule is then stored, and the rule text and
 * administration are read back in View. Both tests share one procedure and differ only in the
 * document class and in whether an office is typed.
 */
package un.broker.selloccriteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import testsupport.Gui;
import un.kernel.util.RuleTextPane;
import un.kernel.util.VisualFacetRuleText;

/** Local and regional criteria: a rule typed in the criteria language, checked, stored and shown again. */
class LocalRegionalCriteriaTest {

	/**
	 * Nested If blocks, each closed by EndIf with a trailing semicolon. Dropping the last
	 * semicolon yields the syntax-error variant used below.
	 */
	private static final String RULE = "If (TarCod EQ \"8517\") Then\n  If (GrsMas GT 500) Then\n    RED IS 100;\n  EndIf;\nEndIf;";

	/**
	 * The text is set on the pane and then the facet is committed, so the document field and its
	 * checks see the new rule. Both steps run in one Gui.run call.
	 */
	private static void typeRule(VisualDocument vd, String text) {
		DataField cri = vd.getDocument().de("CRI");
		Gui.run(() -> {
			VisualFacetRuleText facet = (VisualFacetRuleText) vd.getSelectedForm().getSelectedPage().getFacet(cri);
			((RuleTextPane) facet.getComponent()).setText(text);
			facet.commit();
		});
	}

	private static List<String> messages(VisualDocument vd) {
		return vd.getDocument().getMessageContainer().getTexts();
	}

	private static void captureStoreAndReopen(String doc, String code, boolean local) {
		VisualDocument vd = Gui.open(doc, "New", null);
		DataSet d = vd.getDocument();
		if (local) {
			Gui.type(vd, d.ds("CUO").de("COD"), "CBN01");
			assertEquals("Douala Port", d.ds("CUO").de("NAM").getString());
		}
		Gui.type(vd, d.de("COD"), code);
		Gui.type(vd, d.de("ADM"), "HEA");
		// Typing HEA leaves the administration empty because it is not the user's. POL is
		// accepted.
		assertEquals(null, d.de("ADM").getContent(), "an administration not the user's");
		Gui.type(vd, d.de("ADM"), "POL");
		Gui.type(vd, d.ds("DAT").de("BEG"), "01/03/2024");

		typeRule(vd, RULE.replace("EndIf;\nEndIf;", "EndIf;\nEndIf"));
		assertTrue(messages(vd).contains("Criteria syntax error"), messages(vd).toString());
		assertFalse(Gui.edt(vd::verify), "a rule with a syntax error is refused");
		typeRule(vd, "");
		assertTrue(messages(vd).contains("Criteria Empty error"), messages(vd).toString());
		assertFalse(Gui.edt(vd::verify), "an empty rule is refused");
		// Replacing GrsMas with Weight uses an unknown variable, which is also reported as a
		// syntax error.
		typeRule(vd, RULE.replace("GrsMas", "Weight"));
		assertTrue(messages(vd).contains("Criteria syntax error"), "an unknown variable");
		typeRule(vd, RULE);
		assertFalse(vd.getDocument().getMessageContainer().hasErrors(), messages(vd).toString());
		Gui.press(vd, "Store");
		Gui.close(vd);

		DataSet keys = Gui.keys("COD", code);
		// A local criterion is keyed by code and office, and a regional one by code alone.
		if (local) keys.add("CUO.COD").tryToSetContent("CBN01");
		VisualDocument view = Gui.open(doc, "View", keys);
		assertEquals(RULE, Gui.edt(() -> ((RuleTextPane) view.getSelectedForm().getSelectedPage()
				.getFacet(view.getDocument().de("CRI")).getComponent()).getText()));
		assertEquals("POL", view.getDocument().de("ADM").getString());
		Gui.close(view);
	}

	@Test
	void captureALocalCriterion() {
		// The code suffix comes from nanoTime, so repeated runs usually store a new criterion.
		captureStoreAndReopen("un.broker.selloccriteria.D_SelLocCriteria", "LOC" + System.nanoTime() % 100000, true);
	}

	@Test
	void captureARegionalCriterion() {
		captureStoreAndReopen("un.broker.selregcriteria.D_SelRegCriteria", "REG" + System.nanoTime() % 100000, false);
	}
}
