/*
 * Base activity for point-of-sale screens that supplies do-nothing defaults for the material,
 * group and total hooks subclasses override, plus shared row-layout and touch-mode settings.
 */
package com.taldavik.accapp;

public class PosBase extends ArbDbPrinterActivity {

    public int rowBoxID = R.layout.arb_db_row;
    public boolean isTouchPos = false;

    public void addMaterial(String otherGroup) {
    }

    public boolean showInfoMaterial1(String matGUID) {
        return false;
    }

    public void reloadMats(String groupGUID) {
    }

    public void reloadTotal() {
    }

    public void addMaterial(String matGUID, boolean isFixAmount) {
    }

    public double getNumberCal() {
        return 0;
    }
}
