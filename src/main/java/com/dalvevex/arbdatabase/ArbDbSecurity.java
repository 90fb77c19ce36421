/*
 * Decides the app's license state and keeps it in the shared static buyApp, which isDemo and
 * getTitleActive read afterwards. chackKey and chackCurrentKey build two encrypted device
 * identifiers, each prefixed by the app mode, and pass them to chackKeyIMEI. chackKeyIMEI compares
 * the registration key against AES-derived keys: a lifetime key, a fixed-year key, or a key for a
 * dated expiry. A match sets isFull or, through checkActiveDay, the remaining day count. The
 * remaining methods keep a block flag and a running bill total in small files under external
 * storage.
 */
package com.dalvevex.arbdatabase;

import android.os.Environment;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//-----------------------------------------------------
public class ArbDbSecurity {
	// ================================================		
	public static ArbDbClass.BuyApp buyApp=new ArbDbClass.BuyApp();


	// ================================================			
	public static boolean isDemo(){
		try {			
			// The flags are checked in this order, so a full or subscription license counts as
			// non-demo even when day is 0.
			if (buyApp.isFull) return false;
			if (buyApp.isSubscription) return false;
			if (buyApp.day>0) return false;		
			
		} catch (Exception e) {
			// An exception falls through to the return below, so any failure reports the app as
			// demo.
			ArbDbGlobal.addError("0056", e);
		}
		return true;
	}
	
	//=====================================
	public static String getTitleActive(){
		try {
			// The checks follow the same order as isDemo, so a full license wins over a
			// subscription or a day count when several are set.
			if (buyApp.isFull) return ArbDbGlobal.getLang(R.string.full_version_lifetime);
			if (buyApp.isSubscription) return ArbDbGlobal.getLang(R.string.monthly_subscription);
			if (buyApp.day>0) return ArbDbGlobal.getLang(R.string.license)+" "+Integer.toString(buyApp.day)+" "+ArbDbGlobal.getLang(R.string.days_remaining);		
			
		} catch (Exception e) {
			ArbDbGlobal.addError("0056", e);
		}
		// Returns an empty title when the app is in demo state or the lookup fails.
		return "";
		
	}	
	
	//=====================================
	public static String getOrderID(){
		// The order ID is only reported while the subscription flag is set; otherwise callers get
		// an empty string.
		if (buyApp.isSubscription) return ArbDbGlobal.activity.orderSubscriptionID;
		return "";
		
	}	
	
	
	//=====================================	
     public static String getKey(String enc){
		try {
			// Every license key is the trimmed AES output for its input under one fixed key, so
			// equal inputs always give equal keys.
			return new ArbAES().encrypt(enc,"AES_KEY_PLACEHOLDER").trim();

		} catch (Exception e) {
			ArbDbGlobal.addError("0056", e);
			// An empty result cannot equal a real registration key unless that key is itself
			// empty.
			return "";
		}
	}

     //=====================================	
	public static String getKeyBill(String IMEI,String lastDate){
		try {			
			// Line breaks are removed because encrypted output may wrap, and wrapped text would
			// never equal a one-line registration key.
			return getKey(IMEI+lastDate).replace("\n", "");
		} catch (Exception e) {
			ArbDbGlobal.addError("0056", e);
			return  "";
		}
	}
	
