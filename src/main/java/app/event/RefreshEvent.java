/*
 * Field-less bus event; subscribers filter on this class and act on receipt.
 */
package app.event;

import app.bus.Event;

public final class RefreshEvent implements Event<RefreshEvent> {
}
