/*
 * Field-less bus event; subscribers act on its type alone.
 */
package app.event;

import app.bus.Event;

public final class LogoutEvent implements Event<LogoutEvent> {
}
