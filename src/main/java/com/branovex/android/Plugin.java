package com.branovex.android;

import android.os.Bundle;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Implemented by an app to take part in the SDK's work.
 */
public interface Plugin {

    /**
     * Called when a stream is cast, with the cast bundle and the receiver's live
     * playerConfiguration object, which the plugin may add keys to.
     */
    void onRemotePlay(@NonNull Bundle intent, @NonNull JSONObject playerConfiguration);
}
