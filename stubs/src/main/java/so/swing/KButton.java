/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button that is its own action listener: subclasses act in actionPerformed. It shows the icon of
 * its name, or the name itself when there is no such image, and its text as tool tip.
 */
public class KButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    public KButton(String icon, String toolTip) {
        super(icon);
        ImageIcon image = IconResourcer.getIcon(icon);
        if (image != null) {
            setIcon(image);
            setText(null);
        } else setMargin(new java.awt.Insets(0, 0, 0, 0));
        setToolTipText(toolTip);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
