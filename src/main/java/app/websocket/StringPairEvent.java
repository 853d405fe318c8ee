/*
 * Carries a name and value that EventBinder filters by name.
 */
package app.websocket;

public final class StringPairEvent {
    String name;
    String value;

    StringPairEvent( String name, String value ) {
        this.name = name;
        this.value = value;
    }
}
