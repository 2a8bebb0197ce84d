/*
 * Shares, across the process, a mutable game-detail list and a JSON string.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class OpenGameConstant {

    public static List<GameDetailData> openGameListDatas = new ArrayList<>();

    public static String stateJson;

}
