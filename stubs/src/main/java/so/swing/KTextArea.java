/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JTextArea;

/** The host's text area: wraps its lines at words. */
public class KTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    public KTextArea() {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
