package com.selsarix.mitee.api;

import com.selsarix.mitee.api.MiteeData;

interface MiteeDataListener {
    void onDataChanged(in MiteeData data);
}
