/*
 * Keeps SDK settings in one private SharedPreferences file, storing each "bucket" as a single
 * encoded string under the bucket's key. getBucket hands out one cached PrefsEditor per key. On
 * first access the editor's map is decoded from the stored string, migrated from a separate legacy
 * preferences file of the same name (which is then deleted), or started empty. A PrefsEditor
 * changes only its in-memory map until commit, which re-encodes the whole map through
 * PreferenceCodec and writes it as one string. Writes go through commitEditor, which uses apply on
 * the main thread and commit on other threads.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler for SDK internal configuration storage and access.
 */
public class ConfigManager
{

    private static final String TAG = LogTags.getTag(ConfigManager.class);

    /**
     * The internal name of the preferences file.
     */
    @VisibleForTesting
    static final String PREFERENCES_NAME = "SDK_SHARED_PREFERENCES";

    /**
     * The path is filled with the package name and then the preferences name, so package p and
     * name k give /data/data/p/shared_prefs/k.xml; it is built by hand instead of being taken from
     * the context, which is what the lint suppression allows.
     */
    @SuppressLint("SdCardPath")
    @VisibleForTesting
    static final String PREFS_PATH_FORMAT = "/data/data/%s/shared_prefs/%s.xml";

    /**
     * Created lazily by getInstance and set back to null by reset, so the next getInstance builds
     * a fresh manager.
     */
    private static ConfigManager instance = null;

    /**
     * The single backing file that holds every bucket, each as one encoded string stored under its
     * bucket key.
     */
    @VisibleForTesting
    SharedPreferences preferences;

    /**
     * Holds one editor per bucket key, so every getBucket call for a key returns the same object
     * and sees its values that are not yet committed.
     */
    private ConcurrentHashMap<String, PrefsEditor> cache = new ConcurrentHashMap<String, PrefsEditor>();

