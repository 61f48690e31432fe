// Stand-in of the host platform (kd.bos API), not the platform: the signed-in user of this process.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getUserId() {
        return userId;
    }

    /** Signs a user in. */
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
