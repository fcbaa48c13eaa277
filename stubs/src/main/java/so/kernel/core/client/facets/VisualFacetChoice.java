/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.DefaultListModel;
import javax.swing.JTextField;

import so.kernel.core.DataField;

/**
 * A text field offering a fixed list of labels (Down key or double click). A field typed Integer
 * keeps the index of the chosen label, any other field the label itself.
 */
public class VisualFacetChoice extends VisualFacetHistorize {

    private final JTextField field;
    private final DefaultListModel<String> labels;

    public VisualFacetChoice(DataField data, JTextField field, String[] choices) {
        super(data, field, new DefaultListModel<String>(), null);
        this.field = field;
        this.labels = (DefaultListModel<String>) getChoices();
        setChoices(choices);
        field.setEditable(false);
    }

    /** Replaces the labels offered. */
    public void setChoices(String[] choices) {
        labels.clear();
        if (choices != null) for (String c : choices) labels.addElement(c);
    }

    private boolean byIndex() {
        return getDataField().getType() == Integer.class;
    }

    @Override
    public void choose(Object choice) {
        if (byIndex()) getDataField().userSetContent(labels.indexOf(String.valueOf(choice)));
        else super.choose(choice);
    }

    @Override
    public void showChoices() {
        if (field.isEnabled()) {
            field.setEditable(true);
            super.showChoices();
            field.setEditable(false);
        }
    }

    @Override
    protected void show() {
        if (!byIndex()) {
            super.show();
            return;
        }
        int i = getDataField().getInt(-1);
        field.setText(i >= 0 && i < labels.size() ? labels.get(i) : "");
    }

    @Override
    public void commit() {
        if (!byIndex()) super.commit();
    }
}
