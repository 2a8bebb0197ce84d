/*
 * Process-wide static cache that any code can read or write through these fields. It holds branch
 * lists, court types and the last-loaded page per sport, state filter data, and the current search
 * strings.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class CourtsConstant {

    public static List<Branch> futsalBranchList = new ArrayList<>();
    public static List<Branch> badmintonBranchList = new ArrayList<>();
    public static List<Branch> golfBranchList = new ArrayList<>();
    // the last page each cached list holds, so a fragment showing the cache pages on from there
    public static int futsalPageNumber = 1, badmintonPageNumber = 1, golfPageNumber = 1;
    public static List<FilterStateListData> filterStateListDatas = new ArrayList<>();
    public static List<String> futsalCourtTypeList = new ArrayList<>();
    public static List<String> badmintonCourtTypeList = new ArrayList<>();
    public static List<String> golfCourtTypeList = new ArrayList<>();
    public static String cityName = "";
    public static String courtType = "";
    public static String stateCode = "";
    public static String stateSelected = "";
    public static String filterState = "";
    public static String filterStateCode = "";
    public static String keyword = "";

    /**
     * Empties the three branch lists, the filter state list and the three court type lists, and
     * blanks city, court type, state and keyword. Page numbers, filterState and filterStateCode
     * keep their values.
     */
    public static void ClearBranches(){


        futsalBranchList.clear();
        badmintonBranchList.clear();
        golfBranchList.clear();
        cityName = "";
        courtType = "";
        stateCode = "";
        stateSelected = "";
        keyword = "";
        filterStateListDatas.clear();
        futsalCourtTypeList.clear();
        badmintonCourtTypeList.clear();
        golfCourtTypeList.clear();

    }


}
