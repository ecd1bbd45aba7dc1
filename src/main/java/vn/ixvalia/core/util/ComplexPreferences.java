package vn.ixvalia.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that keep objects as JSON. Changes are kept only once commit is called.
 */
public class ComplexPreferences {
    private static final String DEFAULT_NAME = "complex_preferences";
    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, mode);
        editor = preferences.edit();
    }

    /** A null name means the one default file. */
    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    /** Null when nothing is stored under key. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public void deleting(String key) {
        editor.remove(key);
    }

    public void commit() {
        editor.commit();
    }
}
