/*
 * Static helpers that turn arrays and lists into delimited strings, convert between int and long
 * arrays, and parse strings into ints, booleans and int arrays. They also read the Wi-Fi MAC
 * address and map Calendar day and month constants to small numbers. Every method is stateless,
 * and on null or unparsable input it returns an empty string, an empty array, false or zero
 * instead of throwing. Only getMacAddress touches shared state, the logManager singleton, which it
 * uses to trace why the address came back empty.
 */
package com.ralsania.wearchargingwidget.framework.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralsania.wearchargingwidget.framework.managers.logManager;

import java.util.ArrayList;
import java.util.Calendar;

public class tools {

    /**
     * Every element is followed by ", ", so the result keeps a trailing separator: {1, 2} gives
     * "1, 2, " and an empty array gives "".
     */
    public static String printIntList(int[] list){
        if(list == null)
            return "";
        String str = "";
        for(int i=0;i<list.length;i++){
            str = str + list[i] + ", ";
        }
        return str;

    }

    public static String printLongList(long[] list){
        if(list == null)
            return "";
        String str = "";
        for(int i=0;i<list.length;i++){
            str = str + list[i] + ", ";
        }
        return str;

    }

    /**
     * Each element is followed by ";", including the last, so ["a", "b"] gives "a;b;". A null
     * element is written as "null" by string concatenation.
     */
    public static String printStringArrayList(ArrayList<String> list){
        if(list == null)
            return "";
        String str = "";
        for(int i=0;i<list.size();i++){
            str = str + list.get(i) + ";";
        }
        return str;

    }
    public static String printIntegerArrayList(ArrayList<Integer> list){
        if(list == null)
            return "";
        String str = "";
        for(int i=0;i<list.size();i++){
            str = str + String.valueOf(list.get(i)) + ";";
        }
        return str;

    }

    /**
     * Widening each value loses nothing. A null input gives an empty array rather than null, so
     * callers can loop over the result without checking it.
     */
    public static long[] convertArrayIntToLong(int[] param){
        long[] ret;
        if(param == null)
            ret = new long[0];
        else {
            ret = new long[param.length];
            for (int i = 0; i < param.length; i++) {
                ret[i] = param[i];
            }
        }
        return ret;

    }

    /**
     * The cast cannot throw, so the catch never runs and values outside the int range are cut to
     * their low 32 bits.
     */
    public static int[] convertArrayLongToInt(long[] param){
        int[] ret;
        if(param == null)
            ret = new int[0];
        else {
            ret = new int[param.length];
            for (int i = 0; i < param.length; i++) {
                try {
                    ret[i] = (int) param[i];
                } catch (Exception e) {
                    ret[i] = -1;
                }
            }
        }
        return ret;

    }

    public static long convertIntToLong(int param){
        return param;

    }

    /**
     * The cast keeps only the low 32 bits, so 4294967297L (2^32 + 1) gives 1.
     */
    public static int convertLongToInt(long param){
        try {
            return (int) param;
        }catch (Exception e){
            return -1;
        }
    }

    public static String getStr(String str){
        if(str == null)
            return "";
        else
            return str;
    }

    /**
     * Returns 0 for null, for "" and for anything Integer.decode rejects, so "abc", " 5" and "0"
     * all give 0.
     */
    public static int getInt(String str){
        int rtn=0;
        if(str!=null && !str.equals("")) {
            try {
                // Leading zeros are stripped so that Integer.decode does not read the string as
                // octal; "010" gives 10, not 8. A single "0" and the "0x" of hex are kept.
                while (str.indexOf("0") == 0 && str.length() != 1 && Character.isDigit(str.charAt(1))){
                    str = str.substring(1);
                }
                // Integer.decode also takes a sign and "0x" or "#" hex prefixes, so "0x1F" gives
                // 31. A value beyond the int range throws, and the method returns 0.
                rtn = Integer.decode(str);
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    /**
     * The match is exact and case-sensitive, so "True" and " true" both give false.
     */
    public static boolean getBoolean(String str){
        if(str!=null && str.equals("true"))
            return true;
        else
            return false;
    }

    /**
     * Splits on commas without trimming, so "1,2,3" gives {1, 2, 3}. "1, 2" fails on " 2", and the
     * whole result is then empty, not partial. Unlike getInt, leading zeros are not stripped, so a
     * piece such as "010" is decoded as octal 8.
     */
    public static int[] getIntTab(String str){
        int[] rtn;
        if(str == null || str.equals("")){
            rtn = new int[0];
        }
        else {
            try {
                String[] tab = str.split(",");
                rtn = new int[tab.length];
                for (int i = 0; i < tab.length; i++) {
                    rtn[i] = Integer.decode(tab[i]);
                }
            } catch (Exception e) {
                rtn = new int[0];
            }
        }
        return rtn;
    }

    /**
     * Walks from the context to the WifiManager, then the connection info, then the MAC. At the
     * first null it returns "" and traces which step failed.
     */
    public static String getMacAddress(Context appContext) {
        String mac="";
        if (appContext == null)
            return mac;
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if(wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if(wi != null) {
                mac = wi.getMacAddress();
                if(mac == null) {
                    logManager.getInstance().trace("Tools", "getMacAddress mac is null :(");
                    mac = "";
                }
            }
            else
                logManager.getInstance().trace("Tools", "getMacAddress wi is nul :(");
        }
        else
            logManager.getInstance().trace("Tools", "getMacAddress wm is nul :(");
        return mac;
    }


    /**
     * Monday maps to 1 through Saturday to 6. Sunday and any other value fall through to 0.
     */
    public static int getDayOfTheWeek(int androidValue){
        int rtn = 0;
        if (androidValue == Calendar.MONDAY){
            rtn = 1 ;
        }
        else if (androidValue == Calendar.TUESDAY){
            rtn = 2;
        }
        else if (androidValue == Calendar.WEDNESDAY){
            rtn = 3;
        }
        else if (androidValue == Calendar.THURSDAY){
            rtn = 4;
        }
        else if (androidValue == Calendar.FRIDAY){
            rtn = 5;
        }
        else if (androidValue == Calendar.SATURDAY){
            rtn = 6;
        }
        return rtn;
    }

    /**
     * Maps Calendar month constants to 0 for January through 11 for December; any other value
     * gives 0.
     */
    public static int getMonth(int androidValue){
        // Calendar.JANUARY is 0 and the other months follow in order, so each valid month maps to
        // its own constant value. Any value outside 0 to 11 gives 0.
        int rtn = 0;
        if (androidValue == Calendar.FEBRUARY){
            rtn = 1;
        }
        else if (androidValue == Calendar.MARCH){
            rtn = 2;
        }
        else if (androidValue == Calendar.APRIL){
            rtn = 3;
        }
        else if (androidValue == Calendar.MAY){
            rtn = 4;
        }
        else if (androidValue == Calendar.JUNE){
            rtn = 5;
        }
        else if (androidValue == Calendar.JULY){
            rtn = 6;
        }
        else if (androidValue == Calendar.AUGUST){
            rtn = 7;
        }
        else if (androidValue == Calendar.SEPTEMBER){
            rtn = 8;
        }
        else if (androidValue == Calendar.OCTOBER){
            rtn = 9;
        }
        else if (androidValue == Calendar.NOVEMBER){
            rtn = 10;
        }
        else if (androidValue == Calendar.DECEMBER){
            rtn = 11;
        }
        return rtn;
    }

}
