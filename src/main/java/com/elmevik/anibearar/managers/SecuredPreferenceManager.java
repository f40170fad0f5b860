/*
 * Gives static access to the private SharedPreferences file named "secure"; the class has no other
 * member.
 */
package com.elmevik.anibearar.managers;

import android.content.Context;
import android.content.SharedPreferences;

abstract public class SecuredPreferenceManager {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("secure", Context.MODE_PRIVATE);
    }
}
