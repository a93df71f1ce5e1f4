/*
 * Carries one int code and eighteen boolean flags across an Android Parcel. writeToParcel writes
 * the int, then one byte per flag from flagC to flagT. The Parcel constructor reads the same
 * values back in the same order. CREATOR gives the Parcelable machinery a way to rebuild instances
 * and arrays.
 */
package app.options.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableOptions
        implements Parcelable
{
    /**
     * Android finds this static field by name when unparcelling; createFromParcel hands off to the
     * Parcel constructor, and newArray returns an array of the given size with every slot null.
     */
    public static final Parcelable.Creator<ParcelableOptions> CREATOR = new Parcelable.Creator<ParcelableOptions>() {
        public ParcelableOptions createFromParcel(Parcel parcel) {
            return new ParcelableOptions(parcel);
        }
        public ParcelableOptions[] newArray(int size) {
            return new ParcelableOptions[size];
        }
    };
    public final int code;
    /**
     * The true initializers run before the constructor body, but the only constructor overwrites
     * every flag, so these defaults never reach a finished object.
     */
    public boolean flagC = true;
    public boolean flagD = true;
    public boolean flagE = true;
    public boolean flagF = true;
    public boolean flagG = true;
    public boolean flagH = true;
    public boolean flagI = true;
    public boolean flagJ = true;
    public boolean flagK = true;
    public boolean flagL = true;
    public boolean flagM = true;
    public boolean flagN = true;
    public boolean flagO = true;
    public boolean flagP = true;
    public boolean flagQ = true;
    public boolean flagR = true;
    public boolean flagS = true;
    public boolean flagT = true;
    /**
     * Reads must match writeToParcel position by position. A flag added to or dropped from only
     * one side shifts every later byte, so the flags after it get the wrong values. Any nonzero
     * byte reads as true.
     */
    public ParcelableOptions (Parcel parcel)
    {
        this.code = parcel.readInt();
        this.flagC = (parcel.readByte() != 0);
        this.flagD = (parcel.readByte() != 0);
        this.flagE = (parcel.readByte() != 0);
        this.flagF = (parcel.readByte() != 0);
        this.flagG = (parcel.readByte() != 0);
        this.flagH = (parcel.readByte() != 0);
        this.flagI = (parcel.readByte() != 0);
        this.flagJ = (parcel.readByte() != 0);
        this.flagK = (parcel.readByte() != 0);
        this.flagL = (parcel.readByte() != 0);
        this.flagM = (parcel.readByte() != 0);
        this.flagN = (parcel.readByte() != 0);
        this.flagO = (parcel.readByte() != 0);
        this.flagP = (parcel.readByte() != 0);
        this.flagQ = (parcel.readByte() != 0);
        this.flagR = (parcel.readByte() != 0);
        this.flagS = (parcel.readByte() != 0);
        this.flagT = (parcel.readByte() != 0);
    }

    /**
     * Returns 0 because the contents hold only an int and bytes, with no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.code);
        parcel.writeByte((byte) (this.flagC ? 1 : 0));
        parcel.writeByte((byte) (this.flagD ? 1 : 0));
        parcel.writeByte((byte) (this.flagE ? 1 : 0));
        parcel.writeByte((byte) (this.flagF ? 1 : 0));
        parcel.writeByte((byte) (this.flagG ? 1 : 0));
        parcel.writeByte((byte) (this.flagH ? 1 : 0));
        parcel.writeByte((byte) (this.flagI ? 1 : 0));
        parcel.writeByte((byte) (this.flagJ ? 1 : 0));
        parcel.writeByte((byte) (this.flagK ? 1 : 0));
        parcel.writeByte((byte) (this.flagL ? 1 : 0));
        parcel.writeByte((byte) (this.flagM ? 1 : 0));
        parcel.writeByte((byte) (this.flagN ? 1 : 0));
        parcel.writeByte((byte) (this.flagO ? 1 : 0));
        parcel.writeByte((byte) (this.flagP ? 1 : 0));
        parcel.writeByte((byte) (this.flagQ ? 1 : 0));
        parcel.writeByte((byte) (this.flagR ? 1 : 0));
        parcel.writeByte((byte) (this.flagS ? 1 : 0));
        parcel.writeByte((byte) (this.flagT ? 1 : 0));
    }
}
