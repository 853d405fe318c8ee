package app.bus;

/**
 * RxBus consumer.
 */
public interface EventConsumer<T extends Event> extends io.reactivex.functions.Consumer<T> {
}
