/*
 * Holds a user's gender, birth date and age range, and saves and restores them through
 * PersistentModel at version 0 with encryption turned on. parseToJSON writes only the fields that
 * are set, and parseFromJSON reads them back, filling defaults for missing keys. Setters clean up
 * their input: a null gender becomes UNDEFINED, a future birth date is dropped and negative ages
 * become AGE_UNDEFINED. Birth dates are written, parsed and compared through one shared MM/dd/yyyy
 * format, so only the calendar day counts. The static helpers build a blank profile and restore or
 * clear the stored copy through it.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.PersistentModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about the current system user, such as: Gender, birth date and age.
 */
public class UserProfile
        extends PersistentModel
{

    /**
     * Zero means "not set"; setAgeRange raises negative ages to it, and parseToJSON leaves out any
     * age not above it.
     */
    public static final int AGE_UNDEFINED = 0;
    private static final boolean CRYPTOGRAPHY_ENABLED = true;
    private static final String UNIQUE_NAME = "UserProfile";
    private static final String VALUE_GENDER_FEMALE = "feminine";
    private static final String VALUE_GENDER_MALE = "masculine";
    private static final String VALUE_GENDER_UNDEFINED = "undefined";
    private static final long serialVersionUID = -1436729049804573382L;
    private static final int VERSION = 0;
    /**
     * Keeps only month, day and year, so any time of day in a birth date is lost after a save and
     * restore.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    private Gender gender;
    private Date birthDate;
    private int maxAge;
    private int minAge;

    public UserProfile()
    {
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, @Nullable Date birthdate)
    {
        this(gender, birthdate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    /**
     * Every public constructor comes here, so all input passes through the setters' clean-up.
     */
    private UserProfile(Gender gender, @Nullable Date birthdate, int minAge, int maxAge)
    {
        super(VERSION, CRYPTOGRAPHY_ENABLED);
        setGender(gender);
        setBirthDate(birthdate);
        setAgeRange(minAge, maxAge);
    }

    @Nullable
    public static UserProfile getSavedProfile(Context context)
    {
        // restore fills the blank profile's fields; a false result, such as when nothing was
        // saved, gives null.
        UserProfile userProfile = new UserProfile();
        return userProfile.restore(context) == false ? null : userProfile;
    }

    public static boolean clearSavedProfile(Context context)
    {
        UserProfile userProfile = new UserProfile();
        return userProfile.clear(context);
    }

    @Nullable
    public Date getBirthdate()
    {
        return birthDate;
    }

    public String getFormattedBirthDate()
    {
        // A null birth date must be ruled out first; parseToJSON and toString both check before
        // formatting.
        return sDateFormat.format(this.birthDate);
    }

    public void setBirthDate(@Nullable Date birthDate)
    {
        //If Future Date, ignore
        if (birthDate != null && birthDate.getTime() > System.currentTimeMillis())
        {
            this.birthDate = null;
        }
        else
        {
            this.birthDate = birthDate;
        }
    }

    public Gender getGender()
    {
        return gender;
    }

    public void setGender(Gender gender)
    {
        this.gender = gender == null ? Gender.UNDEFINED : gender;
    }

    public void setAgeRange(int minAge, int maxAge)
    {
        // Each bound is clamped on its own with no check that min is at most max; for example (-5,
        // 30) gives 0 and 30.
        this.minAge = Math.max(AGE_UNDEFINED, minAge);
        this.maxAge = Math.max(AGE_UNDEFINED, maxAge);
    }

    public int getMinAge()
    {
        return minAge;
    }

    public int getMaxAge()
    {
        return maxAge;
    }

    @Override
    public JSONObject parseToJSON() throws ConfigException
    {
        JSONObject json = new JSONObject();

        try
        {
            // A female profile aged 18 to 30 with no birth date gives
            // {"gender":"feminine","min_age":18,"max_age":30}.
            if (birthDate != null)
            {
                json.put("birthdate", getFormattedBirthDate());
            }
            if (gender != null && gender != Gender.UNDEFINED)
            {
                json.put("gender", gender.value);
            }
            if (minAge > AGE_UNDEFINED)
            {
                json.put("min_age", minAge);
            }
            if (maxAge > AGE_UNDEFINED)
            {
                json.put("max_age", maxAge);
            }

            return json;
        }
        catch (JSONException e)
        {
            throw new ConfigException("UserProfile mapping has failed", e);
        }
    }

    /**
     * Puts this profile's defined fields into the given JSON, next to what it already holds.
     */
    public void writeTo(JSONObject json) throws JSONException, ConfigException
    {
        // Keys already in the target that match the profile's keys are overwritten; other keys
        // stay.
        JSONObject fields = parseToJSON();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            json.put(key, fields.get(key));
        }
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        try
        {
            // Fields are set directly, not through the setters, so negative ages or future dates
            // in the JSON are kept as they are.
            minAge = json.optInt("min_age", AGE_UNDEFINED);
            maxAge = json.optInt("max_age", AGE_UNDEFINED);
            if (json.has("birthdate"))
            {
                // Text not matching MM/dd/yyyy raises a ParseException, which is rethrown as
                // ConfigException.
                this.birthDate = sDateFormat.parse(json.getString("birthdate"));
            }
            else
            {
                birthDate = null;
            }
            if (json.has("gender"))
            {
                // Any unrecognized gender text becomes UNDEFINED.
                gender = Gender.genderFromValue(json.getString("gender"));
            }
            else
            {
                gender = Gender.UNDEFINED;
            }
        }
        catch (JSONException | ParseException e)
        {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    @Override
    public boolean clear(Context context)
    {
        // Fields are reset only when the stored copy was cleared; on failure the values in memory
        // stay.
        boolean successful = super.clear(context);
        if (successful)
        {
            birthDate = null;
            gender = Gender.UNDEFINED;
            minAge = AGE_UNDEFINED;
            maxAge = AGE_UNDEFINED;
        }
        return successful;
    }

    public boolean isSaved(Context context)
    {
        // Reads the stored profile on each call; when nothing is saved, equals(null) gives false.
        return this.equals(getSavedProfile(context));
    }

    public boolean isValid()
    {
        // One set field is enough, but ages count only as a pair; for example minAge 18 with
        // maxAge 0 and nothing else is not valid.
        return birthDate != null || gender != Gender.UNDEFINED
               || (minAge > AGE_UNDEFINED && maxAge > AGE_UNDEFINED);
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "[Birthdate:%s] " +
                                        "[Gender:%s] " +
                                        "[Age Range:%s-%s]",
                             birthDate != null ? sDateFormat.format(birthDate) : null,
                             gender, minAge, maxAge);

    }

    /**
     * Both dates go through the shared format in the default time zone, so two times on the same
     * day compare equal.
     */
    private boolean compareDates(Date date1, Date date2)
    {
        return sDateFormat.format(date1).equals(sDateFormat.format(date2));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfile that = (UserProfile) o;
        // If this profile has a date, the other must have one on the same day; if this one has
        // none, the other must have none too.
        if (this.birthDate != null
            ? (that.birthDate == null || !compareDates(this.birthDate, that.birthDate))
            : that.birthDate != null)
        {
            return false;
        }
        if (gender != that.gender)
        {
            return false;
        }
        if (minAge != (that.minAge))
        {
            return false;
        }
        if (maxAge != (that.maxAge))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted day of birthDate, the same day precision that equals compares.
        int result = birthDate != null ? sDateFormat.format(birthDate).hashCode() : 0;
        // Uses the same fields as equals, so equal profiles give equal hashes.
        result = 31 * result + minAge;
        result = 31 * result + maxAge;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

    @Override
    protected void onUpgrade(int storedVersion, String storedRawJson)
    {
    }

    @Override
    protected void onDowngrade(int storedVersion, String storedRawJson)
    {
    }

    /**
     * Each constant holds the text written under "gender" in the JSON.
     */
    public enum Gender
    {
        MALE(VALUE_GENDER_MALE),
        FEMALE(VALUE_GENDER_FEMALE),
        UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender(String value)
        {
            this.value = value;
        }

        /**
         * A null value throws NullPointerException from the string switch.
         */
        public static Gender genderFromValue(String value)
        {
            Gender gender;

            switch (value)
            {
                case VALUE_GENDER_FEMALE:
                {
                    gender = Gender.FEMALE;
                    break;
                }
                case VALUE_GENDER_MALE:
                {
                    gender = Gender.MALE;
                    break;
                }
                default:
                // Putting default on the same block as UNDEFINED maps every unknown value to
                // UNDEFINED.
                case VALUE_GENDER_UNDEFINED:
                {
                    gender = Gender.UNDEFINED;
                    break;
                }
            }
            return gender;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Returns the JSON value, so UserProfile.toString prints, for example, "masculine" rather
         * than MALE.
         */
        @Override
        public String toString()
        {
            return this.value;
        }
    }

}
