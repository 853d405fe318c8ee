/*
 * Checks that a CallbackParcel written to a Parcel and read back through CREATOR still delivers
 * onResult calls to the original object's deliverResult.
 */
package app.callback;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackParcelTest {

    @Test
    public void resultSentThroughAParcelledCopyReachesTheOriginal() throws Exception {
        List<String> delivered = new ArrayList<>();
        // The original is built from a parcel holding only a null binder, rewound to position 0 so
        // the constructor reads from the start.
        Parcel none = Parcel.obtain();
        none.writeStrongBinder(null);
        none.setDataPosition(0);
        CallbackParcel original = new CallbackParcel(none) {
            @Override
            protected void deliverResult(int resultCode, Bundle resultData) {
                delivered.add(resultCode + ":" + resultData.getString("ticket"));
            }
        };

        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The parcel is rewound so CREATOR reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        CallbackParcel copy = CallbackParcel.CREATOR.createFromParcel(parcel);
        Bundle data = new Bundle();
        data.putString("ticket", "A012");
        // The test expects a call on the copy's binder to reach the original's deliverResult
        // override, where it is recorded as code:ticket.
        copy.binder.onResult(7, data);

        assertEquals(List.of("7:A012"), delivered);
    }
}
