package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.profile.UserProfile;

/**
 * The user's profile as the app saved it, or an empty one.
 */
public final class UserProfileProvider {

    private UserProfileProvider() {
    }

    /**
     * Never returns null: an unsaved profile becomes a new, empty one.
     */
    public static UserProfile getProfile(Context context) {
        UserProfile saved = UserProfile.getSavedProfile(context);
        return saved != null ? saved : new UserProfile();
    }
}
