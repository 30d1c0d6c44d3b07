package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.private_.ConfigManager;

import java.lang.reflect.Field;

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
        ConfigManager.reset(context); // no manager left from an earlier test's application
        UserProfile profile = new UserProfile(UserProfile.Gender.FEMALE, 25, 34);
        assertTrue(profile.save(context));

        String stored = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                               .getString("UserProfile", "");
        assertTrue(stored.contains("crypt"));
        assertFalse(stored.contains("feminine"));

        // A fresh process: no ConfigManager, so the profile is read back from the preferences file.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(profile, UserProfile.getSavedProfile(context));

        assertTrue(UserProfile.clearSavedProfile(context));
        assertNull(UserProfile.getSavedProfile(context));
    }
}
