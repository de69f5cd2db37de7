/*
 * Carries a student account as Gson parses it. Every field is a string that stays empty when its
 * key is absent, and none can be changed after parsing.
 */
package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a student account.
 */
public class Student {
    @SerializedName("id")
    String id = "";

    @SerializedName("name")
    String name = "";

    @SerializedName("mobileNumber")
    String mobileNumber = "";

    @SerializedName("email")
    String email = "";

    @SerializedName("password")
    String password = "";

    /**
     * Kept as a string here, unlike the int that Country.getCountryCode returns.
     */
    @SerializedName("countryCode")
    String countryCode = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
