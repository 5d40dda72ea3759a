// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the text in a chart's
// corner. This chart draws none, so only its switch is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
