/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import so.kernel.core.DataField;
import so.kernel.core.client.facets.AbstractVisualFacet;

/**
 * Binds a rule pane to a field holding the rule's bytes: the field shows as text; when the pane loses
 * the focus its parsed bytes are set as a user does (empty when the text does not parse, while the
 * pane keeps what was typed).
 */
public class VisualFacetRuleText extends AbstractVisualFacet {

    private final RuleTextPane pane;
    private boolean committing;

    public VisualFacetRuleText(DataField data, RuleTextPane pane) {
        super(data, pane);
        this.pane = pane;
        if (data.getHumanName() == null) data.setHumanName(pane.getToolTipText());
        pane.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
    }

    public void commit() {
        if (pane.getText().equals(RuleTextPane.toText(data.getContent()))) return;
        committing = true;
        try {
            ((DataField) data).userSetContent(pane.parseText());
        } finally {
            committing = false;
        }
    }

    @Override
    protected void show() {
        if (!committing) pane.setText(RuleTextPane.toText(data.getContent()));
    }
}
