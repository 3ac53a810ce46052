/*
 * Reads typed Serializable and Parcelable values from a Bundle, choosing the getter by the running
 * SDK level: from Android 13 (TIRAMISU) the typed getters take the class, and below it the untyped
 * getters are used and their result is cast to that class.
 */
package eu.selvebex.drivercardreader_common;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class ToolBundle {
    //getSerializable
    static public <T extends Serializable> T SafeGetSerializable(Bundle bundle, String key, Class<T> clazz) {
        // The typed getter exists only from API 33, so older devices must take the deprecated
        // path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, clazz);
        }
        return SafeGetSerializableDeprecated(bundle, key, clazz);
    }

    @SuppressWarnings("deprecation")
    static public <T extends Serializable> T SafeGetSerializableDeprecated(Bundle bundle, String key, Class<T> clazz) {
        // A missing key gives null, which the cast passes through; a value of another class throws
        // ClassCastException.
        return clazz.cast(bundle.getSerializable(key));
    }

    //getParcelable
    static public <T extends Parcelable> T SafeGetParcelable(Bundle bundle, String key, Class<T> clazz) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getParcelable(key, clazz);
        }
        return SafeGetParcelableDeprecated(bundle, key, clazz);
    }

    @SuppressWarnings("deprecation")
    static public <T extends Parcelable> T SafeGetParcelableDeprecated(Bundle bundle, String key, Class<T> clazz) {
        return clazz.cast(bundle.getParcelable(key));
    }
} // +ToolBundle
