package app.bus;

import h.a.g.b;
import h.a.m.a;

import java.util.HashMap;
import java.util.Map;

public final class RxBus {
    /**
     * Created lazily by getSubject on first use.
     */
    private static a<Object> subject;

    /**
     * One group per subscriber key, so unsubscribe clears everything that key registered.
     */
    private static Map<Object, h.a.g.a> disposables = new HashMap<>();

    private static a<Object> getSubject() {
        if (subject == null) {
            subject = a.q();

            // The scheduled observable returned here is not kept.
            subject.o(h.a.l.a.a())
                    .j(h.a.f.b.a.a());
        }

        return subject;
    }

    private static h.a.g.a getDisposablesFor(Object object) {
        h.a.g.a group = disposables.get(object);
        if (group == null) {
            group = new h.a.g.a();
            disposables.put(object, group);
        }
        return group;
    }

    public static <T extends Event> void post(T message) {
        // Check for any subscribers
        if (getSubject().r()) {
            getSubject().e(message);
        }
    }

    public static <T extends Event> b subscribe(
            Object subscriber,
            Class<T> eventClass,
            EventConsumer<T> consumer) {
        // Nulls and non-instances of eventClass are screened out before the consumer sees the
        // event.
        b disposable = getSubject()
                .h(event -> event != null)
                .h(eventClass::isInstance)
                .g(eventClass)
                .l(consumer);
        getDisposablesFor(subscriber).c(disposable);
        return disposable;
    }

    /**
     * Removes the key's group so a later subscribe starts fresh; unknown keys are ignored.
     */
    public static void unsubscribe(Object subscriber) {
        h.a.g.a group = disposables.remove(subscriber);
        if (group != null) {
            group.h();
        }
    }
}
