/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook): the host activity hands its
 * results here and they reach the dialog callback registered for their request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
