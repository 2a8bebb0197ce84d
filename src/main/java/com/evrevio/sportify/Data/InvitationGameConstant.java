/*
 * Keeps process-wide static state: a mutable game-detail list and a JSON string.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class InvitationGameConstant {

    public static List<GameDetailData> invitationGameListDatas = new ArrayList<>();
    public static String stateJson;

}
