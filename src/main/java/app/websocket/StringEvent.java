/*
 * Carries a text message that EventBinder matches against a tag.
 */
package app.websocket;

public final class StringEvent {
    String text;

    StringEvent( String text ) {
        this.text = text;
    }
}
