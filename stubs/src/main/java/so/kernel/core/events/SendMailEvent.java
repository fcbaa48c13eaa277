/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

/**
 * Asks the host to mail documents. There is no mail server here: the host writes the mail (with
 * the data of the attached documents) as a file in the print directory and tells the user where.
 */
public class SendMailEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;
    public static final int ID = 1003;

    private final List<String> to = new ArrayList<>();
    private final List<Document> attachments = new ArrayList<>();
    private String subject = "";
    private String content = "";

    public SendMailEvent(Document document) {
        super(document, ID);
    }

    public void addTo(String address) {
        to.add(address);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addAttachment(Document doc) {
        attachments.add(doc);
    }

    /** Attaches the document as the server committed it. */
    public void addAttachment(Document doc, CommitedServerEvent committed) {
        attachments.add(doc);
    }

    /** What the host does: writes the mail and tells where it is. */
    public File send() {
        StringBuilder b = new StringBuilder("To: ").append(String.join(", ", to)).append("\nSubject: ")
                .append(subject).append("\n\n").append(content).append('\n');
        for (Document d : attachments) b.append("\n--- ").append(d.getClass().getName()).append('\n').append(d).append('\n');
        File f = PrintOutput.newFile("mail " + subject, "eml");
        try {
            Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Mail to " + String.join(", ", to) + " written to " + f.getAbsolutePath());
        return f;
    }
}
