package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.private_.ConfigManager.PrefsEditor;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.AesUtils;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for models that needs to be stored in SharedPreferences in json format.
 */

public abstract class PersistentModel extends JsonModel
{

    private static final String TAG = LogTags.getTag(PersistentModel.class);

    private static final String KEY_DATA = "object";
    private static final String KEY_VERSION = "version";
    /**
     * The version, crypt flag and encoding type keys are stored once per entry and shared by all
     * data keys. Only the save timestamp is kept per data key.
     */
    private static final String KEY_CRYPTOGRAPHY_ENABLED = "crypt";
    private static final String KEY_ENCODING_TYPE = "encoding_type";
    private static final String KEY_SAVE_TIMESTAMP = "save_timestamp";

    /**
     * Written as the entry's version on every save. restore compares the stored version against
     * this value to choose between load, upgrade and downgrade.
     */
    private int version;
    private boolean encodingEnabled;

    /**
     * Names the ConfigManager bucket that holds this model. Models returning the same name share
     * one entry, so clearing or expiring one wipes the other.
     */
    public abstract String getUniqueName();

    /**
     * Called from restore when the stored version is lower than this.version. The JSON has already
     * been decoded if it was stored encrypted, and the model is saved again afterwards.
     */
    protected abstract void onUpgrade(int oldVersion, String oldModelJson);

    /**
     * Called from restore when the stored version is higher than this.version, with the same
     * decoding and re-save as onUpgrade.
     */
    protected abstract void onDowngrade(int oldVersion, String oldModelJson);

    /**
     * Gets the time intereval in milliseconds that defines if the model has expired. It should return always 0
     * if the model shouldn't expire. It expired, the stored data will not be loaded to the object
     *
     * @return the milliseconds that defines the expiration, 0 if it should never expire
     */
    public long getValidateTime()
    {
        // Zero disables expiry. clearIfExpired treats 0 as "never expires" no matter how old the
        // saved timestamp is.
        return 0;
    }

    /**
     * Constructs a new persistent model with the specified version and cryptography disabled
     *
     * @param version the version for this persistent model
     * @see #PersistentModel(int, boolean)
     */
    public PersistentModel(int version)
    {
        this(version, false);
    }

    /**
     * Constructs a new persistent model with the specified version and cryptography setting
     *
     * @param version           the version for this persistent model
     * @param encodingEnabled if the object data must be encrypted before stored
     */
    public PersistentModel(int version, boolean encodingEnabled)
    {
        this.version = version;
        this.encodingEnabled = encodingEnabled;
    }

    /**
     * Saves under the default data key, which is the one restore(Context) reads.
     */
    protected synchronized boolean save(Context context)
    {
        try
        {
            // Any ConfigException from serialising or encrypting the model is reported as a false
            // return instead of being thrown to the caller.
            return saveModel(getEntry(context), this, this.version, this.encodingEnabled, KEY_DATA);
        }
        catch (ConfigException e)
        {
            return false;
        }
    }

    /**
     * Save method for subclasses that groups multiple values of this subclass in different keys.
     *
     * @param context the context for saving
     * @param key     the key for this object
     * @return if the save was successful or not
     * @see #restore(Context, String)
     */
    protected synchronized boolean save(Context context, String key)
    {
        try
        {
            return saveModel(getEntry(context), this, this.version, this.encodingEnabled, key);
        }
        catch (ConfigException e)
        {
            return false;
        }
    }

    /**
     * Reads the default data key written by save(Context).
     */
    protected synchronized boolean restore(Context context)
    {
        return restore(context, KEY_DATA);
    }

