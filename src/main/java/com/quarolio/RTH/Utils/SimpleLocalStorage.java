/*
 * Typed static wrappers over one private SharedPreferences file named by PREFS_NAME, where each
 * write opens its own editor and commits it synchronously. Getters return fixed defaults for
 * absent keys: 0, 0L, 0.0, false or null. Doubles are kept as their raw long bits, and string
 * lists as a count key plus one indexed key per element. PREFS_NAME is public and not final, so
 * assigning it sends all later calls to a different file.
 */
package com.quarolio.RTH.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SimpleLocalStorage {
    public static String PREFS_NAME = "RTH";
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putDouble(Context context, String key, double value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        // The raw IEEE bits go in a long entry so the exact double comes back in getDouble;
        // reading the same key with getLong returns the bit pattern, not the number.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        // Absent keys give null, so callers must handle null rather than an empty string.
        String text = prefs.getString(key, null);
        return text;
    }

    public static double getDouble(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        double defaultValue = 0;
        // An absent key yields the bits of 0.0, which decode back to 0.0.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static boolean saveArray(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Layout example: key "cities" with ["A","B"] writes cities_size=2, cities_0="A",
        // cities_1="B". Entries beyond the new size left from an earlier, longer save stay in the
        // file but loadArray never reads them.
        editor.putInt(key + "_size", values.size()); 
        for (int i = 0; i < values.size(); i++) {
            editor.remove(key + "_" + i);   // remove the key first
            editor.putString(key + "_" + i, values.get(i));
        }
        
        // Returns commit's result, so false means the batch was not written to storage.
        return editor.commit();
    }

    public static ArrayList<String> loadArray(Context context, String key) {
        ArrayList<String> values = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0); 
        for (int i = 0; i < size; i++) {
            // An element key that is absent while the size says it should exist adds null to the
            // list.
            values.add(prefs.getString(key + "_" + i, null));
        }
    
        return values;       
    }

    public static void clearAll(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        // Removes every key in this file, including every array's size and element keys.
        editor.clear();
        editor.commit();
    }
        
    public static void clearItem(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit();
        // Removes one exact key; passing an array's base key removes nothing, since its entries
        // live under the "_size" and "_i" suffixed keys.
        editor.remove(key);
        editor.commit();
    }
}
