/* Stand-in for the push SDK's configuration (outside code, not served): it carries the app id. */
package zj;

public class a_2 {
    public final String appId;

    public a_2(String appId) {
        this.appId = appId;
    }
}
