/*
 * Adds A4 page sizes and margins to the inherited constants. The page methods subtract one margin
 * from each side, giving 1190 - 2*50 = 1090 wide and 1684 - 2*50 = 1584 high.
 */
package com.dalvevex.arbprintgeneral;

public class ArbPrinterConst extends com.dalvevex.arbprintermhm.ArbPrinterConst {
    public static final int maxWidthA4 = 1190;
    public static final int maxHeightA4 = 1684;
    public static final int spaceWidthA4 = 50;
    public static final int spaceHeightA4 = 50;
    public static final int rowHeightA4 = 45;

    public static int pageWidthA4() {
        return maxWidthA4 - (2 * spaceWidthA4);
    }

    public static int pageHeightA4() {
        return maxHeightA4 - (2 * spaceHeightA4);
    }
}
