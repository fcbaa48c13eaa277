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
 * A tool button of a page: the image img/Btn_&lt;name&gt;_Normal.gif, or the name in small letters
 * when there is no image; the tool tip tells what it does. Subclasses react by overriding
 * actionPerformed(ActionEvent) or actionPerformed().
 */
public class KButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    public KButton() {
        this(null, null);
    }

    public KButton(String name) {
        this(name, null);
    }

    public KButton(String name, String toolTip) {
        setMargin(new Insets(0, 0, 0, 0));
        setIcon(name);
        setToolTipText(toolTip);
        addActionListener(this);
    }

    /** Shows the image of the name, or the name itself when there is no image. */
    public void setIcon(String name) {
        if (name != null) {
            ImageIcon icon = IconResourcer.getIcon("img/Btn_" + name + "_Normal.gif");
            if (icon != null) setIcon(icon);
            else {
                setText(name);
                setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
            }
            setName(name);
        }
        Dimension d = getPreferredSize();
        setSize(Math.max(d.width, 28), Math.max(d.height, 24));
    }

    public void actionPerformed(ActionEvent e) {
        actionPerformed();
    }

    public void actionPerformed() {
    }

    /** A tool button stays above the fields it is placed on. */
    @Override
    public void addNotify() {
        super.addNotify();
        getParent().setComponentZOrder(this, 0);
    }
}
