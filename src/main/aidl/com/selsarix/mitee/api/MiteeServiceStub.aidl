package com.selsarix.mitee.api;

import com.selsarix.mitee.api.MiteeData;
import com.selsarix.mitee.api.MiteeDataListener;

// What other apps of the device read from the large-screen app: its Miitee ID and mini-program URL.
interface MiteeServiceStub {
    MiteeData getMiteeData();
    void addListener(MiteeDataListener listener);
    void removeListener(MiteeDataListener listener);
}
