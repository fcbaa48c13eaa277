/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.StartOperationEvent;

/**
 * The root of a data tree: it holds the messages of its rules, the started operation, the link to
 * the server, and the state of its operation events (menu items).
 */
public class Document extends DataSet implements so.kernel.core.interfaces.DocumentInterface {

    private static final long serialVersionUID = 1L;

    /** What the host does for a document: open another one, close it, show its event items. */
    public interface HostListener {
        void startOperation(Document from, StartOperationEvent event);

        void close(Document doc);

        void operationEventsChanged(Document doc);

        void errorWindow(Document doc, boolean visible);
    }

    private final transient MessageContainer messages = new MessageContainer();
    private transient AbstractOperation startedOperation;
    private transient Transaction transaction;
    private transient HostListener host;
    private transient DataSet keys;
    private final transient Map<Integer, Boolean> eventVisible = new HashMap<>();
    private final transient Map<Integer, Boolean> eventEnabled = new HashMap<>();
    private final transient List<RuntimeException> failures = new ArrayList<>();

    public Document() {
        super("normal");
    }

    public Document(String name) {
        super(name);
    }

    public MessageContainer getMessageContainer() {
        return messages;
    }

    @Override
    public Document getDocument() {
        return this;
    }

    @Override
    public void fire(KernelEvent event) {
        super.fire(event);
        if (event.isConsumed() || host == null) return;
        if (event instanceof StartOperationEvent) host.startOperation(this, (StartOperationEvent) event);
        else if (event instanceof DoCloseEvent) host.close(this);
        else if (event instanceof so.kernel.core.events.SendMailEvent) ((so.kernel.core.events.SendMailEvent) event).send();
    }

    void ruleFailed(RuleInterface rule, RuntimeException e) {
        failures.add(e);
    }

    /** Exceptions thrown by rules so far. */
    public List<RuntimeException> getRuleFailures() {
        return failures;
    }

    // ----- operation and server
    public AbstractOperation getStartedOperation() {
        return startedOperation;
    }

    public void setStartedOperation(AbstractOperation op) {
        startedOperation = op;
        transaction = op == null ? null : new Transaction(op);
    }

    public String getOperationClassName() {
        return startedOperation == null ? "" : startedOperation.getName();
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public TransactionEvent applyMiddleEvent(int event, DataSet request) {
        try {
            return Transaction.server().middleEvent(this, event, request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new TransactionEvent(event, null, e);
        }
    }

    /** Keys of the stored instance this document was loaded from (instanceId among them), or null. */
    public DataSet getKeys() {
        return keys;
    }

    public void setKeys(DataSet keys) {
        this.keys = keys;
    }

    // ----- host
    public void setHostListener(HostListener host) {
        this.host = host;
    }

    public HostListener getHostListener() {
        return host;
    }

    public void setVisibleOperationEvent(int event, boolean visible) {
        eventVisible.put(event, visible);
        if (host != null) host.operationEventsChanged(this);
    }

    public void setEnabledOperationEvent(int event, boolean enabled) {
        eventEnabled.put(event, enabled);
        if (host != null) host.operationEventsChanged(this);
    }

    public boolean isOperationEventVisible(int event) {
        return eventVisible.getOrDefault(event, true);
    }

    public boolean isOperationEventEnabled(int event) {
        return eventEnabled.getOrDefault(event, true);
    }

    public void setErrorWindowVisible(boolean visible) {
        if (host != null) host.errorWindow(this, visible);
    }

    /** The document is its own "normal" part, as callers write ds("normal").ds(x); its stored keys are its "keys". */
    @Override
    protected Data getChild(String name) {
        Data d = super.getChild(name);
        if (d == null && "keys".equals(name)) return keys;
        return d == null && "normal".equals(name) ? this : d;
    }

    /**
     * The status of the stored instance the document was loaded from ("Stored", or the status the
     * server gave it: "Registered", "Assessed", ...), or null for a document not stored.
     */
    public String getDocumentStatus() {
        if (keys == null) return null;
        DataField status = keys.de("status");
        return status == null || status.isEmpty() ? "Stored" : status.getString("");
    }

    /** A setting of the client, named after "Client" (".config.X" reads "Client.config.X"). */
    public static String getClientProperty(String key) {
        return un.globalConfig.util.GlobalConfigUtilities.getProperty("Client" + key);
    }
}
