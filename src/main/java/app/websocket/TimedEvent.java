/*
 * Carries the code and duration passed to SocketListener.onPong.
 */
package app.websocket;

public final class TimedEvent {
    int  code;
    long duration;

    TimedEvent( int code, long duration ) {
        this.code = code;
        this.duration = duration;
    }
}
