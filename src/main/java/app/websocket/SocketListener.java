/*
 * Callbacks for socket events, bound through EventBinder.registerListener. Every callback except
 * the state change defaults to a no-op.
 */
package app.websocket;

import okhttp3.Response;

public abstract class SocketListener {

    public void onOpen( Response response ) {}

    public void onFailure( Throwable t ) {}

    public void onClosed( int code, String reason ) {}

    public void onPong( int code, long duration ) {}

    /**
     * Subclasses must implement this one, since state changes are the only events not given a
     * default.
     */
    public abstract void onStateChange( ReadyState state );

}
