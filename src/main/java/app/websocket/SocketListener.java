package app.websocket;

import k.f0;

/**
 * Only onStateChange must be implemented; other callbacks default to doing nothing.
 */
public abstract class SocketListener {

    public void onOpen( f0 response ) {}

    public void onFailure( Throwable t ) {}

    public void onClosed( int code, String reason ) {}

    public void onPong( int code, long duration ) {}

    public abstract void onStateChange( ReadyState state );

}
