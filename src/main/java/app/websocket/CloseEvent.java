/*
 * Carries the close code and reason for SocketListener.onClosed.
 */
package app.websocket;

public final class CloseEvent {
    int    code;
    String reason;

    CloseEvent( int code, String reason ) {
        this.code = code;
        this.reason = reason;
    }
}
