// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): a set of points.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet {
    int getEntryCount();

    boolean addEntry(Entry entry);

    List<Entry> getEntries();
}
