/*
 * Stand-in for the host platform's request context.
 */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private String accountId;

    /**
     * Here one context is shared by every thread; the platform keeps one per thread.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
