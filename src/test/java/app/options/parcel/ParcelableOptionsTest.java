/*
 * Builds a parcel by hand as one int and eighteen 0/1 bytes, then reads it through
 * ParcelableOptions.CREATOR. It writes the result back and reads that again, checking the code,
 * each flag in order and that the rewritten parcel has the same size.
 */
package app.options.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableOptionsTest {

    @Test
    public void codeAndFlagsRoundTripInDeclarationOrder() {
        // The pattern is uneven, so reading two unlike neighbouring flags in swapped order changes
        // the array.
        boolean[] flags = {true, false, false, true, true, false, true, false, false,
                false, true, true, false, true, false, true, true, false};
        Parcel in = Parcel.obtain();
        in.writeInt(42);
        for (boolean flag : flags) {
            in.writeByte((byte) (flag ? 1 : 0));
        }
        // Rewinds to the start; otherwise reading would begin at the end of the written data.
        in.setDataPosition(0);
        ParcelableOptions options = ParcelableOptions.CREATOR.createFromParcel(in);

        Parcel out = Parcel.obtain();
        options.writeToParcel(out, 0);
        out.setDataPosition(0);
        ParcelableOptions copy = ParcelableOptions.CREATOR.createFromParcel(out);

        assertEquals(42, copy.code);
        boolean[] read = {copy.flagC, copy.flagD, copy.flagE, copy.flagF, copy.flagG, copy.flagH,
                copy.flagI, copy.flagJ, copy.flagK, copy.flagL, copy.flagM, copy.flagN, copy.flagO,
                copy.flagP, copy.flagQ, copy.flagR, copy.flagS, copy.flagT};
        assertArrayEquals(flags, read);
        assertEquals(in.dataSize(), out.dataSize());
    }
}
