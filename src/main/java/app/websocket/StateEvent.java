/*
 * Wraps the ReadyState delivered to SocketListener.onStateChange.
 */
package app.websocket;

public final class StateEvent {
    ReadyState state;

    StateEvent( ReadyState state ) {
        this.state = state;
    }
}
