// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the key to a chart's
// data sets. This chart draws none, so only the form is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * The library also has EMPTY, DEFAULT, CIRCLE and LINE forms.
     */
    public enum LegendForm {NONE, SQUARE}

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
