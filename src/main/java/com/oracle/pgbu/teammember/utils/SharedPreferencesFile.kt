/*
 * Persists lists of model objects and a review-type string in the app's default SharedPreferences,
 * storing each list as one Gson JSON string under a key the caller supplies. Each save method
 * turns its list into JSON with Gson and hands the string to an editor, and its matching get
 * method reads the same key back and rebuilds the list with a TypeToken. Every method uses the
 * same default preferences file, so two kinds of list saved under one key overwrite each other,
 * and a key must be read with the getter for the type saved under it.
 */
package com.oracle.pgbu.teammember.utils

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import java.lang.reflect.Type

object SharedPreferencesFile {

    @JvmStatic
    fun saveArrayList(list: ArrayList<StatusCountModel>, key: String?, context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }

    @JvmStatic
    fun getArrayList(key: String, context: Context): ArrayList<StatusCountModel> {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = sharedPref.getString(key, "")
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // StatusCountModel objects rather than generic maps.
        val type: Type = object : TypeToken<ArrayList<StatusCountModel?>?>() {}.type
        // A key never saved yields the default "", so a missing or empty entry returns a new empty
        // list without calling Gson; text that is not valid JSON for this type makes Gson throw.
        return if (json == null || json == "") {
            ArrayList()
        } else {
            gson.fromJson<ArrayList<StatusCountModel>>(json, type)
        }
    }

    @JvmStatic
    fun saveCheckedActionRequiredArrayList(list: ArrayList<ActionRequiredGroupByChildModel>, key: String?, context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }

    @JvmStatic
    fun getCheckedActionRequiredArrayList(key: String, context: Context): ArrayList<ActionRequiredGroupByChildModel> {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = sharedPref.getString(key, "")
        val type: Type = object :
            TypeToken<ArrayList<ActionRequiredGroupByChildModel?>?>() {}.type
        return if (json == null || json == "") {
            ArrayList()
        } else {
            gson.fromJson<ArrayList<ActionRequiredGroupByChildModel>>(json, type)
        }
    }

    @JvmStatic
    fun saveCheckedArrayList(list: ArrayList<ActionRequiredGroupByChildModel>, key: String?, context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }

    @JvmStatic
    fun getCheckedArrayList(key: String, context: Context): ArrayList<ActionRequiredGroupByChildModel> {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = sharedPref.getString(key, "")
        val type: Type = object :
            TypeToken<ArrayList<ActionRequiredGroupByChildModel?>?>() {}.type
        return if (json == null || json == "") {
            ArrayList()
        } else {
            gson.fromJson<ArrayList<ActionRequiredGroupByChildModel>>(json, type)
        }
    }

    @JvmStatic
    fun deletePreferences(context: Context){
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        // This commit writes the reviewType removal at once; the checkedItemsList removal staged
        // next is written by the second commit.
        editor.remove("reviewType").commit()
        editor.remove("checkedItemsList")
        editor.commit()
    }
    /* *
    This function which is used to update reviewType
    Description -       Function which is used to update reviewType
    @param key - String type
    @param reviewType - String type
    @param context - Activity context.
    @return returns nothing
    */
    @JvmStatic
    fun setReviewType(key: String, reviewType: String, context: Context) {
        val sharedPref =
            PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        editor.putString(key, reviewType)
        editor.apply()
    }
    /* *
    This function which is used to read reviewType
    Description -       Function which is used to read reviewType
    @param key - String type
    @param context - Activity context.
    @return returns the stored reviewType, or "None" if not set
    */
    @JvmStatic
    fun getReviewType(key: String, context: Context): String? {
        val sharedPrefs =
            PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPrefs.getString(key,"None")
    }
}
