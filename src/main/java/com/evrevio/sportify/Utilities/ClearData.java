package com.evrevio.sportify.Utilities;

import com.evrevio.sportify.Data.BookingPagePosition;
import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.InvitationGameConstant;
import com.evrevio.sportify.Data.NotificationListConstant;
import com.evrevio.sportify.Data.OpenGameConstant;
import com.evrevio.sportify.Data.PastBookingConstant;
import com.evrevio.sportify.Data.ReserveBookingConstant;
import com.evrevio.sportify.Data.RewardConstants;
import com.evrevio.sportify.Data.TabLayoutConstant;
import com.evrevio.sportify.Data.UpcomingBookingConstant;
import com.evrevio.sportify.Data.UserProfileData;

/**
 * Resets static shared state so a later session starts with empty lists and default positions.
 */
public class ClearData {
    /**
     * Lists are cleared in place rather than replaced, so code holding references to them sees
     * them empty.
     */
    public static void clearConstant(){
        //clear ongoing bookingList
        UpcomingBookingConstant.bookingDataList.clear();

        //clear past bookingList
        PastBookingConstant.bookingDataList.clear();

        //clear request bookingList
        ReserveBookingConstant.bookingDataList.clear();

        //reset position var
        BookingPagePosition.position = 0;

        //Reset Reward State
        RewardConstants.rewardState = null;

        //reset state selected and stateCode
        CourtsConstant.stateSelected = null;
        // State selection and code are cleared together so neither outlives the other.
        CourtsConstant.stateCode = null;

        //reset court list data
        CourtsConstant.ClearBranches();

        //reset user profile
        UserProfileData.profileJson = "";
        // Profile JSON resets to an empty string rather than null, unlike the other state fields.
        UserProfileData.profilePicBitmap = null;

        //reset position
        TabLayoutConstant.position = 0;

        //reset created game list
        CreatedGameConstant.stateJson = null;
        // Cached state JSON and list data are reset as a pair for each game list.
        CreatedGameConstant.createdGameListDatas.clear();

        //reset invitation game list
        InvitationGameConstant.stateJson = null;
        InvitationGameConstant.invitationGameListDatas.clear();

        //reset open game list
        OpenGameConstant.stateJson = null;
        OpenGameConstant.openGameListDatas.clear();

        //reset notification list
        NotificationListConstant.notificationListDataList.clear();
    }
}
