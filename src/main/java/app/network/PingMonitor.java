/*
 * Checks whether a host is reachable by running the system ping binary, either once through ping
 * or in rounds on a background thread started by startMonitoring. The thread keeps pinging while
 * each round succeeds and reports every success to the optional listener. When a round fails it
 * reports one failure and then a stop. An interrupt skips the failure callback but still reports
 * the stop.
 */
package app.network;

import java.io.IOException;

public class PingMonitor {

    private Thread monitorThread;
    private Runtime runtime = Runtime.getRuntime();
    private PingListener listener;

    /**
     * Returns true only when ping exits with status 0; -c sets the count and -W 3 a three-second
     * wait per reply. An IOException when starting the process yields false, and interruption
     * while waiting propagates.
     */
    public boolean ping(String ipAddress, int numberOfPings) throws InterruptedException {
        try {
            String pingCommand = String.format("/system/bin/ping -c %d -W 3 %s", numberOfPings, ipAddress);
            Process process = runtime.exec(pingCommand);
            int exitValue = process.waitFor();
            process.destroy();

            return exitValue == 0;

        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }

    /**
     *
     * @param ipAddress eg: google.com
     * @param timeout in milliseconds
     */
    public void startMonitoring(final String ipAddress, final long timeout) {

        // Each call creates and starts a new thread, and monitorThread keeps only the latest one.
        monitorThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    while (ping(ipAddress, 3)){

                        if(listener != null) {
                            listener.onPingSuccess();
                        }

                        // The timeout is the pause between rounds, in milliseconds; each round can
                        // itself take several seconds because it sends three pings, each with its
                        // own wait.
                        Thread.sleep(timeout);

                    }

                    // Reached once a round fails; an InterruptedException jumps past this straight
                    // to onStopped.
                    if(listener != null) {
                        listener.onPingFailed();
                    }


                }catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                if(listener != null) {
                    listener.onStopped();
                }
            }
        };

        monitorThread.start();
    }

    public void setListener(PingListener listener) {
        this.listener = listener;
    }

    public interface PingListener {
        void onPingSuccess();
        void onPingFailed();
        void onStopped();
    }

}
