/*
 * Saves a view's state together with a map of named Bundles in a Parcel. writeToParcel writes the
 * parent state, then the entry count, the key array and the Bundle array in map index order. The
 * Parcel constructor reads them back in that order and pairs keys with bundles by index. CREATOR
 * passes a class loader on when one is given, and null otherwise.
 */
package widget.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A saved state that also stores named {@link Bundle}s.
 */
public class ExtendableSavedState extends AbsSavedState {
    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
                    return new ExtendableSavedState(source, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel source) {
                    return new ExtendableSavedState(source, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    /**
     * The stored states by key.
     */
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        // Read the data.
        int count = source.readInt();
        // readStringArray needs an array of the written length, which is why the count is written
        // before the keys.
        String[] keys = new String[count];
        source.readStringArray(keys);
        Bundle[] save = new Bundle[count];
        source.readTypedArray(save, Bundle.CREATOR);

        // Convert to a map.
        states = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            states.put(keys[i], save[i]);
        }
    }

    /**
     * Starts with an empty map that callers fill before the state is written.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);

        states = new SimpleArrayMap<>();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here (parent state, count, keys, bundles) must match the reading constructor
        // exactly, or the fields are misread.
        super.writeToParcel(out, flags);

        // Convert from a map.
        int count = states.size();
        out.writeInt(count);

        // Write the data.
        String[] keys = new String[count];
        Bundle[] save = new Bundle[count];
        for (int i = 0; i < count; i++) {
            keys[i] = states.keyAt(i);
            save[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        // Bundles are written as a typed array so that readTypedArray with Bundle.CREATOR can
        // rebuild them into an array of the same length.
        out.writeTypedArray(save, 0);
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }
}
