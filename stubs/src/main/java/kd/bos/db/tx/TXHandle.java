// Stand-in for the platform's transaction handle: closing commits, or undoes the journal when marked for rollback.
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {

    private final Store.Tx tx;
    private final boolean owner;

    private TXHandle(Store.Tx tx, boolean owner) {
        this.tx = tx;
        this.owner = owner;
    }

    /** Joins the running transaction of this thread, or starts one (always a new one when requiresNew). */
    static TXHandle begin(boolean requiresNew) {
        Store.Tx current = Store.currentTx();
        return current != null && !requiresNew ? new TXHandle(current, false) : new TXHandle(Store.beginTx(), true);
    }

    /** Marks the transaction this handle belongs to (the outermost joined one) for rollback. */
    public void markRollback() {
        tx.markRollback();
    }

    @Override
    public void close() {
        if (owner) {
            Store.endTx(tx);
        }
    }
}
