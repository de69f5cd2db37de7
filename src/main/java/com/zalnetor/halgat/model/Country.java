package com.zalnetor.halgat.model;

import android.content.Context;

/**
 * One line of assets/countries.dat, written as "name;dialing code", for example
 * "Saudi Arabia;966". The spinners show the name with its code.
 */
public class Country {
    String name = "";
    int countryCode;

    public Country(Context context, String line, int index) {
        String[] parts = line.split(";");
        name = parts[0];
        countryCode = Integer.parseInt(parts[1].trim());
    }

    public int getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return name + " (+" + countryCode + ")";
    }
}
