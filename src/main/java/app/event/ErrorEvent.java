/*
 * Bus event for errors; its instances hold no state.
 */
package app.event;

import app.bus.Event;

public final class ErrorEvent implements Event<Throwable> {
    public ErrorEvent(Throwable e) {
    }
}
