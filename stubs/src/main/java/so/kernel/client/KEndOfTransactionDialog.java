/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog shown when a transaction ends: a message, the components callers add (check boxes,
 * panels), and the host's choices. getOption(): 0 dismissed, 1 close the document, 2 keep it open,
 * 4 close it and start a new one, 8 cancel. A type other than 0 names the choices shown (the sum
 * of their options; 1 is then OK).
 */
public class KEndOfTransactionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public static final int DISMISSED = 0;
    public static final int CLOSE = 1;
    public static final int KEEP_OPEN = 2;
    public static final int NEW_DOCUMENT = 4;
    public static final int CANCEL = 8;

    private final JLabel message = new JLabel();
    private final JPanel selection = new JPanel();
    private int option = DISMISSED;

    public KEndOfTransactionDialog(Frame parent, String message) {
        this(parent, message, 0, null);
    }

    public KEndOfTransactionDialog(Frame parent, String message, JLabel info) {
        this(parent, message, 0, info);
    }

    public KEndOfTransactionDialog(Frame parent, String message, int type) {
        this(parent, message, type, null);
    }

    public KEndOfTransactionDialog(Frame parent, String message, int type, JLabel info) {
        super(parent, "End of transaction", true);
        setName("KEndOfTransactionDialog");
        setMessage(message);
        selection.setLayout(new BoxLayout(selection, BoxLayout.Y_AXIS));
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.add(this.message, BorderLayout.NORTH);
        if (info != null) center.add(info, BorderLayout.SOUTH);
        center.add(selection, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] labels = {type == 0 ? "Close document" : "OK", "Keep open", "New document", "Cancel"};
        for (int i = 0, value = 1; i < labels.length; i++, value <<= 1)
            if (type == 0 ? value != CANCEL : (type & value) != 0) buttons.add(button(labels[i], value));
        getContentPane().setLayout(new BorderLayout(10, 10));
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(420, 200);
        setLocationRelativeTo(parent);
    }

    private JButton button(String label, int value) {
        JButton b = new JButton(label);
        b.addActionListener(e -> {
            option = value;
            setVisible(false);
        });
        return b;
    }

    /** Adds a component under the message; the dialog takes the size its components need. */
    public void addSelectionComponent(Component c) {
        selection.add(c);
        pack();
        setSize(Math.max(getWidth(), 420), getHeight());
        setLocationRelativeTo(getParent());
    }

    /** A message of several lines keeps its line breaks. */
    public void setMessage(String text) {
        message.setText(text != null && text.contains("\n")
                ? "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>" : text);
    }

    public String getMessage() {
        return message.getText();
    }

    public int getOption() {
        return option;
    }

    @Override
    public void setVisible(boolean b) {
        if (b) option = DISMISSED;
        super.setVisible(b);
    }
}
