package app.callback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable callback that carries a binder. Results sent through that binder are handed to
 * {@link #deliverResult}.
 **/
@SuppressLint("BanParcelableUsage")
public class CallbackParcel implements Parcelable {

    /**
     * Override to receive a result sent through the binder. Runs on the thread of
     * {@link #handler} when one is set, otherwise on the calling binder thread.
     *
     * @param resultCode The result code sent through the binder
     * @param resultData The result data sent through the binder
     */
    protected void deliverResult(int resultCode, Bundle resultData) {
    }

    final Handler handler;
    ICallback binder;

    class ResultTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultTask(int _resultCode, Bundle _resultData) {
            resultCode = _resultCode;
            resultData = _resultData;
        }

        public void run() {
            deliverResult(resultCode, resultData);
        }
    }

    /**
     * Binder-side entry point. It runs on a binder thread and either hands off to the handler or
     * delivers directly.
     */
    class CallbackStub extends ICallback.Stub {
        @Override
        public void onResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                // Posting copies the code and bundle into a task so deliverResult runs later on
                // the handler's thread.
                handler.post(new ResultTask(resultCode, resultData));
            } else {
                deliverResult(resultCode, resultData);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The binder is created once, under the lock, so every parcel written from this instance
     * carries the same stub, even when parcelled from several threads. An instance read from a
     * parcel already holds the remote proxy and writes that proxy back out unchanged.
     */
    public void writeToParcel(Parcel out, int flags) {
        synchronized (this) {
            if (binder == null) {
                binder = new CallbackStub();
            }
            out.writeStrongBinder(binder.asBinder());
        }
    }

    /**
     * Instances read from a parcel have no handler. Their binder is the sender's proxy, so results
     * go back to the process that wrote the parcel.
     */
    CallbackParcel(Parcel in) {
        handler = null;
        binder = ICallback.Stub.asInterface(in.readStrongBinder());
    }

    public static final Parcelable.Creator<CallbackParcel> CREATOR = new Parcelable.Creator<CallbackParcel>() {
        @Override
        public CallbackParcel createFromParcel(Parcel in) {
            return new CallbackParcel(in);
        }

        @Override
        public CallbackParcel[] newArray(int size) {
            return new CallbackParcel[size];
        }
    };
}