    /**
     * Triggers initialization of the storage system.
     */
    private ConfigManager(Context context)
    {
        // CoreContext is initialized here because getBucket later reads the package name and
        // legacy files through CoreContext.getContext().
        CoreContext.initialize(context);
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Singleton access
     */
    public static synchronized ConfigManager getInstance(Context context)
    {
        // Synchronized so that concurrent first callers create only one instance; once it exists,
        // the context passed by later calls is ignored.
        if (instance == null)
        {
            instance = new ConfigManager(context);
        }

        return instance;
    }

    /**
     * Replaces the map rather than clearing it, so the next getBucket for any key rebuilds its
     * editor from what was last written to preferences.
     */
    @VisibleForTesting
    void clearCache()
    {
        cache = new ConcurrentHashMap<String, PrefsEditor>();
    }

    /**
     * Returns the key-value store holding the editor for the given key.
     *
     * @param key
     * @return an editor. If null value has been provided as a key, returns null
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized PrefsEditor getBucket(String key)
    {
        // A null key skips every branch and returns null without touching the cache.
        PrefsEditor editor = null;
        if (key != null)
        {
            // A cached editor takes priority over the stored string, so values put but not yet
            // committed stay visible to later callers of the same key.
            editor = cache.get(key);

            if (editor == null)
            {
                // Four cases follow: a stored encoded map, a legacy file named after the key,
                // neither of these (an empty bucket), or an editor that is already cached.
                String data = preferences.getString(key, null);
                if (data != null)
                {
                    try
                    {
                        // decodeMap returns null only when UTF-8 is reported as unsupported; the
                        // editor then stays null and nothing is cached.
                        ConcurrentHashMap<String, Object> values = PreferenceCodec.decodeMap(data);
                        if (values != null)
                        {
                            editor = new PrefsEditor(key, preferences.edit(), values);
                            cache.put(key, editor);
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        // URLDecoder throws IllegalArgumentException on a malformed percent
                        // escape; the unreadable entry is removed first so the next call starts
                        // the bucket empty, and the exception is still passed to the caller.
                        commitEditor(preferences.edit().remove(key));
                        throw e;
                    }
                }
                else if (preferencesFileExists(key, CoreContext.getContext().getPackageName()))
                {
                    // The legacy file is opened by the same name as the bucket key, which is how
                    // its existence was just checked on disk.
                    SharedPreferences prefs = CoreContext.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
                    // Copies the legacy values into an editor backed by the global preferences, so
                    // its commit writes them under the key in the shared file.
                    editor = createBucket(prefs, key);
                    cache.put(key, editor);

                    // The legacy data is wiped only after the migrated copy has been written; the
                    // cached branch below also removes the file on a later call for this key.
                    if (editor.commit())
                    {
                        // Try to delete file.
                        commitEditor(prefs.edit().clear());
                        // The editor is cleared before the XML file itself is deleted from disk.
                        deletePreferencesFile(key, CoreContext.getContext().getPackageName());
                    }
                }
                else
                {
                    // Nothing is persisted for a new empty bucket until its commit is called.
                    editor = new PrefsEditor(key, preferences.edit());
                    cache.put(key, editor);
                }
            }
            else
            {
                // Already cached: remove any leftover legacy file.
                deletePreferencesFile(key, CoreContext.getContext().getPackageName());
            }
        }

        return editor;
    }

    /**
     * Converts the given {@link SharedPreferences} to a {@link PrefsEditor}.
     * This is useful for migrating certain SDK components from {@link SharedPreferences} to
     * {@link PrefsEditor}.
     *
     * @param legacyPrefs
     *            The {@link SharedPreferences} to migrate.
     * @param bucketKey
     *            The {@link String} key to use for the new preferences that will have the same data
     *            with the old ones but they will persist in the manager's global preferences.
     * @return The {@link PrefsEditor} that was created from the given {@link SharedPreferences}
     */
    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    PrefsEditor createBucket(SharedPreferences legacyPrefs, String bucketKey)
    {
        // Null keys and values are skipped because ConcurrentHashMap rejects both. Values other
        // than string sets keep their original types in memory until the bucket is committed and
        // reloaded.
        ConcurrentHashMap<String, Object> newValues = new ConcurrentHashMap<String, Object>();

        // Convert the old {@code SharedPreferences} to the new {@code PrefsEditor}.
        Map<String, ?> oldValues = legacyPrefs.getAll();
        for (Map.Entry<String, ?> entry : oldValues.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (key != null && value != null)
            {
                // A string set is kept in the encoded form that getSet decodes.
                newValues.put(key, value instanceof Set ? PreferenceCodec.encodeSet((Set<String>) value) : value);
            }
        }

        // The editor comes from the manager's preferences, not from legacyPrefs. For example,
        // legacy {"a": 1, "s": {"x"}} becomes {"a": 1, "s": "{\"x\",}"}, and a commit then stores
        // it under bucketKey.
        return new PrefsEditor(bucketKey, preferences.edit(), newValues);
    }

    @VisibleForTesting
    static boolean preferencesFileExists(String name, String packageName)
    {
        // Checks only whether the file exists on disk, so an empty legacy file still counts and
        // triggers a migration.
        String prefsPath = String.format(PREFS_PATH_FORMAT, packageName, name);
        File prefsFile = new File(prefsPath);
        return prefsFile.exists();
    }

    private static void deletePreferencesFile(String name, String packageName)
    {
        String prefsPath = String.format(PREFS_PATH_FORMAT, packageName, name);
        File prefsFile = new File(prefsPath);
        if (prefsFile.exists())
        {
            prefsFile.delete();
        }
    }

    /**
     * Calls the correct method according to the current thread.
     */
    private static boolean commitEditor(SharedPreferences.Editor editor)
    {
        boolean success;
        // On the main thread apply queues the write without blocking and reports true without
        // knowing the outcome; on other threads commit waits for the write and returns its real
        // result.
        if (Validator.isMainThread())
        {
            editor.apply();
            success = true;
        }
        else
        {
            success = editor.commit();
        }

        return success;
    }

    /**
     * Reset the config manager. Can be used only for testing purposes.
     */
    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    public static void reset(Context context)
    {
        // Does nothing when no instance exists; otherwise it drops the cached editors, empties and
        // deletes the backing file, and clears the singleton.
        if (instance != null)
        {
            instance.clearCache();

            commitEditor(instance.preferences.edit().clear());
            deletePreferencesFile(PREFERENCES_NAME, context.getPackageName());
            instance = null;
        }
    }

    /**
     * Simple key-value store.
     */
    public static class PrefsEditor
    {

        /**
         * The name under which this bucket's encoded map is stored in the backing preferences; the
         * key parameters of the accessors below shadow this field and refer to entries inside the
         * map.
         */
        private String key;

        /**
         * Obtained once at creation and reused by every commit and clear of this bucket.
         */
        private SharedPreferences.Editor editor;

        /**
         * ConcurrentHashMap rejects null keys and values, which is why every put ignores null
         * arguments and the getters with defaults can use a null result as "absent".
         */
        private ConcurrentHashMap<String, Object> values;

        public PrefsEditor(String key, SharedPreferences.Editor editor)
        {
            this.key = key;
            this.editor = editor;
            this.values = new ConcurrentHashMap<String, Object>();
        }

        public PrefsEditor(String key, SharedPreferences.Editor editor,
                           ConcurrentHashMap<String, Object> values)
        {
            this.key = key;
            this.editor = editor;
            this.values = values;
        }

        public String getKey()
        {
            return key;
        }

        @VisibleForTesting
        SharedPreferences.Editor getEditor()
        {
            return editor;
        }

        public boolean isEmpty()
        {
            return values.size() == 0;
        }

        /**
         * Returns 0 when the key is absent. After a reload every value is a String, for example
         * "5", which is parsed; a value put in this session is an Integer and is unboxed; any
         * other type makes the cast throw ClassCastException.
         */
        public int getInt(String key)
        {
            int result = 0;
            if (key != null && values.containsKey(key))
            {
                Object object = values.get(key);
                result =
                        (object instanceof String) ? Integer.parseInt((String) object) : (Integer) object;
            }

            return result;
        }

        /**
         * values.get returning null means the key is absent, because the map never holds null
         * values; it is the same test as containsKey in the one-argument form.
         */
        public int getInt(String key, int defaultValue)
        {
            int result = defaultValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null)
                {
                    result = (object instanceof String) ? Integer.parseInt(
                            (String) object) : (Integer) object;
                }
            }

            return result;
        }

