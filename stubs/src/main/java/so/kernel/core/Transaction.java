/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/**
 * The link of a document to the application server. The server is the in-process stand-in named by
 * the setting "host.server".
 */
public class Transaction {

    /** What the host asks of the server. */
    public interface Server {
        /** Answers a middle event sent by a document. */
        TransactionEvent middleEvent(Document doc, int event, DataSet request);

        /** Carries out a final action on the document data sent; answers RES{keys, normal}. */
        TransactionEvent finalAction(Document doc, Operation action, DataSet sent);

        /** Stored instance of a document by its keys, or null. */
        DataSet load(String documentClass, DataSet keys);

        /** Stored instances of a document class, each as keys{instanceId, key fields}. */
        java.util.List<DataSet> find(String documentClass);

        /** A reference (HT) table by name, or null. */
        so.kernel.core.ht.ReferenceTable table(String name);

        /** The server's clock. */
        java.util.Date date();
    }

    private static Server server;

    public static synchronized Server server() {
        if (server == null) {
            String name = System.getProperty("host.server", "appserver.AppServer");
            try {
                server = (Server) Class.forName(name).getMethod("instance").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No server " + name, e);
            }
        }
        return server;
    }

    private final AbstractOperation operation;

    public Transaction(AbstractOperation operation) {
        this.operation = operation;
    }

    public AbstractOperation getOperation() {
        return operation;
    }

    /** The server's date and time. */
    public java.util.Date getServerDate() {
        return server().date();
    }
}
