/*
 * Process-wide static store: a list of GameDetailData records and a state string that is null
 * until set.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class CreatedGameConstant {

    public static List<GameDetailData> createdGameListDatas = new ArrayList<>();
    public static String stateJson;


}
