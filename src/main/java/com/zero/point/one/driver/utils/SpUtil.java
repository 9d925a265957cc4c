/*
 * Keeps one private SharedPreferences file behind a process-wide instance. Ints and booleans are
 * stored directly, and any Serializable object or list is stored as a Base64 string of its
 * Java-serialised bytes, which getObject and getList decode. Writes use apply(), so the in-memory
 * value changes at once and the disk write follows later.
 */
package com.zero.point.one.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own preference file. Objects and lists are stored with Java serialisation and Base64,
 * so they come back as their own classes (they must be Serializable).
 */
public class SpUtil {

    private static final String FILE_NAME = "sp_util";
    /**
     * Shared by all callers; getInstance replaces it when a different application context is
     * passed.
     */
    private static SpUtil instance;

    private final Context appContext;
    private final SharedPreferences sp;

    SpUtil(Context appContext) {
        this.appContext = appContext;
        this.sp = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context (e.g. an adapter's context before it is bound) keeps the existing instance.
     */
    public static synchronized SpUtil getInstance(Context context) {
        if (context == null && instance != null) {
            return instance;
        }
        // The application context is held instead of the caller's, so the singleton does not keep
        // an activity alive; a context whose application context is null is used as it is.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Compared by identity: a new instance is built only on first use or when another context
        // object arrives, and the old one is dropped.
        if (instance == null || instance.appContext != app) {
            instance = new SpUtil(app);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public Object getObject(String key) {
        String data = sp.getString(key, null);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // Undecodable Base64 (IllegalArgumentException), a corrupt stream or a class that can
            // no longer be loaded all read as absent, the same as a missing key.
            return null;
        }
    }

    public void putObject(String key, Object object) {
        // Null removes the key, so a later getObject returns null just as for a key that was never
        // set.
        if (object == null) {
            sp.edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // A serialisation failure such as NotSerializableException is thrown before anything
            // is written, so the old value stays stored.
            throw new IllegalArgumentException("Not serialisable: " + key, e);
        }
        sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        // The cast checks only that the value is a List; element types are not checked, so a wrong
        // T fails later, where an element is used.
        return (List<T>) getObject(key);
    }

    public void putList(String key, List<?> list) {
        // Copying into an ArrayList makes the container serialisable whatever List type was
        // passed, so only the elements must be Serializable; getList then returns an ArrayList.
        putObject(key, list == null ? null : new ArrayList<>(list));
    }

    public void clear() {
        // Removes every key in the sp_util file.
        sp.edit().clear().apply();
    }
}