	//=====================================	
     public static String getStartApp(){
		// The mode prefix makes the same device give a different identifier, and so a different
		// key, in each app mode.
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account )return  "acc";
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution )return  "distribution";
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter )return  "waiter";
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket )return  "pocket";			
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) return   "catalogue";
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) return  "part";				
		// For POS the prefix is "pos", or "poshawsbh" when isHawsbh1 is set.
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) return  ("pos")+(ArbDbTypeApp.isHawsbh1?"hawsbh":"");
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) return "business";				
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) return "simplified";
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) return "admin";				
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Manager) return  "manager";					
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) return "customer";				
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) return  "display";	

		// Any mode not listed above falls back to this prefix.
		return  "mhm";
	}
	

	
	//=====================================	
     public static String getIMEI1(ArbDbStyleActivity activity){

		try {

			// The mode prefix goes before the device ID, so the encrypted identifier depends on
			// both.
			String result=getStartApp()+ArbSecurity.getIMEI(activity);
			 result=ArbDbGlobal.encrypt(result).trim();
             // Stripping line breaks keeps the identifier on one line, as chackKeyIMEI needs for
             // its string compare.
             return  result.replace("\n", "");
		} catch (SecurityException e) {
			ArbDbGlobal.addError("0056", e);
			return  "";
		}
	}
	
	
	//=====================================	
     public static String getIMEI2(ArbDbStyleActivity activity){
		
		try {
			 // Same as getIMEI1, but uses getIMEI_old, so devices registered under the older
			 // identifier still match.
			 String result=getStartApp()+ArbSecurity.getIMEI_old(activity);
			 result=ArbDbGlobal.encrypt(result).trim();
             return  result.replace("\n", "");
		} catch (SecurityException e) {
			ArbDbGlobal.addError("0056", e);
			return  "";
		}
	}	
	
	//=====================================	
	public static String getIMEIFingerprint(ArbDbStyleActivity activity){
		
		try {
			 // The fixed "Fing" prefix replaces the mode prefix, so this identifier is the same in
			 // every app mode.
			 String result="Fing"+ ArbSecurity.getIMEI(activity);
			 result=ArbDbGlobal.encrypt(result).trim();
             return  result.replace("\n", "");
		} catch (SecurityException e) {
			ArbDbGlobal.addError("0056", e);
			return  "";
		}
	}		

	
	
	//=====================================	
     public static void chackKey(ArbDbStyleActivity activity) {
		try {			
			// The subscription flag is set before any key check and stays set even if no key
			// matches.
			if (ArbDbGlobal.activity.isBuyingSubscription) {
				buyApp.isSubscription = true;
			}

			String keyRegister=ArbDbSetting.keyRegister;
			// Both identifiers are checked and the return values are not used; a match takes
			// effect only through the fields chackKeyIMEI sets on buyApp.
			chackKeyIMEI(keyRegister,getIMEI1(activity));
			chackKeyIMEI(keyRegister,getIMEI2(activity));

		} catch (Exception e) {
			ArbDbGlobal.addError("0056", e);
			try {
				// On failure buyApp is replaced with a fresh instance, dropping any flag set
				// before the exception.
				buyApp = new ArbDbClass.BuyApp();
			} catch (Exception e2) {
				ArbDbGlobal.addError("0056", e2);
			}

		}
	}		
	
	
    
    //=================================================
  	public static boolean chackCurrentKey(ArbDbStyleActivity activity,String key) {
  		try {

  			// Unlike chackKey, this stops at the first identifier that matches and reports the
  			// result.
  			if (chackKeyIMEI(key,getIMEI1(activity))) return true;
  	  		if (chackKeyIMEI(key,getIMEI2(activity))) return true;
  	  		return  false;
			  
  		} catch (Exception e) {
  			ArbDbGlobal.addError("0056", e);
  			return  false;
  		}
  	}		    	
	
	//=====================================	  
	// Full key first, then the fixed 2018 key, then a dated key for each of the next 375 days
	public static boolean chackKeyIMEI(String key,String IMEI) {

		// The undated key is the encryption of the identifier alone and grants a lifetime license
		// without touching day.
		if(key.equals(getKey(IMEI))){
			buyApp.isFull=true;
			return  true;
		}
		
		// The fixed-year key is the identifier plus the year string, and its remaining days run to
		// the last day of that year.
		if(key.equals(getKeyBill(IMEI,"2018"))){
			return  checkActiveDay("2018-12-31");
		}
		
		String lastDate;
		Date now = new Date();
		// Each pass formats one day as yyyy-MM-dd, starting today and stepping forward. A key made
		// with any date from today to today plus 374 matches, and checkActiveDay then counts the
		// days left until that date.
		for (int i = 0; i < 375; i++) {
			lastDate=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
			if(key.equals(getKeyBill(IMEI,lastDate))){
				return  checkActiveDay(lastDate);
			}
			now = ArbDateTime.addDay(now, 1);
		}
		
		
		return false;
	}
	//=====================================
	public static boolean checkActiveDay(String lastDate) {
		try {
			Date now = new Date();
			Date last=ArbDateTime.strToDate(lastDate);
			int yearNow=ArbDateTime.getYear(now);
			int yearLast=ArbDateTime.getYear(last);
			int dayNow=ArbDateTime.getDay(now);
			int dayLast=ArbDateTime.getDay(last);
			// Each year by which the last date is ahead adds 365. If getDay gives 360 today and 10
			// for a date one year ahead, dayLast becomes 375 and day becomes 375 - 360 + 1 = 16.
			if(yearLast>yearNow){
				for (int i = 0; i < yearLast-yearNow; i++) {
					dayLast=dayLast+365;
				}

			}
			buyApp.day=dayLast-dayNow+1;
			// A count above 375 or below 0 is set to 0, so the result is true only for 1 to 375
			// days. A last date equal to today gives 1.
			if(buyApp.day>375 || buyApp.day<0) { buyApp.day=0;}
			return buyApp.day>0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0056", e);
			// On a parse failure the day count is cleared, so the app falls back to demo unless
			// isFull or isSubscription is set.
			buyApp.day=0;
			return  false;
		}
	}
	
	
	
    /***************/

    public static boolean isBlockApp() {
        int t = 0;
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            // If storage cannot be written, the app is reported as not blocked, and the flag file
            // is not read.
            if (!sdCard.canWrite()) {
                return  false;
            }

            String file = ArbDbConst.defSecurity + ArbDbConst.defSecurityBlock();
            File sdfile = new File(sdCard, file);
            if (!sdfile.exists()) {
                return  false;
            }
            InputStream inputStream = new FileInputStream(sdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            try {
                // Every line is parsed, but only the last value is kept, so the result depends on
                // the file's final line.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    t = ArbConvert.StrToInt(receiveString);
                }

            } finally {
                inputStream.close();
                bufferedReader.close();
            }
            // Only an exact 1 counts as blocked; any other number, or an exception, gives false.
            return  t == 1;
        } catch (Exception e) {
            ArbDbGlobal.addError("0056", e);

        }
        return  t == 1;
    }

    /***************/

    public static void setBlockApp(boolean useBlock) {
        try {
            String filename = ArbDbConst.defSecurity;
            String file = filename + ArbDbConst.defSecurityBlock();

            File sdCard = Environment.getExternalStorageDirectory();
            if (!sdCard.canWrite()) {
                return;
            }

            ArbDirctory.createDir(filename);

            sdCard = Environment.getExternalStorageDirectory();
            File sdfile=new File(sdCard, file);
            // Unblocking deletes the flag file, and isBlockApp treats a missing file as not
            // blocked.
            if(!useBlock) {

                if (sdfile.exists()) {
                    sdfile.delete();
                }
                return;
            }

            FileOutputStream f=new FileOutputStream(sdfile);
            OutputStreamWriter writer = new OutputStreamWriter(f,  "UTF-8");
            // Writes the single line "1" that isBlockApp looks for.
            writer.append(Integer.toString(1));
            writer.append("\n");

            writer.flush();
            writer.close();

        } catch (Exception e) {
            ArbDbGlobal.addError("0056", e);
        }
    }
