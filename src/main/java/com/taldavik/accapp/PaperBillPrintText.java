/*
 * Builds the header and footer lines of a printed bill from two setting texts, splitting each into
 * lines that are printed centred. Alignment for other lines follows the right-to-left language
 * setting.
 */
package com.taldavik.accapp;

import com.dalvevex.arbprintgeneral.ArbPrinterClass;

public class PaperBillPrintText {
    public boolean isBold = false;

    /**
     * Right alignment when Setting.isUseRightLang is set, left otherwise; alignmentMat does the
     * same with the Mat variants.
     */
    public ArbPrinterClass.TypePrintText alignment()
    {
        if(Setting.isUseRightLang)
            return ArbPrinterClass.TypePrintText.Right;
        else
            return ArbPrinterClass.TypePrintText.Left;
    }

    public ArbPrinterClass.TypePrintText alignmentMat()
    {
        if(Setting.isUseRightLang)
            return ArbPrinterClass.TypePrintText.MatRight;
        else
            return ArbPrinterClass.TypePrintText.MatLeft;
    }

    public String getLangName(int ID)
    {
        return Global.getLang(ID);
    }

    /**
     * Appends each non-empty line of Setting.companyInformation after index PT, centred, and
     * returns the last index used. For "A\n\nB" two entries are added and PT + 2 is returned. The
     * array must have room for them. An empty setting returns PT unchanged, and an exception
     * returns 0.
     */
    public int drawInformationTop(ArbPrinterClass.PrintText[] billDetailsText, int PT)
    {
        try
        {
            String mes = Setting.companyInformation;
            if(mes.equals(""))
                return PT;

            String str = "";
            int i;
            while(mes.indexOf("\n") >= 0)
            {
                i = mes.indexOf("\n");
                str = mes.substring(0, i);
                mes = mes.substring(i + "\n".length(), mes.length());

                if(!str.equals(""))
                {
                    PT = PT + 1;
                    billDetailsText[PT] = new ArbPrinterClass.PrintText();
                    billDetailsText[PT].title = str;
                    billDetailsText[PT].type = ArbPrinterClass.TypePrintText.Center;
                }
            }
            // Text after the last newline, or the whole text when there is no newline, is added
            // here.
            if(!mes.equals(""))
            {
                PT = PT + 1;
                billDetailsText[PT] = new ArbPrinterClass.PrintText();
                billDetailsText[PT].title = mes;
                billDetailsText[PT].type = ArbPrinterClass.TypePrintText.Center;
            }
        }
        catch(Exception e)
        {
            Global.addError("052",e);
            return 0;
        }

        return PT;
    }

    /**
     * Works like drawInformationTop, but uses Setting.printerInformation and logs errors under a
     * different code.
     */
    public int drawInformationBottom(ArbPrinterClass.PrintText[] billDetailsText, int PT)
    {
        try
        {
            String mes = Setting.printerInformation;
            if(mes.equals(""))
                return PT;

            String str = "";
            int i;
            while(mes.indexOf("\n") >= 0)
            {
                i = mes.indexOf("\n");
                str = mes.substring(0, i);
                mes = mes.substring(i + "\n".length(), mes.length());

                if(!str.equals(""))
                {
                    PT = PT + 1;
                    billDetailsText[PT] = new ArbPrinterClass.PrintText();
                    billDetailsText[PT].title = str;
                    billDetailsText[PT].type = ArbPrinterClass.TypePrintText.Center;
                }
            }
            if(!mes.equals(""))
            {
                PT = PT + 1;
                billDetailsText[PT] = new ArbPrinterClass.PrintText();
                billDetailsText[PT].title = mes;
                billDetailsText[PT].type = ArbPrinterClass.TypePrintText.Center;
            }
        }
        catch(Exception e)
        {
            Global.addError("073",e);
            return 0;
        }

        return PT;
    }
}