    /**
     * Restore method for subclasses that groups multiple values of this subclass in different keys. If different
     * versions are detected, the {@link #onUpgrade(int, String)} or {@link #onDowngrade(int, String)} methods are
     * called accordingly. After the call to upgrade/downgrade, the model is saved using the new data.
     *
     * @param context the context for loading
     * @param key     the key for this object
     * @return if the model data was successfully loaded or not
     * @see #save(Context)
     */
    protected synchronized boolean restore(Context context, String key)
    {
        // A null context makes restore return false without touching storage.
        if (context != null)
        {
            // Unless both the shared version key and this data key exist, nothing was saved under
            // the key and false is returned.
            PrefsEditor entry = getEntry(context);
            // CHECKS
            if (entry.contains(KEY_VERSION) && entry.contains(key))
            {
                try
                {
                    // The version key is shared by every data key in the entry, so saving under
                    // one key changes the version seen for all of them.
                    int modelVersion = entry.getInt(KEY_VERSION, 0);
                    // With equal versions, loadModel decides the result. It returns false when
                    // expiry cleared the entry. It throws for a missing crypt flag, bad JSON or
                    // failed decryption, and the catch below turns that into false.
                    if (this.version == modelVersion)
                    {
                        // LOAD MODEL
                        return loadModel(entry, this, this.version, getValidateTime(), key);
                    }
                    else
                    {
                        // UPGRADE / DOWNGRADE MODEL
                        String modelJson = entry.getString(key, null);
                        // The crypt flag and encoding type are entry-wide as well, so they
                        // describe the value most recently saved under any key.
                        boolean isStoredEncrypted = entry.getBoolean(KEY_CRYPTOGRAPHY_ENABLED, false);
                        if (isStoredEncrypted)
                        {
                            modelJson = decodeValue(entry, modelJson);
                        }
                        // The save below writes this object's current fields, so the old JSON
                        // survives only as far as onUpgrade or onDowngrade copy it into them.
                        if (this.version > modelVersion)
                        {
                            onUpgrade(modelVersion, modelJson);
                        }
                        else
                        {
                            onDowngrade(modelVersion, modelJson);
                        }
                        // The model is written back under the current version and encoding, so the
                        // next restore takes the plain load path. The result of this save is
                        // ignored, and true is returned even if the commit failed.
                        saveModel(entry, this, this.version, this.encodingEnabled, key);
                        return true;
                    }
                }
                catch (Throwable t)
                {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    protected synchronized boolean clear(Context context)
    {
        // Clears the whole preferences entry, which removes every key this model saved, not only
        // KEY_DATA.
        return getEntry(context).clear();
    }

    private PrefsEditor getEntry(Context context)
    {
        return ConfigManager.getInstance(context).getBucket(getUniqueName());
    }

    // Stores the model in the SharedPreferences using the given entry
    private static boolean saveModel(PrefsEditor entry, JsonModel model, int version, boolean encrypted, String key) throws
            ConfigException
    {
        String json = model.parseToJSON().toString();
        // Encoding types are 0 for plain, 1 for encrypted and 2 for the Base64 fallback that
        // earlier saves wrote. decodeValue reads the same numbers, so the two must change together.
        int encodingType = 0;
        if (encrypted)
        {
            try
            {
                // Encrypt data
                json = AesUtils.encrypt(json);
                encodingType = 1;
            }
            catch (Exception encryptionError)
            {
                // If encryption fails, nothing is stored: the save fails rather than keeping the
                // data readable.
                throw new ConfigException("The model could not be encrypted", encryptionError);
            }
        }

        // All fields are written in one commit so that the data, its timestamp, the version and
        // the encoding metadata are stored together.
        return entry.putString(key, json)
                .putLong(joinKey(key, KEY_SAVE_TIMESTAMP), System.currentTimeMillis())
                .putInt(KEY_VERSION, version)
                .putBoolean(KEY_CRYPTOGRAPHY_ENABLED, encrypted)
                .putInt(KEY_ENCODING_TYPE, encodingType)
                .commit();
    }

    // Appends the subkey to the key
    private static String joinKey(String key, String subkey)
    {
        // This is plain concatenation, so with the default key the timestamp is stored under
        // "objectsave_timestamp".
        return key + subkey;
    }

    // Loads the model to memory using the given entry, after validating the stored keys and version
    private static boolean loadModel(PrefsEditor entry, JsonModel model, int version, long validationTime, String key)
            throws GeneralSecurityException, JSONException, ConfigException
    {
        boolean success = false;
        // restore has already checked the version and data keys. The crypt flag is the new
        // condition here, and its absence throws instead of returning false.
        if (entry.contains(key) && entry.contains(KEY_VERSION) && entry.contains(KEY_CRYPTOGRAPHY_ENABLED))
        {
            int modelVersion = entry.getInt(KEY_VERSION, 0);
            if (version == modelVersion)
            {
                // Expiry clears the whole entry. The getString call that follows then returns
                // null, success stays false, and the method returns without throwing.
                clearIfExpired(entry, key, validationTime);
                String modelJson = entry.getString(key, null);
                if (modelJson != null)
                {
                    // Decrypt data
                    boolean isStoredEncrypted = entry.getBoolean(KEY_CRYPTOGRAPHY_ENABLED, false);
                    if (isStoredEncrypted)
                    {
                        modelJson = decodeValue(entry, modelJson);
                    }

                    // Load data into this object
                    JSONObject jsonObject = new JSONObject(modelJson);
                    // The model changes only after the JSON has parsed, so a parse failure leaves
                    // its fields as they were.
                    model.parseFromJSON(jsonObject);

                    success = true;
                }
            }
            else
            {
                throw new ConfigException("The saved model and the current model has different versions.");
            }
        }
        else
        {
            // The message names the internal constants, not the actual keys checked, which are
            // "crypt" and the caller's key.
            throw new ConfigException("The saved model must contain \"version\", " +
                    "\"cryptography_enabled\" and the " + "json \"" + KEY_DATA + "\"");
        }
        return success;
    }

    private static String decodeValue(PrefsEditor entry, String encodedData) throws GeneralSecurityException
    {
        String decodedValue = encodedData;
        // A missing encoding type defaults to 1, which treats the data as encrypted.
        int encodingType = entry.getInt(KEY_ENCODING_TYPE, 1);
        switch (encodingType)
        {
            case 1:
                // A failed decryption throws out of restore's try block, so restore returns false
                // and the stored value stays in place.
                decodedValue = AesUtils.decrypt(encodedData);
                break;
            case 2:
                decodedValue = Base64Utils.decode(encodedData);
                break;
            // Type 0, or any unknown type, returns the stored string unchanged.
            default:
                break;
        }
        return decodedValue;
    }

    // Clears the model entry data if the model has expired
    private static void clearIfExpired(PrefsEditor entry, String key, long validationTime)
    {
        long savedTimestamp = entry.getLong(joinKey(key, KEY_SAVE_TIMESTAMP), 0);
        // If no timestamp was ever saved, the default of 0 makes the elapsed time the full current
        // clock value, so any nonzero validation time counts as expired.
        long elapsedTime = System.currentTimeMillis() - savedTimestamp;
        // Expiry needs strictly more time than validationTime. Example: with 60000, a save made
        // 60000 ms ago still loads, and one made 60001 ms ago is cleared.
        if (validationTime != 0 && elapsedTime > validationTime)
        {
            // The whole entry is cleared, so every other data key in the same bucket also fails to
            // restore until it is saved again.
            entry.clear();
        }
    }
}
