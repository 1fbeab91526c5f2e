/*
 * Builds a three-column province, city and county picker from a raw text resource, which the
 * constructor reads once into a nested insertion-ordered map. The province column lists the map's
 * top-level keys. updateCity and updateCounty refill the lower columns from whatever is currently
 * selected. Ending a province selection cascades to both lower columns, while ending a city
 * selection refreshes only the county column. The three getters return each column's current
 * selected text.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenronix.unicorn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * 省、市、区三个滚轮。数据在res/raw/city_selecter.txt：每行“省 市 区 区 ...”。
 */
public class CitySelecterView extends LinearLayout {

    /**
     * Maps province to (city to county list). LinkedHashMap keeps picker order equal to file
     * order. Lines for the same province merge under one key, and a repeated province plus city
     * pair replaces the earlier county list.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> mData =
            new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
    private final ScrollerContentPickerView mProvince, mCity, mCounty;

    public CitySelecterView(Context context) {
        this(context, null);
    }

    public CitySelecterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.city_selecter), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trims the line, then splits it on runs of spaces. For example, "A B C D" gives
                // province A, city B and counties [C, D]. Blank lines and lines without at least
                // one county are skipped.
                String[] parts = line.trim().split(" +");
                if (parts.length < 3) {
                    continue;
                }
                if (!mData.containsKey(parts[0])) {
                    mData.put(parts[0], new LinkedHashMap<String, ArrayList<String>>());
                }
                // Counties are parts[2..end], copied into their own ArrayList.
                mData.get(parts[0]).put(parts[1], new ArrayList<String>(Arrays.asList(parts).subList(2, parts.length)));
            }
            reader.close();
        } catch (IOException e) {
            // A read failure only prints the trace; construction goes on with whatever was parsed
            // so far, which may be an empty map.
            e.printStackTrace();
        }
        // The pickers are created only after parsing, and the order of these calls fixes the
        // left-to-right column order.
        mProvince = addPicker();
        mCity = addPicker();
        mCounty = addPicker();
        mProvince.setData(new ArrayList<String>(mData.keySet()));
        // Must follow mProvince.setData so the city and county columns are filled for the province
        // that starts out selected.
        updateCity();
        mProvince.setOnSelectListener(new ScrollerContentPickerView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                updateCity();
            }
        });
        mCity.setOnSelectListener(new ScrollerContentPickerView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                updateCounty();
            }
        });
    }

    private ScrollerContentPickerView addPicker() {
        ScrollerContentPickerView picker = new ScrollerContentPickerView(getContext());
        // Zero width with weight 1 splits the row's width equally among the three columns.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    private void updateCity() {
        LinkedHashMap<String, ArrayList<String>> cities = mData.get(mProvince.getSelectedText());
        // A province with no map entry, for example when nothing was loaded, passes null to the
        // city picker.
        mCity.setData(cities == null ? null : new ArrayList<String>(cities.keySet()));
        updateCounty();
    }

    private void updateCounty() {
        // Looks the province up again because the city name alone does not identify its map. The
        // map's own county list is handed to the picker.
        LinkedHashMap<String, ArrayList<String>> cities = mData.get(mProvince.getSelectedText());
        mCounty.setData(cities == null ? null : cities.get(mCity.getSelectedText()));
    }

    public String getStringProvince() {
        return mProvince.getSelectedText();
    }

    public String getStringCity() {
        return mCity.getSelectedText();
    }

    public String getStringCounty() {
        return mCounty.getSelectedText();
    }
}
