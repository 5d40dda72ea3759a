package com.selsarix.miitee;

/**
 * View ids that some screens look up by these names.
 */
public final class ViewIds {
    public static final int rootLayout1 = R.id.rootLayout1;
    public static final int foregroundShow = R.id.foregroundShow;
    public static final int endShareContent = R.id.endShareContent;
    public static final int progress_tv = R.id.progress_tv;
}
