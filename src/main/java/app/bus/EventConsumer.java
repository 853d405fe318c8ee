package app.bus;

/**
 * RxBus consumer.
 */
public interface EventConsumer<T extends Event> extends h.a.i.c_2<T> {
}
