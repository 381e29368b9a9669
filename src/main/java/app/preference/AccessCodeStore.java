/*
 * Reads one comma-separated string from the default shared preferences and turns it into a list of
 * codes. Square brackets and surrounding spaces are stripped, and empty entries are dropped. The
 * list is built on the first getAccessCodes call and then kept in the instance.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Reads the access codes kept as a comma-separated list in the default preferences.
 */
public class AccessCodeStore {


    private final SharedPreferences prefs;

    /**
     * Stays null until first requested. Once loaded it is never reread, so later preference
     * changes are not seen by this instance.
     */
    private ArrayList<String> accessCodes;

    private static final String PREF_KEY_ACCESS_CODES = "PreferenceAccessCode";

    public AccessCodeStore(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private ArrayList<String> loadAccessCodes() {
        ArrayList<String> result = new ArrayList<>();
        String stringArrayString = prefs.getString(PREF_KEY_ACCESS_CODES, null);
        // With no stored value, an empty list is returned and cached.
        if (stringArrayString == null) {
            return result;
        }

        // "[12, 34]" splits into "[12" and " 34]", which sanitizeCode turns into "12" and "34". An
        // empty piece, as in "a,,b", is skipped.
        String[] accessCodes = stringArrayString.split(",");

        if (accessCodes != null && accessCodes.length > 0) {
            for (String code : accessCodes) {
                String sanCode = sanitizeCode(code);
                if (sanCode != null && !sanCode.equals("")) {
                    result.add(sanCode);
                }
            }
        }

        return result;
    }

    private String sanitizeCode(String code) {
        String result = code;

        // Brackets are removed anywhere in the piece, not only at its ends.
        if (result != null && result.contains("[")) {
            result = result.replace("[", "");
        }

        if (result != null && result.contains("]")) {
            result = result.replace("]", "");
        }

        if (result != null) {
            result = result.trim();
        }

        return result;
    }

    public ArrayList<String> getAccessCodes() {
        if (accessCodes == null) {
            accessCodes = loadAccessCodes();
        }

        // The cached list itself is returned, so a caller that changes it changes what later calls
        // return.
        return this.accessCodes;
    }
}
