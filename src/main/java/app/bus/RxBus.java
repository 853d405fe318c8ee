/*
 * Event bus built on one lazily created PublishSubject: post pushes an event into it, and
 * subscribe attaches a consumer to a derived stream that filters by event class and delivers on
 * the Android main thread. Each subscription is also filed under the subscriber object in a shared
 * map, so calling unsubscribe with that same object disposes all of them at once. All state is
 * static and shared by the whole process.
 */
package app.bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public final class RxBus {
    private static PublishSubject<Object> subject;

    private static Observable<Object> scheduled;

    /**
     * Keyed by subscriber through equals and hashCode; each subscriber gets one group that
     * collects every subscription it made.
     */
    private static Map<Object, CompositeDisposable> disposables = new HashMap<>();

    private static PublishSubject<Object> getSubject() {
        if (subject == null) {
            subject = PublishSubject.create();

            // Subscribers take events through the scheduled observable, on the main thread.
            scheduled = subject.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return subject;
    }

    private static CompositeDisposable getDisposablesFor(Object object) {
        CompositeDisposable group = disposables.get(object);
        if (group == null) {
            group = new CompositeDisposable();
            disposables.put(object, group);
        }
        return group;
    }

    public static <T extends Event> void post(T message) {
        // Check for any subscribers
        if (getSubject().hasObservers()) {
            getSubject().onNext(message);
        }
    }

    public static <T extends Event> Disposable subscribe(
            Object subscriber,
            Class<T> eventClass,
            EventConsumer<T> consumer) {
        // Ensures scheduled exists before it is used below.
        getSubject();
        Disposable disposable = scheduled
                .filter(event -> event != null)
                .filter(eventClass::isInstance)
                .cast(eventClass)
                .subscribe(consumer);
        getDisposablesFor(subscriber).add(disposable);
        return disposable;
    }

    public static void unsubscribe(Object subscriber) {
        CompositeDisposable group = disposables.remove(subscriber);
        if (group != null) {
            group.dispose();
        }
    }
}
