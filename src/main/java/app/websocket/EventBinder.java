/*
 * Binds listener callbacks to typed events published by a WebSocketClient. Each method subscribes
 * one lambda per event type under the same source object and passes the listener along as well.
 * The lambdas copy fields out of the event classes and hand them to the listener. Each method
 * returns this, so calls can be chained.
 */
package app.websocket;

public class EventBinder {

    private Object source;
    private WebSocketClient client;

    EventBinder(Object source, WebSocketClient webSocketClient) {
        this.source = source;
        this.client = webSocketClient;
    }

    /**
     * Subscribes five handlers, one for each event type: response, close, failure, pong timing and
     * state change. Together they route every SocketListener callback.
     */
    public EventBinder registerListener(SocketListener listener) {
        client.subscribe(
                source, ResponseEvent.class, event -> {
                    listener.onOpen( event.response );
                }, listener
        );

        client.subscribe(
                source, CloseEvent.class, event -> {
                    listener.onClosed( event.code, event.reason );
                }, listener
        );

        client.subscribe(
                source, FailureEvent.class, event -> {
                    listener.onFailure( event.error );
                }, listener
        );

        client.subscribe(
                source, TimedEvent.class, event -> {
                    listener.onPong( event.code, event.duration );
                }, listener
        );

        client.subscribe(
                source, StateEvent.class, event -> {
                    listener.onStateChange( event.state );
                }, listener
        );

        return this;
    }

    /**
     * The listener fires only when the whole message text equals the tag, so it always receives
     * the tag itself. A message "ping" reaches a listener bound to "ping", but "ping:1" does not.
     */
    public EventBinder subscribeMessage(String tag, StringListener listener) {
        client.subscribe(
                source, StringEvent.class, event -> {
                    if (!tag.equals( event.text )) {
                        return;
                    }
                    listener.onMessage( event.text );
                }, listener
        );
        return this;
    }

    /**
     * Pair events are filtered by exact, case-sensitive name, and only matching ones pass both
     * name and value on.
     */
    public EventBinder subscribeNamed(String name, StringPairListener listener) {
        client.subscribe(
                source, StringPairEvent.class, event -> {
                    if (!name.equals( event.name )) {
                        return;
                    }
                    listener.onNamedMessage( event.name, event.value );
                }, listener
        );
        return this;
    }
}
