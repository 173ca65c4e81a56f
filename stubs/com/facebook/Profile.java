/*
 * Stand-in for the Facebook SDK's Profile (com.facebook): the signed-in user's id and name. A
 * change reaches the ProfileTrackers that are tracking.
 */
package com.facebook;

import java.util.ArrayList;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKING)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
