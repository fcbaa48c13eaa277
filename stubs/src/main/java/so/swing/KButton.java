/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The host's button: an icon name of the host's set and a text; pressing it runs its own
 * actionPerformed, which subclasses override.
 */
public class KButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    public KButton(String iconName, String text) {
        super(text, IconResourcer.getIcon("img/" + iconName + ".gif"));
        setName(text);
        addActionListener(this);
        setSize(getPreferredSize());
    }

    public void actionPerformed(ActionEvent e) {
    }
}
