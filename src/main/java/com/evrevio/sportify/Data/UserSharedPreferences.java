/*
 * Wraps the app's private "userData" SharedPreferences file with string and int helpers, reached
 * through a lazily created shared instance. Writes use apply, which updates the in-memory values
 * at once and queues the disk write in the background. Reads of a missing key return "" for
 * strings and 0 for ints.
 */
package com.evrevio.sportify.Data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedPreferences {
    private static UserSharedPreferences mySharedPreferences;
    private SharedPreferences sharedPreferences;

    /**
     * The Context passed on the first call creates the instance; later calls return that same
     * instance and ignore their argument.
     */
    public static UserSharedPreferences getInstance(Context context){
        if (mySharedPreferences == null){
            mySharedPreferences = new UserSharedPreferences(context);
        }
        return mySharedPreferences;
    }
    /**
     * The constructor is public as well, so separate instances can exist, but each one opens the
     * same named file.
     */
    public UserSharedPreferences(Context context){
        this.sharedPreferences = context.getSharedPreferences("userData",Context.MODE_PRIVATE);
    }
    public void saveData(String key, String value){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public void saveBadgeCountData(String key,int num){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(key, num);
        editor.apply();
    }
    public int getBadgeCountData(String key){
        if (this.sharedPreferences != null)
            return this.sharedPreferences.getInt(key, 0);
        else
            return 0;
    }
    public String getData(String key){
        if (this.sharedPreferences != null)
            return this.sharedPreferences.getString(key, "");
        else
            return "";
    }
    /**
     * Clear removes every key in this file at once, including the "token" value that the profile
     * request reads.
     */
    public void clearData(){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
    /**
     * Unlike getData, this tells a missing key apart from one that holds "".
     */
    public boolean hasKey(String key){
        if (sharedPreferences.contains(key))
            return true;
        return false;
    }
}