/**************/

    public static int loadHistoryBill() {
        int t = 0;
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            if (!sdCard.canWrite()) {
                return 0;
            }

            String file = ArbDbConst.defSecurity + ArbDbConst.defSecurityFile();
            File sdfile = new File(sdCard, file);
            if (!sdfile.exists()) {
                return  0;
            }
            InputStream inputStream = new FileInputStream(sdfile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            try {
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // As in isBlockApp, the last line in the file decides the stored total.
                    t = ArbConvert.StrToInt(receiveString);
                }

            } finally {
                inputStream.close();
                bufferedReader.close();
            }
            return  t;
        } catch (Exception e) {
            ArbDbGlobal.addError("0056", e);

        }
        // If the read fails, the total parsed so far is returned, or 0 if none was parsed.
        return  t;
    }
/**************/


    /**
     * save current count bill for history
     * @param currentCountBills Number of bills until today
     */

    public static int saveHistoryBill(int currentCountBills) {

        // The stored total grows only by how far the current count is above
        // ArbDbSetting.lastCountBills. For a stored 50, a last count of 20 and a current count of
        // 35, the new total is 65; a current count at or below 20 leaves it at 50.
        int t = loadHistoryBill();

        int num = currentCountBills;
        if (num > ArbDbSetting.lastCountBills)
            t = t + (num - ArbDbSetting.lastCountBills);


        try {
            String filename = ArbDbConst.defSecurity;
            String file = filename + ArbDbConst.defSecurityFile();


            File sdCard = Environment.getExternalStorageDirectory();
            if (!sdCard.canWrite()) {
                // The new total is returned even when it cannot be saved, so the caller's value
                // and the file can differ.
                return t;
            }

            ArbDirctory.createDir(filename);

            sdCard = Environment.getExternalStorageDirectory();
            File sdfile = new File(sdCard, file);

            // The file is overwritten with just the number and no line break, and loadHistoryBill
            // reads it back as a single line.
            FileOutputStream f = new FileOutputStream(sdfile);
            OutputStreamWriter writer = new OutputStreamWriter(f, "UTF-8");
            writer.append(Integer.toString(t));

            writer.flush();
            writer.close();

        } catch (Exception e) {
            ArbDbGlobal.addError("0056", e);
        }

        return  t;
    }
}
//-----------------------------------------------------------------------
