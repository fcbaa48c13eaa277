/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.visual;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A labelled progress bar shown in a window while a long job runs; hidden otherwise. */
public class ProgressBar extends JPanel {

    private static final long serialVersionUID = 1L;

    final JLabel label = new JLabel();
    final JProgressBar bar = new JProgressBar(0, 100);

    public ProgressBar() {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(bar, BorderLayout.CENTER);
        setVisible(false);
    }
}
