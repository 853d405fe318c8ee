package app.bus;

/**
 * App event. RxBus event representation.
 *
 * @param <T> the type of event
 */
public interface Event<T> {
}
