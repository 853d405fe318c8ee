/*
 * Checks that RxBus delivers only the subscribed event class, stops after unsubscribe, and hands
 * events posted on another thread to the main thread. Before each test, io scheduling is replaced
 * by trampoline and RxBus's static subject is cleared. The bus is then rebuilt under that setting.
 * After each test, the plugins are reset and the subject is cleared again, so no test inherits
 * another's bus.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.LogoutEvent;
import app.event.ResetEvent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Before
    public void subscribeAtOnce() throws Exception {
        // With trampoline, anything scheduled on io runs at once on the calling thread, so the
        // assertions need not wait on a background pool.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        newBus();
    }

    @After
    public void resetSchedulers() throws Exception {
        RxJavaPlugins.reset();
        newBus();
    }

    /** The bus is built anew on its next use, on the schedulers then set. */
    private static void newBus() throws Exception {
        // The field is static, so set(null, null) clears it without an instance; renaming it in
        // RxBus makes this throw NoSuchFieldException.
        java.lang.reflect.Field subject = RxBus.class.getDeclaredField("subject");
        subject.setAccessible(true);
        subject.set(null, null);
    }

    @Test
    public void postReachesSubscribersOfThatClassUntilUnsubscribed() {
        List<Object> got = new ArrayList<>();
        Object owner = new Object();
        RxBus.subscribe(owner, ResetEvent.class, got::add);

        // The LogoutEvent checks that a ResetEvent subscriber ignores events of other classes.
        RxBus.post(new LogoutEvent());
        ResetEvent reset = new ResetEvent();
        RxBus.post(reset);
        // Idling the paused Robolectric main looper runs whatever deliveries are queued there
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.unsubscribe(owner);
        RxBus.post(new ResetEvent());
        shadowOf(Looper.getMainLooper()).idle();

        // Only the ResetEvent posted before unsubscribe arrives; the LogoutEvent and the later
        // ResetEvent do not.
        assertEquals(List.of(reset), got);
    }

    @Test
    public void anEventPostedOnAnotherThreadReachesTheSubscriberOnTheMainThread() throws Exception {
        List<Thread> threads = new ArrayList<>();
        RxBus.subscribe(this, ResetEvent.class, event -> threads.add(Thread.currentThread()));

        Thread poster = new Thread(() -> RxBus.post(new ResetEvent()));
        poster.start();
        // Joining ensures the post has happened before the main looper is idled.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.unsubscribe(this);

        // The one delivery ran on the main looper's thread, not on the posting thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }
}
