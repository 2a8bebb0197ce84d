package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the branch listing's "stateList": a state, its one-letter code (compared with the
 * region code of the listing) and the names of its cities for the filter's city spinner.
 */
public class FilterStateListData {

    private String id = "";
    private String name = "";
    private String country_id = "";
    private String code = "";
    private String regionCode = "";
    private List<String> citiesDataList = new ArrayList<>();

    public FilterStateListData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Returns the live list the spinner adapter is built on.
     */
    public List<String> getCitiesDataList() {
        return citiesDataList;
    }

    public void setCitiesDataList(List<String> citiesDataList) {
        this.citiesDataList = citiesDataList;
    }
}
