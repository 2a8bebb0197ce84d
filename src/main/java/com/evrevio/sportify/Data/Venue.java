package com.evrevio.sportify.Data;

import android.os.Parcel;

/**
 * The venue picked on the venue search screen and handed back to the game screens under the extra
 * "venue". It is a Branch (same fields and parcel layout) with its own CREATOR, so the parcel comes
 * back as a Venue. A venue typed by the user has an empty branchId and empty address parts.
 */
public class Venue extends Branch {

    public Venue() {
    }

    /**
     * Copies the fields a game needs from a listed branch; a missing address part becomes "" so
     * the callers can compare and join them.
     */
    public Venue(Branch branch) {
        branchId = branch.branchId;
        branchName = branch.branchName;
        branchAddress = branch.branchAddress == null ? "" : branch.branchAddress;
        branchCity = branch.branchCity == null ? "" : branch.branchCity;
        branchState = branch.branchState == null ? "" : branch.branchState;
        branchPostalCode = branch.branchPostalCode == null ? "" : branch.branchPostalCode;
        businessSegmentCode = branch.businessSegmentCode;
        latitude = branch.latitude;
        longtitude = branch.longtitude;
    }

    /**
     * A venue that is only a typed name, not a listed branch.
     */
    public Venue(String branchName) {
        this.branchName = branchName;
        branchId = "";
        branchAddress = "";
        branchCity = "";
        branchState = "";
        branchPostalCode = "";
    }

    protected Venue(Parcel in) {
        super(in);
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
