/*
 * Holds one process-wide checker, and its only state is the mission passed from a finished version
 * request to UIActivity. DownloadBuilder.excuteMission stores itself here on the main thread just
 * before it starts UIActivity. UIActivity reads the mission back in onCreate, so setMission has to
 * run before the activity starts.
 */
package com.selsarix.miitee.versionchecklib.v2;

import com.selsarix.miitee.versionchecklib.v2.builder.DownloadBuilder;
import com.selsarix.miitee.versionchecklib.v2.builder.RequestVersionBuilder;

/**
 * Checks a version URL and, when the app's listener finds an update, shows its version dialog and
 * downloads the update.
 */
public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    /**
     * The mission whose version dialog is showing.
     */
    private DownloadBuilder mission;

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Each call starts a fresh builder; nothing is shared between requests until a mission is set.
     */
    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }

    public DownloadBuilder getMission() {
        return mission;
    }

    public void setMission(DownloadBuilder mission) {
        this.mission = mission;
    }
}
