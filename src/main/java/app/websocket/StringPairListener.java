/*
 * Receives the name and value of pair messages matching the subscribed name.
 */
package app.websocket;

public interface StringPairListener {
    public void onNamedMessage( String name, String value );
}
