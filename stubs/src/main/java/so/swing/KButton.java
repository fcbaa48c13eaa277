/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A small tool button of a page: the image img/Btn_&lt;name&gt;_Normal.gif, or the name in small
 * letters when there is no image; the tool tip tells what it does. Subclasses act in
 * actionPerformed.
 */
public class KButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    public KButton(String name, String toolTip) {
        ImageIcon icon = IconResourcer.getIcon("img/Btn_" + name + "_Normal.gif");
        if (icon != null) setIcon(icon);
        else {
            setText(name);
            setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        }
        setName(name);
        setToolTipText(toolTip);
        setMargin(new Insets(0, 0, 0, 0));
        Dimension d = getPreferredSize();
        setSize(Math.max(d.width, 28), Math.max(d.height, 24));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    }

    /** A tool button stays above the fields it is placed on. */
    @Override
    public void addNotify() {
        super.addNotify();
        getParent().setComponentZOrder(this, 0);
    }
}
