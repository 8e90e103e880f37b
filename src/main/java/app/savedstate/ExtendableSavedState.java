/*
 * Parcelable view saved state that carries, beside the superclass state, a map from string keys to
 * Bundles. writeToParcel writes the super state, then the entry count, then the keys as a string
 * array and the values as a typed Bundle array in the same index order. The parcel constructor
 * reads these back in exactly that order and pairs keys[i] with values[i] to rebuild the map.
 * CREATOR is the entry point used to rebuild instances from a parcel, passing on a class loader
 * when one is supplied.
 */
package app.savedstate;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state that additionally holds named extra states as bundles.
 */
public class ExtendableSavedState extends AbsSavedState {
    /**
     * The loader-less createFromParcel overload passes a null loader to the same constructor.
     */
    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    public final SimpleArrayMap<String, Bundle> states;

    /**
     * Reads must mirror writeToParcel step for step. The count comes first because both array
     * reads fill arrays the caller has already sized.
     */
    ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        int size = source.readInt();
        String keys[] = new String[size];
        source.readStringArray(keys);
        Bundle values[] = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);

        // The count is used as the initial capacity, since the final size is known in advance.
        states = new SimpleArrayMap<String, Bundle>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);

        states = new SimpleArrayMap<String, Bundle>();
    }


    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        final int size = states.size();
        dest.writeInt(size);

        String keys[] = new String[size];
        Bundle values[] = new Bundle[size];

        // Keys and values at index i come from the same map slot, so each pairing survives the
        // round trip.
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }

        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }
}
