/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.Color;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;

/** A facet that follows its node's content, enabled state and error state. */
public abstract class AbstractVisualFacet<T> extends VisualFacet<T> {

    public static final Color ERROR_BACKGROUND = new Color(255, 200, 200);
    public static final Color WARNING_BACKGROUND = new Color(255, 240, 180);

    protected final JComponent component;
    private Color normalBackground;
    private final PropertyChangeListener listener = evt -> {
        if (SwingUtilities.isEventDispatchThread()) changed(evt.getPropertyName());
        else SwingUtilities.invokeLater(() -> changed(evt.getPropertyName()));
    };

    protected AbstractVisualFacet(Data data, JComponent component) {
        super(data);
        this.component = component;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void connect() {
        if (data == null) return;
        normalBackground = component.getBackground();
        data.addPropertyChangeListener(listener);
        if (!data.isEnabled()) component.setEnabled(false);
        show();
    }

    @Override
    public void disconnect() {
        if (data != null) data.removePropertyChangeListener(listener);
    }

    private void changed(String property) {
        if ("Enabled".equals(property)) component.setEnabled(data.isEnabled());
        else if ("ErrorStatus".equals(property)) showErrorStatus();
        else if ("Content".equals(property) || "ModifySubDataSet".equals(property)) show();
    }

    protected void showErrorStatus() {
        int s = data.getErrorStatus();
        component.setBackground(s == Data.ERROR ? ERROR_BACKGROUND : s == Data.WARNING ? WARNING_BACKGROUND : normalBackground);
    }

    /** Shows the node's value in the component. */
    protected abstract void show();
}
