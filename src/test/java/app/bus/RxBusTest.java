package app.bus;

import static org.junit.Assert.assertEquals;

import app.event.LogoutEvent;
import app.event.ResetEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Test
    public void postReachesSubscribersOfThatClassUntilUnsubscribed() {
        List<Object> got = new ArrayList<>();
        Object owner = new Object();
        RxBus.subscribe(owner, ResetEvent.class, got::add);

        RxBus.post(new LogoutEvent());
        ResetEvent reset = new ResetEvent();
        RxBus.post(reset);
        RxBus.unsubscribe(owner);
        RxBus.post(new ResetEvent());

        assertEquals(List.of(reset), got);
    }
}
