/*
 * Static entry point that hands out request wrappers: get passes a wrapper class to the engine
 * from getDefault, which asks HttpEngine.Engine.getDefault() again on every call.
 */
package com.selsarix.mitee.http;

import com.selsarix.mitee.http.method.BaseHttpMethod;
import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.BaseHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.LargeScreenHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.MeetingHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.ScreenHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper;

public class HttpApi {
    /**
     * Package-private instance fields copying HttpModule's class constants, so they are read
     * through an HttpApi object rather than statically.
     */
    Class<? extends AccountHttpMethodWrapper> ACCOUNT = HttpModule.ACCOUNT;
    Class<? extends MeetingHttpMethodWrapper> MEETING = HttpModule.MEETING;
    Class<? extends RoomHttpMethodWrapper> ROOM = HttpModule.ROOM;
    Class<? extends ShareFileHttpMethodWrapper> SHARE_FILE = HttpModule.SHARE_FILE;
    Class<? extends ScreenHttpMethodWrapper> SCREEN = HttpModule.SCREEN;
    Class<? extends LargeScreenHttpMethodWrapper> LARGE_SCREEN = HttpModule.LARGE_SCREEN;

    /**
     * Looks up the default engine afresh each time and returns whatever its get yields for the
     * given class.
     */
    public static <T extends BaseHttpMethodWrapper<? extends BaseHttpMethod>> T get(Class<T> method) {
        return getDefault().get(method);
    }

    public static HttpEngine getDefault() {
        return HttpEngine.Engine.getDefault();
    }
}
