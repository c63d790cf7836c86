/* Stand-in for the InTouch pay service SDK (not available here): it rebuilds no payment, it only
 * keeps the calls it is given (attach, create, init with app id/key, destroy) so a run can read them. */
package intouch.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InTouchPayService {
    private static final InTouchPayService instance = new InTouchPayService();

    public final List<String> events = new ArrayList<>();
    public String appId;
    public String appKey;
    public boolean initialized;

    public static InTouchPayService getInstance() {
        return instance;
    }

    public void attachBaseContext(Context context) {
        events.add("attachBaseContext");
    }

    public void onCreate(Context context) {
        events.add("onCreate");
    }

    public void init(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        initialized = true;
        events.add("init " + appId);
    }

    public void destroy() {
        initialized = false;
        events.add("destroy");
    }
}
