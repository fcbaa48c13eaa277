/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * The host's button: an icon name (shown as text when the image is absent) and a tool tip.
 * Subclasses react by overriding actionPerformed(ActionEvent) or actionPerformed().
 */
public class KButton extends JButton {

    private static final long serialVersionUID = 1L;

    public KButton() {
        this(null, null);
    }

    public KButton(String icon) {
        this(icon, null);
    }

    public KButton(String icon, String toolTip) {
        setMargin(new Insets(1, 3, 1, 3));
        setIcon(icon);
        setToolTipText(toolTip);
        addActionListener(this::actionPerformed);
        setSize(getPreferredSize());
    }

    /** Shows the image img/Btn_&lt;name&gt;_Normal.gif, or the name when there is no image. */
    public void setIcon(String name) {
        if (name == null) return;
        javax.swing.ImageIcon i = IconResourcer.getIcon("img/Btn_" + name + "_Normal.gif");
        if (i != null) setIcon(i);
        else setText(name);
        setSize(getPreferredSize());
    }

    public void actionPerformed(ActionEvent e) {
        actionPerformed();
    }

    public void actionPerformed() {
    }
}
