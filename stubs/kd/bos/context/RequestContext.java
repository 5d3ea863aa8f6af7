// Stand-in for the platform's request context: the signed-in user.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() { return CURRENT; }
    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long userId) { this.currUserId = userId; }
}
