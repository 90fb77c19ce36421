/*
 * Converts text into printer bytes. Lines are split on newlines and then into 40-character pieces.
 * Any piece that holds an Arabic letter is emitted last character first and mapped through three
 * parallel byte tables, chosen by where each character sits in its word; other pieces pass through
 * as UTF-8. textToByte calls getArabic1 for each line, getArabic1 calls text40ToByte for each
 * piece, and text40ToByte pre-reverses the first digit run before text40ToByte2 does the table
 * lookup. The only shared state is the static tables, which no method writes.
 */
package com.dalvevex.arbprintermhm;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbTextBixolon
{
    //Arabic Letters
    static private String[] characterAR ={"ا","ب","ت","ث","ج","ح","خ","د","ذ","ر","ز","س","ش","ص","ض","ط","ظ","ع","غ","ف","ق","ك","ل","م","ن","ه","و","ي","ة","آ","أ","إ","ئ","ء","ؤ",",",".","0","1","2","3","4","5","6","7","8","9"};

    //Bixolon Printer Format
    private static byte[] firstAr ={(byte) 199,(byte) 169,(byte) 170,(byte) 171,(byte) 173,(byte) 174,(byte) 175,(byte) 207,(byte) 208,(byte) 209,(byte) 210,(byte) 188,(byte) 189,(byte) 190,(byte) 235,(byte) 215,(byte) 216,(byte) 223,(byte) 238,(byte) 186,(byte) 248,(byte) 252,(byte) 251,(byte) 239,(byte) 242,(byte) 243,(byte) 232,(byte) 246,(byte) 201,(byte) 168,(byte) 194,(byte) 195,(byte) 198,(byte) 172,(byte) 193,(byte) 196,(byte) 129,(byte) 176,(byte) 177,(byte) 178,(byte) 179,(byte) 180,(byte) 181,(byte) 182,(byte) 183,(byte) 184,(byte) 185};
    /**
     * middleAr and lastAr, like firstAr, are indexed in step with characterAR: a character found
     * at position i is printed as entry i of the chosen table. Adding a character therefore means
     * adding one entry at the same place in all four arrays. The last twelve positions line up
     * with the comma, period and digit entries.
     */
    private static byte[] middleAr ={(byte) 168,(byte) 200,(byte) 202,(byte) 203,(byte) 204,(byte) 205,(byte) 206,(byte) 207,(byte) 208,(byte) 209,(byte) 210,(byte) 211,(byte) 212,(byte) 213,(byte) 214,(byte) 215,(byte) 216,(byte) 236,(byte) 247,(byte) 225,(byte) 226,(byte) 227,(byte) 228,(byte) 229,(byte) 230,(byte) 244,(byte) 232,(byte) 234,(byte) 201,(byte) 162,(byte) 165,(byte) 195,(byte) 198,(byte) 172,(byte) 193,(byte) 196,(byte) 129,(byte) 176,(byte) 177,(byte) 178,(byte) 179,(byte) 180,(byte) 181,(byte) 182,(byte) 183,(byte) 184,(byte) 185};
    private static byte[] lastAr ={(byte) 168,(byte) 200,(byte) 202,(byte) 203,(byte) 204,(byte) 205,(byte) 206,(byte) 207,(byte) 208,(byte) 209,(byte) 210,(byte) 211,(byte) 212,(byte) 213,(byte) 214,(byte) 215,(byte) 216,(byte) 217,(byte) 218,(byte) 225,(byte) 226,(byte) 227,(byte) 228,(byte) 229,(byte) 230,(byte) 231,(byte) 232,(byte) 234,(byte) 201,(byte) 162,(byte) 165,(byte) 195,(byte) 198,(byte) 172,(byte) 193,(byte) 196,(byte) 129,(byte) 176,(byte) 177,(byte) 178,(byte) 179,(byte) 180,(byte) 181,(byte) 182,(byte) 183,(byte) 184,(byte) 185};

    /**
     * Scans from the last character to the first and returns true at the first match against any
     * characterAR entry except the last twelve (comma, period and digits). Digit-only text, Latin
     * text and an empty string all give false, so they go out as UTF-8.
     */
    private static boolean isArabic(String textC) throws Exception
    {
        int zIndex=textC.length();

        while (zIndex > 0)
        {
            String tempZ = textC.substring(zIndex - 1, zIndex);

            for(int i=0;i<(characterAR.length-12);i++)
            {
                if (tempZ.equals(characterAR[i])) {
                    return true;
                }
            }
            zIndex--;
        }
        return false;
    }

    /**
     * Text of 40 characters or fewer is converted in one call with no trailing line feed. Longer
     * text is cut into consecutive 40-character pieces, each converted separately and followed by
     * byte 10. For 95 characters that gives pieces of 40, 40 and 15, each followed by 10. The
     * collected bytes are then trimmed to xByte+1.
     */
    private static byte[] getArabic1(String textParm) throws Exception
    {
        String text=textParm;
        if(text.length()<=40)
        {
            return text40ToByte(text);
        }
        else
        {
            byte[] tDyn=new byte[(text.length()*2)];
            // xByte is the index of the last byte written, so -1 means nothing is written yet and
            // the used length is always xByte+1.
            int xByte=-1;

            while (text.length()>40)
            {
                 String temp=text.substring(0,40);
                 text=text.substring(40,text.length());

                byte[] t1=text40ToByte(temp);
                for(int z=0;z<t1.length;z++)
                {
                    xByte++;
                    tDyn[xByte]=t1[z];
                }
                xByte++;
                tDyn[xByte]=10;
            }

            byte[] t2=text40ToByte(text);
            for(int z=0;z<t2.length;z++)
            {
                xByte++;
                tDyn[xByte]=t2[z];
            }
            xByte++;
            tDyn[xByte]=10;

            byte[] tByte=new byte[xByte+1];
            for(int z=0;z<tByte.length;z++)
            {
                tByte[z]=tDyn[z];
            }

            return tByte;
        }
    }

    /**
     * Text with no Arabic letter goes out as UTF-8. Otherwise the first run of consecutive digits
     * is reversed in place: text40ToByte2 emits characters last to first, and the double reversal
     * leaves that run in its written order. If anything throws, the error is logged through
     * ArbGlobal.addError and the unmodified text is converted instead.
     */
    public static byte[] text40ToByte(String textP) throws Exception
    {
        int iEng1=-1;
        int iEng2=-1;
        String text=textP;
        if(!isArabic(text))
        {
            byte[] engT=text.getBytes("UTF-8");
            return engT;
        }
        else
        {
            try
            {
                //Check For Numbers

                for(int i = 0; i<text.length(); i++)
                {
                    // A character counts as a digit when its one-character substring equals "0"
                    // through "9". iEng1 marks the first digit of the run and iEng2 the latest.
                    String tString = text.substring(i,i+1);
                    boolean tBool = false;

                    for(int z=0;z<10;z++)
                    {
                        if(tString.equals(Integer.toString(z)))
                        {
                            tBool=true;
                        }
                    }

                    if(tBool)
                    {
                        if(iEng1 == -1)
                        {
                            iEng1=i;
                        }
                        iEng2=i;
                    }
                    else
                    {
                        // The first non-digit after a run ends the search. A run that reaches the
                        // end of the string keeps iEng2 at the last index.
                        if(iEng1!=-1)
                        {
                            iEng2=i-1;
                            break;
                        }
                    }
                }

                // No digit anywhere, so there is nothing to pre-reverse.
                if(iEng1==-1 || iEng2 ==-1)
                {
                    byte[] engT=text40ToByte2(text);
                    return engT;
                }
                else
                {
                    // Example: for "ب 12 ت" the run is indices 2 to 3, so numberT2 is "ب ",
                    // FinalT1 is "21" and numberT3 is " ت". text40ToByte2 then receives "ب 21 ت"
                    // and emits ت, space, 1, 2, space, ب in that order.
                    String numberT1 = text.substring(iEng1,iEng2+1);
                    String numberT2 = text.substring(0,iEng1);
                    String numberT3 = text.substring(iEng2+1,text.length());
                    String FinalT1="";
                    for(int i=numberT1.length();i>0;i--)
                    {
                        FinalT1 = FinalT1 + numberT1.substring(i-1,i);
                    }
                    String finalr = numberT2 + FinalT1 + numberT3;
                    byte[] engT=text40ToByte2(finalr);
                    return engT;
                }
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Error0999921",ex);
                byte[] engT=text40ToByte2(text);
                return engT;
            }
        }
    }

    /**
     * Writes exactly one byte per character while walking from the last character to the first, so
     * the byte order is the reverse of the string order. Characters found in characterAR are
     * mapped through one of the three tables, and a space becomes byte -1. Parentheses are swapped
     * so they still face the right way after reversal. Anything else keeps only the first byte of
     * its UTF-8 encoding.
     */
    public static byte[] text40ToByte2(String text) throws Exception
    {
        byte[] tByte=new byte[text.length()];
        int lastB=-1;

        //Convert Text to Letter by Letter
        int zIndex=text.length();
        // isBegin describes the character after the current one in string order, which was
        // processed on the previous pass. It starts true for the last character and is true after
        // any separator.
        boolean isBegin=true;
        boolean isEnd;

        while (zIndex > 0)
        {
            String tempZ = text.substring(zIndex - 1, zIndex);

                //Get Is End
            if(zIndex==1){
                // zIndex 1 is the first character of the string, which has nothing before it.
                isEnd=true;
            }
            else{
                // A space or one of . , ? ! : before the current character also counts as an end.
                String tn=text.substring(zIndex-2,zIndex-1);
                isEnd=tn.equals(" ")||tn.equals(".")||tn.equals(",")||tn.equals("?")||tn.equals("!")||tn.equals(":");
            }


            byte xByte = 0;
            if(!tempZ.equals(" "))
            {
                for(int i=0;i<characterAR.length;i++)
                {
                    if (tempZ.equals(characterAR[i])) {
                        // firstAr is used whenever the following character is a separator or
                        // absent. Otherwise lastAr is used when the preceding one is a separator
                        // or absent, and middleAr when neither holds. Example: in a three-letter
                        // word between spaces, the last letter gets firstAr, the middle letter
                        // middleAr and the first letter lastAr.
                        if(!isBegin&&!isEnd)
                            xByte=middleAr[i];
                        else if(!isBegin&&isEnd)
                            xByte=lastAr[i];
                        else if(isBegin)
                            xByte=firstAr[i];
                    }
                }
            }
            else
            {
                // -1 is nonzero, so the space is written directly below instead of taking the
                // UTF-8 path.
                xByte=-1;
            }

            // Set after the lookup, so it applies to the next character processed, the one before
            // this in string order.
            isBegin=tempZ.equals(" ")||tempZ.equals(".")||tempZ.equals(",")||tempZ.equals("?")||tempZ.equals("!")||tempZ.equals(":");

            byte[] tEnglishByte;
            // None of the table bytes is 0, so 0 means the character was not in characterAR.
            if(xByte!=0)
            {
                lastB++;
                tByte[lastB]=xByte;
            }
            else
            {
                if(tempZ.equals("("))
                    tempZ=")";
                else if(tempZ.equals(")"))
                    tempZ="(";
                // Keeping only the first UTF-8 byte keeps the output at one byte per character.
                tEnglishByte=tempZ.getBytes("UTF-8");
                lastB++;
                tByte[lastB]=tEnglishByte[0];
            }
            zIndex--;
        }

        // Every pass writes one byte, so lastB+1 equals text.length().
        byte[] tFinal=new byte[lastB+1];

        for(int z=0;z<tFinal.length;z++)
        {
            tFinal[z]=tByte[z];
        }

        return tFinal;
    }

    /**
     * Splits text on line feeds, trims each line and converts it with getArabic1, then ends every
     * line, including the last, with byte 10. A newline at the head of the remaining text is
     * skipped but still yields its byte 10. Text without any newline goes straight to getArabic1
     * with no added line feed. Example: "\nA\nB" gives 10, bytes for A, 10, bytes for B, 10.
     */
    public static byte[] textToByte(String textP) throws Exception
    {
        String text=textP;
        try
        {
            if(text.indexOf("\n")<0)
                return getArabic1(text);
            else
            {
                byte[] tDyn=new byte[text.length()*2];
                int xByte=-1;

                while (text.indexOf("\n")>=0)
                {
                    if(text.indexOf("\n")==0)
                        text=text.substring(text.indexOf("\n")+1,text.length());
                    else
                    {
                        String temp=text.substring(0,text.indexOf("\n")).trim();
                        text=text.substring(text.indexOf("\n")+1,text.length());

                        byte[] b2=getArabic1(temp);
                        for(int z=0;z<b2.length;z++)
                        {
                            xByte++;
                            tDyn[xByte]=b2[z];
                        }

                    }

                    xByte++;
                    tDyn[xByte]=10;
                }

                byte[] t2=getArabic1(text);
                for(int z=0;z<t2.length;z++)
                {
                    xByte++;
                    tDyn[xByte]=t2[z];
                }
                xByte++;
                tDyn[xByte]=10;

                byte[] tByte=new byte[xByte+1];
                for(int z=0;z<tByte.length;z++)
                {
                    tByte[z]=tDyn[z];
                }
                return tByte;
            }
        }
        catch (Exception ex)
        {
            // On any failure the result is the plain UTF-8 bytes of text as it stands when the
            // exception is thrown.
            return text.getBytes("UTF-8");
        }
    }
}
