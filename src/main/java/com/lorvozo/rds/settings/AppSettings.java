package com.lorvozo.rds.settings;

import android.content.Context;

import com.solterix.rds.library.model.AlarmDTO;
import com.solterix.rds.library.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings on the phone, kept in its SharedPreferences.
 */
public class AppSettings {

    private static final String PREFS = "settings";
    private static final String KEY_ALARMS = "alarms";

    /**
     * The stored alarms (a JSON array under "alarms"); none when nothing is stored.
     */
    public static List<AlarmDTO> loadAlarms(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ALARMS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(JsonUtil.fromJson(json, AlarmDTO[].class));
    }
}
