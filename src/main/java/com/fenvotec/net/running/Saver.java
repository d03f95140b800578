/*
 * Writes a single float record under a given key to the app's default shared preferences, and
 * reads the distance, max-speed and level records into sv1, sv2 and sv3, each 0 when absent.
 */
package com.fenvotec.net.running;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public  class Saver {

    public  float sv1, sv2, sv3;
    SharedPreferences sp;

    public  void SaveRec(String key, float NewRec, Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putFloat(key, NewRec);
        ed.commit();

    }
    public  void LoadRec(Context context){
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sv1 = sp.getFloat("dis", 0f);
        sv2 = sp.getFloat("max", 0f);
        sv3 = sp.getFloat("lev", 0f);

    }
}
