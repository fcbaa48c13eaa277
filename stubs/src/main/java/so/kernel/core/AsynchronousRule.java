/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule whose work (perform) runs off the event thread once multi-threading is supported. The
 * events added as wait events (such as the document's verification or closing) wait until every
 * perform started so far is done.
 */
public abstract class AsynchronousRule extends Rule {

    private static final long serialVersionUID = 1L;

    private boolean multiThread;
    private final transient List<Thread> running = new ArrayList<>();

    public void supportMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
    }

    /** The event on that node first waits for the performs started so far. */
    public void addWaitEvent(Data d, KernelEvent event) {
        d.addRule(e -> waitForPerforms(), event, Integer.MAX_VALUE);
    }

    @Override
    protected final void apply(KernelEvent e) {
        if (!multiThread) {
            perform(e);
            return;
        }
        Thread t = new Thread(() -> perform(e), getClass().getSimpleName());
        synchronized (running) {
            running.add(t);
        }
        t.start();
    }

    private void waitForPerforms() {
        List<Thread> started;
        synchronized (running) {
            started = new ArrayList<>(running);
            running.clear();
        }
        for (Thread t : started) {
            try {
                t.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected abstract void perform(KernelEvent e);
}
