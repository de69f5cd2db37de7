/*
 * Carries one class as Gson parses it: id, name, class number, longitude, latitude and teacherId.
 * Each field is read-only and stays empty when its key is absent.
 */
package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one of a teacher's classes, as FindClasses lists them.
 */
public class Teacher {
    @SerializedName("id")
    String id = "";

    @SerializedName("name")
    String name = "";

    @SerializedName("number")
    String number = "";

    /**
     * Coordinates are kept as strings, not numbers.
     */
    @SerializedName("longitude")
    String longitude = "";

    @SerializedName("latitude")
    String latitude = "";

    @SerializedName("teacherId")
    String teacherId = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getLonitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getTeacherId() {
        return teacherId;
    }
}
