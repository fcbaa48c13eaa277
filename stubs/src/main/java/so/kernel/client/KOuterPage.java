/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import javax.swing.JPanel;

/** A panel of a document's window shown outside its forms, such as in one of its dialogs. */
public class KOuterPage extends JPanel {

    private static final long serialVersionUID = 1L;

    public KOuterPage(VisualDocument vd) {
        super();
        setOpaque(false);
    }
}
