/*
 * Holds an explicit-intent description (target class name, optional action, string extras, integer
 * flags) in a form that can be parcelled and rebuilt later. Builder-style setters fill the fields,
 * writeToParcel and the parcel constructor move them in one fixed order, and toIntent turns them
 * back into an Intent bound to the application context.
 */
package co.s12e.one.utils;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import co.s12e.one.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentUtils {
    public static class ParcelableIntent implements Parcelable {
        /**
         * Android finds this public static field to unparcel instances; createFromParcel delegates
         * to the protected parcel constructor.
         */
        public static final Creator<ParcelableIntent> CREATOR = new Creator<ParcelableIntent>() {
            @Override
            public ParcelableIntent createFromParcel(Parcel parcel) {
                return toParcelable(parcel);
            }

            @Override
            public ParcelableIntent[] newArray(int i) {
                return toParcelableArray(i);
            }

            public ParcelableIntent toParcelable(Parcel parcel) {
                return new ParcelableIntent(parcel);
            }

            public ParcelableIntent[] toParcelableArray(int i) {
                return new ParcelableIntent[i];
            }
        };
        String action;
        String className;
        HashMap<String, String> extras;
        List<Integer> flags;

        /**
         * Unboxes element by element; a null entry in the list throws NullPointerException.
         */
        static int[] toIntArray(List<Integer> list) {
            int[] array = new int[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = (Integer) list.get(i);
            }
            return array;
        }

        /**
         * Zero means nothing special such as file descriptors is written.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Only the class's name is kept; action stays null until setAction, and both collections
         * start empty.
         */
        public ParcelableIntent(Object object, Class<?> cl) {
            this.className = cl.getName();
            this.action = null;
            this.extras = new HashMap();
            this.flags = new ArrayList();
        }

        public ParcelableIntent setAction(String str) {
            this.action = str;
            return this;
        }

        public ParcelableIntent putExtra(String key, String value) {
            this.extras.put(key, value);
            return this;
        }

        public Intent toIntent() throws ClassNotFoundException {
            // Throws ClassNotFoundException when the stored name cannot be loaded.
            Intent intent = new Intent(App.getContext(), Class.forName(this.className));
            if (this.action != null) {
                intent.setAction(this.action);
            }
            // Null checks cover parcels where the map or list was written as null.
            if (this.extras != null) {
                for (Map.Entry<String, String> entry : this.extras.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            if (this.flags != null) {
                for (Integer flag : this.flags) {
                    // Flags are OR-ed together, so duplicates have no extra effect.
                    intent.addFlags(flag);
                }
            }
            return intent;
        }

        /**
         * Reads must follow exactly the order used in writeToParcel, or fields receive each
         * other's data.
         */
        protected ParcelableIntent(Parcel parcel) {
            this.className = parcel.readString();
            this.action = parcel.readString();
            // The loader passed is HashMap's own; entries here are Strings and Integers, which
            // need no app class loader.
            this.extras = parcel.readHashMap(HashMap.class.getClassLoader());
            this.flags = parcel.readArrayList(ArrayList.class.getClassLoader());
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.className);
            parcel.writeString(this.action);
            parcel.writeMap(this.extras);
            parcel.writeList(this.flags);
        }
    }

}
