package app.bus;

import io.reactivex.functions.Consumer;

/**
 * RxBus consumer.
 */
public interface EventConsumer<T extends Event> extends Consumer<T> {
}
