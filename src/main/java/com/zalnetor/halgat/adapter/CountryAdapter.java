package com.zalnetor.halgat.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.Country;

/**
 * Adapter of the country spinners. It starts empty; the screens add the countries once
 * countries.dat is read.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context) {
        super(context, R.layout.spinner_item);
        setDropDownViewResource(R.layout.spinner_item);
    }
}
