package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.private_.ConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest
{
    @Test
    public void profileIsSavedEncryptedRestoredInAFreshStateAndCleared() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.reset(context); // an earlier test's application may hold it
        UserProfile profile = new UserProfile(UserProfile.Gender.FEMALE, 25, 34);
        assertTrue(profile.save(context));

        // The profile is kept under "UserProfile" in the SDK's shared preferences file.
        String stored = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                               .getString("UserProfile", "");
        // The stored text is marked as encrypted and does not show the gender in plain text.
        assertTrue(stored.contains("crypt"));
        assertFalse(stored.contains("feminine"));

        // Drops the in-memory ConfigManager, so the profile must be decrypted from the stored
        // text.
        freshProcess();
        assertEquals(profile, UserProfile.getSavedProfile(context));

        assertTrue(UserProfile.clearSavedProfile(context));
        assertNull(UserProfile.getSavedProfile(context));
    }

    @Test
    public void aProfileThatCannotBeEncryptedIsNotSaved() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.reset(context);
        Provider[] providers = Security.getProviders(); // none left: the cipher cannot be had
        for (Provider provider : providers)
        {
            Security.removeProvider(provider.getName());
        }
        try
        {
            assertFalse(new UserProfile(UserProfile.Gender.FEMALE, 25, 34).save(context));
        }
        finally
        {
            // Re-added in their old order, since each addProvider appends to the now empty list;
            // later tests need them.
            for (Provider provider : providers)
            {
                Security.addProvider(provider);
            }
        }
        // A failed save leaves nothing behind to restore.
        assertNull(UserProfile.getSavedProfile(context));
    }

    @Test
    public void profilesBornTheSameDayAreEqualAndHashAlike()
    {
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.MAY, 17, 8, 0);
        UserProfile morning = new UserProfile(UserProfile.Gender.MALE, birth.getTime());
        // Same day, twelve hours later: equality goes by day, and hashCode must agree with equals.
        birth.set(Calendar.HOUR_OF_DAY, 20);
        UserProfile evening = new UserProfile(UserProfile.Gender.MALE, birth.getTime());
        assertEquals(morning, evening);
        assertEquals(morning.hashCode(), evening.hashCode());
    }

    @Test
    public void storedValuesReadBackAndMissingOnesReadAsZero() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.reset(context);
        ConfigManager.PrefsEditor bucket = ConfigManager.getInstance(context).getBucket("settings");
        // Missing keys read as 0 or false rather than throwing.
        assertEquals(0, bucket.getInt("missing"));
        assertEquals(0, bucket.getLong("missing"));
        assertEquals(0, bucket.getDouble("missing"), 0);
        assertFalse(bucket.getBoolean("missing"));

        // An older version kept each bucket in its own preferences file; its values move over.
        Set<String> keys = new HashSet<>(Arrays.asList("a", "b"));
        SharedPreferences legacy = context.getSharedPreferences("legacy", Context.MODE_PRIVATE);
        legacy.edit().putStringSet("keys", keys).commit();
        // createBucket is private; it is reached by reflection to move a legacy preferences file
        // into a bucket.
        Method createBucket = ConfigManager.class.getDeclaredMethod("createBucket", SharedPreferences.class, String.class);
        createBucket.setAccessible(true);
        assertTrue(((ConfigManager.PrefsEditor) createBucket.invoke(ConfigManager.getInstance(context), legacy, "legacy")).commit());
        freshProcess();
        // Read after a fresh process, so the moved set must have been written to the preferences
        // file.
        assertEquals(keys, ConfigManager.getInstance(context).getBucket("legacy").getSet("keys", null));
    }

    // A fresh process: no ConfigManager, so buckets are read back from the preferences file.
    private static void freshProcess() throws Exception
    {
        // Clears the static singleton, so the next getInstance builds a new ConfigManager.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
