package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one chapter (surah) of the Quran.
 */
public class Chapter {
    @SerializedName("name")
    String name = "";

    public String getName() {
        return name;
    }
}
