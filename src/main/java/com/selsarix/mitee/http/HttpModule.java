/*
 * Interface used only as a set of constants, each the Class object of one request-wrapper type;
 * interface fields are implicitly public static final, so they are read as HttpModule.ACCOUNT and
 * so on.
 */
package com.selsarix.mitee.http;

import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.ActivityHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.LargeScreenHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.MeetingHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.ScreenHttpMethodWrapper;
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper;

public interface HttpModule {
    Class<AccountHttpMethodWrapper> ACCOUNT = AccountHttpMethodWrapper.class;
    Class<MeetingHttpMethodWrapper> MEETING = MeetingHttpMethodWrapper.class;
    Class<RoomHttpMethodWrapper> ROOM = RoomHttpMethodWrapper.class;
    Class<ShareFileHttpMethodWrapper> SHARE_FILE = ShareFileHttpMethodWrapper.class;
    Class<ScreenHttpMethodWrapper> SCREEN = ScreenHttpMethodWrapper.class;
    /**
     * HttpApi mirrors the other six constants in its own fields but not this one.
     */
    Class<ActivityHttpMethodWrapper> ACTIVITY = ActivityHttpMethodWrapper.class;
    Class<LargeScreenHttpMethodWrapper> LARGE_SCREEN = LargeScreenHttpMethodWrapper.class;
}
