/*
 * Thin wrapper over the private SharedPreferences file "data": newInstance creates and initialises
 * an instance, setters write through one shared editor and commit at once, and getters read with
 * fixed defaults.
 */
package com.ixvivik.flashpaint.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    SpUtils sp;

    /**
     * Works only on instances from newInstance; one made with new SpUtils() has a null editor, so
     * every call does nothing or returns the fallback.
     */
    public SpUtils newInstance(Context context) {
        sp = new SpUtils();
        sp.init(context);
        return sp;
    }

    private void init(Context context) {
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void sInt(String name, int value) {
        if (editor != null) {
            editor.putInt(name, value);
        }
        // commit writes synchronously on the calling thread before returning.
        commit();
    }

    public int gInt(String name) {
        if (editor != null) {
            return sharedPreferences.getInt(name, 0);
        }
        return 0;
    }

    public void sString(String name, String value) {
        if (editor != null) {
            editor.putString(name, value);
        }
        commit();
    }

    public String gString(String name) {
        if (editor != null) {
            return sharedPreferences.getString(name, "");
        }
        return "";
    }

    public void sBool(String name, boolean value) {
        if (editor != null) {
            editor.putBoolean(name, value);
        }
        commit();
    }

    public boolean gBool(String name) {
        if (editor != null) {
            // An absent key reads as true here, while an uninitialised instance returns false.
            return sharedPreferences.getBoolean(name, true);
        }
        return false;
    }

    public void delete(String name) {
        if (editor != null) {
            editor.remove(name);
        }
        commit();
    }

    private void commit() {
        if (editor != null) {
            editor.commit();
        }
    }

}
