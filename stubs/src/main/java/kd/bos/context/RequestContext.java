// Stand-in for the platform's request context: the current user and org (one context for the whole JVM).
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final long userId;
    private final long orgId;

    public RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static synchronized RequestContext get() {
        if (current == null) {
            current = new RequestContext(1L, 1L);
        }
        return current;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    /** Test / host hook: makes the given user and org current. */
    public static synchronized void set(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
