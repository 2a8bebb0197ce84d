package com.evrevio.sportify.Utilities;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both list helpers expect the payload under the "data" key. Callers must handle a null return
 * when the response is null.
 */
public class GsonUtil {

    // Parses the "data" array of the response and appends the items to the given list
    public static <T> List<T> toList(String response, Type typeOfT, List<T> datalist) {

        Gson g = new Gson();
        try {
            List<T> listofdata;
            // A null response returns null rather than the passed list. Callers that chain on the
            // result must check for null.
            if (response == null) {
                return null;
            } else {
                JSONObject rootobject = new JSONObject(response);
                JSONArray contentarray = rootobject.getJSONArray("data");
                listofdata = g.fromJson(contentarray.toString(), typeOfT);
                // Appends without clearing, so calling this for successive pages accumulates all
                // items in one list.
                datalist.addAll(listofdata);
            }
        } catch (Exception ex) {
            // Any parse failure is swallowed and the list comes back unchanged, since addAll runs
            // only after a successful parse.
            ex.printStackTrace();
        }
        return datalist;

    }

    // Parses the "data" object of the response and replaces the contents of the given list
    public static <T> List<T> toUserList(String response, Type typeOfT, List<T> datalist) {

        Gson g = new Gson();
        try {
            List<T> listofdata;
            if (response == null) {
                return null;
            } else {
                JSONObject rootobject = new JSONObject(response);
                JSONObject contentobject = rootobject.getJSONObject("data");
                // the one object, as a list of one for the list type
                listofdata = g.fromJson("[" + contentobject.toString() + "]", typeOfT);
                // The clear runs only after parsing succeeds, so a malformed response keeps the
                // previous contents instead of emptying the list.
                datalist.clear();
                datalist.addAll(listofdata);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return datalist;

    }

    // Method return size
    public static <T> int resultSize(String response, Type typeOfT) {

        Gson g = new Gson();
        List<T> listofdata = new ArrayList<>();
        try {
            if (response == null) {
                return 0;
            } else {
                JSONObject rootobject = new JSONObject(response);
                // Reads the "content" key, not "data". A missing key or bad JSON yields 0.
                JSONArray contentarray = rootobject.getJSONArray("content");
                listofdata = g.fromJson(contentarray.toString(), typeOfT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listofdata.size();

    }
}
