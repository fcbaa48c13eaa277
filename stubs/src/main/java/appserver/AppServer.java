/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.kernel.core.ht.ReferenceTable;

/**
 * The server: reference tables and other data from server/tables, middle events dispatched to the
 * handlers of server/handlers.properties, and final actions kept in the document store. Documents
 * the server holds as data (server/documents) are found and loaded unless stored since.
 */
public class AppServer implements Transaction.Server {

    private static AppServer instance;

    private final Properties handlers = new Properties();
    private final Map<String, Object> handlerInstances = new HashMap<>();
    private final Tables tables = new Tables();
    private final DocumentStore store;

    private AppServer() {
        try (InputStream in = AppServer.class.getClassLoader().getResourceAsStream("server/handlers.properties")) {
            handlers.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store = new DocumentStore(un.globalConfig.util.GlobalConfigUtilities.getProperty("server.store", "store"));
    }

    public static synchronized AppServer instance() {
        if (instance == null) instance = new AppServer();
        return instance;
    }

    public Tables tables() {
        return tables;
    }

    public DocumentStore store() {
        return store;
    }

    private synchronized Object handler(String key) {
        String name = handlers.getProperty(key);
        if (name == null) return null;
        return handlerInstances.computeIfAbsent(name, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public TransactionEvent middleEvent(Document doc, int event, DataSet request) {
        Object h = doc == null ? null : handler(doc.getClass().getName() + "." + event);
        if (h == null) h = handler(String.valueOf(event));
        if (h == null) return new TransactionEvent(event, null, new IllegalStateException("No handler for middle event " + event));
        try {
            return new TransactionEvent(event, ((MiddleEventHandler) h).handle(event, doc, request), null);
        } catch (Exception e) {
            return new TransactionEvent(event, null, e);
        }
    }

    public TransactionEvent finalAction(Document doc, Operation action, DataSet sent) {
        String docClass = doc.getClass().getName();
        try {
            String kind = action.getKind();
            Object h = handler("final." + docClass);
            if (h != null) kind = ((FinalActionHandler) h).prepare(action, doc, sent);
            DataSet res = store.apply(docClass, kind, sent);
            DataSet answer = new DataSet();
            answer.addData(res);
            return new TransactionEvent(action.getID(), answer, null);
        } catch (Exception e) {
            return new TransactionEvent(action.getID(), null, e);
        }
    }

    public DataSet load(String documentClass, DataSet keys) {
        Object binder = handler("binder." + documentClass);
        if (binder != null) return ((DocumentBinder) binder).load(documentClass, keys);
        DataSet res = store.load(documentClass, keys);
        return res != null ? res : DataDocuments.load(documentClass, keys);
    }

    public List<DataSet> find(String documentClass) {
        Object binder = handler("binder." + documentClass);
        if (binder != null) return ((DocumentBinder) binder).find(documentClass);
        List<DataSet> found = store.find(documentClass);
        for (DataSet res : DataDocuments.all(documentClass))
            if (store.load(documentClass, res.ds("keys")) == null) found.add(res.ds("keys"));
        return found;
    }

    public ReferenceTable table(String name) {
        return tables.get(name);
    }

    public java.util.Date date() {
        return new java.util.Date();
    }
}
