/*
 * Checks that a failed ping is reported as a failure followed by a stop, with no success, and that
 * nothing more is heard. The callbacks come from another thread, which is why the list is
 * copy-on-write and the test polls.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class PingMonitorTest {

    @Test
    public void aFailedPingIsReportedThenTheMonitorStops() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        PingMonitor monitor = new PingMonitor();
        monitor.setListener(new PingMonitor.PingListener() {
            public void onPingSuccess() {
                heard.add("success");
            }

            public void onPingFailed() {
                heard.add("failed");
            }

            public void onStopped() {
                heard.add("stopped");
            }
        });
        // Without a ping command here, as on a TV without network tools, the ping fails.
        monitor.startMonitoring("connectivity.example", 10);
        // Polls at most 200 times, 10 ms apart (about two seconds), until two events have arrived.
        for (int i = 0; i < 200 && heard.size() < 2; i++) Thread.sleep(10);
        assertEquals(List.of("failed", "stopped"), heard);
    }
}
