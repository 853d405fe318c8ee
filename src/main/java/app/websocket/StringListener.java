/*
 * Receives text messages whose content equals the subscribed tag.
 */
package app.websocket;

public interface StringListener {
    public void onMessage( String text );
}