        public PrefsEditor putInt(String key, int value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * A reloaded String is parsed with Boolean.parseBoolean, so only "true" in any letter case
         * gives true, and any other text gives false.
         */
        public boolean getBoolean(String key)
        {
            boolean result = false;
            if (key != null && values.containsKey(key))
            {
                Object object = values.get(key);
                result =
                        (object instanceof String) ? Boolean.parseBoolean((String) object) : (Boolean) object;
            }

            return result;
        }

        public boolean getBoolean(String key, boolean defaultValue)
        {
            boolean result = defaultValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null)
                {
                    result = (object instanceof String) ? Boolean.parseBoolean(
                            (String) object) : (Boolean) object;
                }
            }

            return result;
        }

        public PrefsEditor putBoolean(String key, boolean value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * A committed 1.5 is written with toString as "1.5" and comes back as that String, which
         * is then parsed here.
         */
        public double getDouble(String key)
        {
            double result = 0;
            if (key != null && values.containsKey(key))
            {
                Object object = values.get(key);
                result = (object instanceof String) ? Double.parseDouble(
                        (String) values.get(key)) : (Double) object;
            }

            return result;
        }

        public double getDouble(String key, double defaultValue)
        {
            double result = defaultValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null)
                {
                    result = (object instanceof String) ? Double.parseDouble(
                            (String) object) : (Double) object;
                }
            }

            return result;
        }

        public PrefsEditor putDouble(String key, double value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * Package-private, unlike getFloat(String, float); the parse-or-cast rule is the same as
         * in getInt.
         */
        float getFloat(String key)
        {
            float result = 0;
            if (key != null && values.containsKey(key))
            {
                Object object = values.get(key);
                result = (object instanceof String) ? Float.parseFloat(
                        (String) values.get(key)) : (Float) object;
            }

            return result;
        }

        public float getFloat(String key, float defaultValue)
        {
            float result = defaultValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null)
                {
                    result = (object instanceof String) ? Float.parseFloat(
                            (String) object) : (Float) object;
                }
            }

            return result;
        }

        public PrefsEditor putFloat(String key, float value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * A legacy Integer value that was migrated without a reload fails the Long cast here,
         * because the original types are kept until the bucket is committed and reloaded.
         */
        public long getLong(String key)
        {
            long result = 0;
            if (key != null && values.containsKey(key))
            {
                Object object = values.get(key);
                result =
                        (object instanceof String) ? Long.parseLong((String) object) : (Long) object;
            }

            return result;
        }

        public long getLong(String key, long defaultValue)
        {
            long result = defaultValue;
            if (key != null)
            {
                Object object = values.get(key);

                if (object != null)
                {
                    result =
                            (object instanceof String) ? Long.parseLong((String) object) : (Long) object;
                }
            }

            return result;
        }

        public PrefsEditor putLong(String key, long value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * Once the bucket is reloaded every value is text, so this also returns numbers as text,
         * such as "5"; before a reload, a value of any other type fails the String cast.
         */
        public String getString(String key)
        {
            return (key == null) ? null : (String) values.get(key);
        }

        public String getString(String key, String defaultValue)
        {
            String result = defaultValue;
            if (key != null)
            {
                Object value = values.get(key);
                if (value != null)
                {
                    result = (String) value;
                }
            }

            return result;
        }

        /**
         * A null value is ignored instead of removing the key; use remove to delete an entry.
         */
        public PrefsEditor putString(String key, String value)
        {
            if (key != null && value != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * The stored string is decoded on each call, so every caller gets a new queue; an absent
         * key passes null to decodeQueue, which returns null.
         */
        public Queue<String> getQueue(String key)
        {
            return (key == null) ? null : PreferenceCodec.decodeQueue((String) values.get(key));
        }

        /**
         * Only a String value is decoded; a missing or non-String value returns defValue.
         */
        public Queue<String> getQueue(String key, Queue<String> defValue)
        {
            Queue<String> result = defValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null && object instanceof String)
                {
                    result = getQueue(key);
                }
            }

            return result;
        }

        /**
         * Decodes the stored string on each call; an absent key gives null.
         */
        Set<String> getSet(String key)
        {
            return (key == null) ? null : PreferenceCodec.decodeSet((String) values.get(key));
        }

        public Set<String> getSet(String key, Set<String> defValue)
        {
            Set<String> result = defValue;
            if (key != null)
            {
                Object object = values.get(key);
                if (object != null && object instanceof String)
                {
                    result = getSet(key);
                }
            }

            return result;
        }

        /**
         * The set is encoded to a string at once, so later changes to the caller's set are not
         * stored.
         */
        public PrefsEditor putSet(String key, Set<String> value)
        {
            if (key != null && value != null)
            {
                String encodedValue = PreferenceCodec.encodeSet(value);
                values.put(key, encodedValue);
            }

            return this;
        }

        /**
         * Stored encoded in iteration order; decodeQueue restores that order on read.
         */
        public PrefsEditor putQueue(String key, Queue<String> value)
        {
            if (key != null && value != null)
            {
                String encodedValue = PreferenceCodec.encodeQueue(value);
                values.put(key, encodedValue);
            }

            return this;
        }

        /**
         * Changes only the in-memory map; the removal is persisted by the next commit.
         */
        public PrefsEditor remove(String key)
        {
            if (key != null)
            {
                values.remove(key);
            }

            return this;
        }

        /**
         * The whole map is re-encoded and written under the bucket key each time. This returns
         * false only if encoding fails or a commit made off the main thread fails.
         */
        public boolean commit()
        {
            String value = PreferenceCodec.encodeMap(values);
            boolean result = false;

            if (value != null)
            {
                editor.putString(key, value);
                result = commitEditor(editor);
            }

            return result;
        }

        /**
         * The in-memory map is emptied at once and the bucket's entry is removed from preferences;
         * the editor stays cached and empty.
         */
        public boolean clear()
        {
            values.clear();
            boolean result = false;

            if (editor != null)
            {
                editor.remove(key);
                result = commitEditor(editor);
            }

            return result;
        }

        /**
         * The key must be non-null: unlike the other accessors this has no null check, and
         * ConcurrentHashMap.containsKey throws NullPointerException for a null key.
         */
        public boolean contains(String key)
        {
            return values != null && values.containsKey(key);
        }

    }

    /**
     * Text format: a map is written as key:value; entries, with keys and String values URL-encoded
     * and String values in double quotes; a set or queue is written as {"a","b",}. URL encoding
     * turns : ; , " { } into percent escapes, so these separators never occur inside encoded data.
     */
    static class PreferenceCodec
    {

        private static final String TAG = LogTags.getTag(PreferenceCodec.class);

        private static final String OPEN_BRACE = "{";

        private static final String CLOSE_BRACE = "}";

        private static final String KEY_VALUE_SEPARATOR = ":";

        private static final String ENTRY_SEPARATOR = ";";

        private static final String ITEM_SEPARATOR = ",";

        private static final String NULL_MARKER = "null";

        private static final char QUOTE = '"';

        /**
         * For example, {"n": 5, "s": "a b"} becomes n:5;s:"a+b"; in the map's iteration order.
         * Non-String values are written with toString without quotes, and an empty map gives "".
         */
        static String encodeMap(ConcurrentHashMap<String, Object> map)
        {
            StringBuilder buffer = new StringBuilder();

            try
            {
                for (Map.Entry<String, Object> entry : map.entrySet())
                {
                    Object object = entry.getValue();

                    buffer.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(KEY_VALUE_SEPARATOR);

                    if (object != null && object instanceof String)
                    {
                        buffer.append(QUOTE)
                              .append(URLEncoder.encode(object.toString(), "UTF-8"))
                              .append(QUOTE);
                    }
                    else
                    {
                        buffer.append(object);
                    }

                    buffer.append(ENTRY_SEPARATOR);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }

            return buffer.toString();
        }

        /**
         * Splits on ";" and then on ":", and keeps only pieces with exactly two parts. For
         * example, n:5;s:"a+b"; gives {"n": "5", "s": "a b"}; every value comes back as a String,
         * and an empty input gives an empty map.
         */
        static ConcurrentHashMap<String, Object> decodeMap(String string)
        {
            ConcurrentHashMap<String, Object> result = new ConcurrentHashMap<String, Object>();

            String[] entries = string.split(ENTRY_SEPARATOR);
            try
            {
                for (String entry : entries)
                {
                    String[] split = entry.split(KEY_VALUE_SEPARATOR);
                    if (split.length == 2)
                    {
                        // Only the first character is checked for a quote, but both ends are
                        // removed, so the encoded empty string "" decodes to "".
                        if (split[1].length() >= 2 && split[1].charAt(0) == QUOTE)
                        {
                            result.put(URLDecoder.decode(split[0], "UTF-8"),
                                    URLDecoder.decode(split[1].substring(1, split[1].length() - 1), "UTF-8"));
                        }
                        else
                        {
                            result.put(URLDecoder.decode(split[0], "UTF-8"),
                                    URLDecoder.decode(split[1], "UTF-8"));
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                result = null;
            }
            return result;
        }

        /**
         * For example, {"a", "b c"} becomes {"a","b+c",} with a trailing comma after each item,
         * and an empty set becomes {}. A null item is written unquoted as null, and a null set
         * returns null.
         */
        static String encodeSet(Set<String> set)
        {
            String result = null;
            if (set != null)
            {
                StringBuilder buffer = new StringBuilder();
                buffer.append(OPEN_BRACE);

                for (String value : set)
                {
                    try
                    {
                        if (value == null)
                        {
                            buffer.append(value).append(ITEM_SEPARATOR);
                        }
                        else
                        {
                            buffer.append(QUOTE)
                                  .append(URLEncoder.encode(value, "UTF-8"))
                                  .append(QUOTE)
                                  .append(ITEM_SEPARATOR);
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Skip items that cannot be encoded.
                    }
                }

                buffer.append(CLOSE_BRACE);
                result = buffer.toString();
            }

            return result;
        }

        /**
         * Input not wrapped in braces gives an empty set rather than null. Items that are neither
         * the null marker nor quoted are skipped, and a stored text "null" stays distinct from a
         * null item because it is quoted.
         */
        static Set<String> decodeSet(String string)
        {
            Set<String> result = null;
            if (string != null)
            {
                result = new HashSet<String>();
                if (string.startsWith(OPEN_BRACE) && string.endsWith(CLOSE_BRACE))
                {
                    if (string.length() == 2)
                    {
                        return result;
                    }

                    string = string.substring(1, string.length() - 1);

                    // split drops the empty piece after the trailing comma, so {"a",} yields only
                    // the one item "a".
                    String[] items = string.split(ITEM_SEPARATOR);

                    try
                    {
                        for (String item : items)
                        {
                            if (item.equals(NULL_MARKER))
                            {
                                result.add(null);
                            }
                            else if (item.length() >= 2
                                    && item.charAt(0) == QUOTE
                                    && item.charAt(item.length() - 1) == QUOTE)
                            {
                                result.add(URLDecoder.decode(item.substring(1, item.length() - 1), "UTF-8"));
                            }
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        result = null;
                    }
                }
            }

            return result;
        }

        /**
         * Uses the same format as encodeSet but keeps the queue's order and its duplicates.
         */
        static String encodeQueue(Queue<String> queue)
        {
            String result = null;
            if (queue != null)
            {
                StringBuilder buffer = new StringBuilder();
                buffer.append(OPEN_BRACE);

                for (String value : queue)
                {
                    try
                    {
                        if (value == null)
                        {
                            buffer.append(value).append(ITEM_SEPARATOR);
                        }
                        else
                        {
                            buffer.append(QUOTE)
                                  .append(URLEncoder.encode(value, "UTF-8"))
                                  .append(QUOTE)
                                  .append(ITEM_SEPARATOR);
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Skip items that cannot be encoded.
                    }
                }

                buffer.append(CLOSE_BRACE);
                result = buffer.toString();
            }

            return result;
        }

        private static Queue<String> decodeQueue(String string)
        {
            Queue<String> result = null;
            if (string != null)
            {
                // A LinkedList keeps the stored order and accepts the null items that the null
                // marker restores.
                result = new LinkedList<String>();
                if (string.startsWith(OPEN_BRACE) && string.endsWith(CLOSE_BRACE))
                {
                    if (string.length() == 2)
                    {
                        return result;
                    }

                    string = string.substring(1, string.length() - 1);

                    String[] items = string.split(ITEM_SEPARATOR);

                    try
                    {
                        for (String item : items)
                        {
                            if (item.equals(NULL_MARKER))
                            {
                                result.add(null);
                            }
                            else if (item.length() >= 2
                                    && item.charAt(0) == QUOTE
                                    && item.charAt(item.length() - 1) == QUOTE)
                            {
                                result.add(URLDecoder.decode(item.substring(1, item.length() - 1), "UTF-8"));
                            }
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        result = null;
                    }
                }
            }

            return result;
        }

    }

}
