/*
 * Wraps the error delivered to SocketListener.onFailure.
 */
package app.websocket;

public final class FailureEvent {
    Throwable error;

    FailureEvent( Throwable error ) {
        this.error = error;
    }
}
