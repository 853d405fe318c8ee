package app.websocket;

import k.f0;

/**
 * Carries the opening response to SocketListener.onOpen via EventBinder.
 */
public final class ResponseEvent {
    f0 response;

    ResponseEvent( f0 response ) {
        this.response = response;
    }
}
