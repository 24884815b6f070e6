// Stand-in for the platform's transaction scope: store writes are journaled and undone on rollback.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return TXHandle.begin(false);
    }

    public static TXHandle requiresNew() {
        return TXHandle.begin(true);
    }
}
