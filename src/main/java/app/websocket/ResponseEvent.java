/*
 * Wraps the OkHttp response handed to SocketListener.onOpen.
 */
package app.websocket;

import okhttp3.Response;

public final class ResponseEvent {
    Response response;

    ResponseEvent( Response response ) {
        this.response = response;
    }
}
