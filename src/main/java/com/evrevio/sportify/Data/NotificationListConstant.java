package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class NotificationListConstant {

    /**
     * Process-wide mutable list; every screen that touches it shares the same instance.
     */
    public static List<NotificationListData> notificationListDataList = new ArrayList<>();
    // the last page the cached list holds
    public static int pageNumber = 1;

}
