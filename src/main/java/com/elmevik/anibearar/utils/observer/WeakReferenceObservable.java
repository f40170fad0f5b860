package com.elmevik.anibearar.utils.observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers are held only through weak references, so registering here never keeps an observer
 * alive. Callers must keep their own strong reference, or the observer is dropped after garbage
 * collection.
 */
public class WeakReferenceObservable {

    private final CopyOnWriteArrayList<WeakReference<WeakReferenceObserver>> observers = new CopyOnWriteArrayList<>();

    /**
     * Adds an observer to the set of observers for this object, provided that it is not the same as some observer already in the set.
     * Observers are held through weak references.
     * Throws: NullPointerException - if the parameter observer is null.
     *
     * @param observer an observer to be added
     */
    public void registerObserver(WeakReferenceObserver observer) {
        Objects.requireNonNull(observer);

        // Duplicates are found by identity (==), not equals, so two equal but distinct observers
        // are both kept.
        if (!contains(observer)) {
            observers.add(new WeakReference<>(observer));
        }
    }

    /**
     * 옵저버가 이미 등록되어 있는지 확인함
     */
    private boolean contains(WeakReferenceObserver observer) {
        return indexOf(observer) >= 0;
    }

    private int indexOf(WeakReferenceObserver observer) {
        for (int i = 0; i < observers.size(); i++) {
            // A collected observer's reference returns null, so it never matches a live observer
            // passed in here.
            if (observers.get(i).get() == observer) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes an observer from the set of observers of this object. Passing an observer that is not registered has no effect.
     *
     * @param observer the observer to be removed
     */
    public void unregisterObserver(WeakReferenceObserver observer) {
        int i = indexOf(observer);

        if (i >= 0) {
            observers.remove(i);
        }
    }

    /**
     * Notifies all observers that are still alive and drops the references whose observers have been collected.
     * Each observer has its update method called with this observable object, the event type and the arg argument.
     *
     * @param eEventType the event type
     * @param arg the argument passed to the observers
     */
    public void notifyObservers(Integer eEventType, Object arg) {
        // Dead references are collected during the loop and removed after it. The copy-on-write
        // list iterates a snapshot, so update may register or unregister observers without
        // disturbing this loop.
        List<WeakReference<WeakReferenceObserver>> toRemove = new ArrayList<>();

        for (WeakReference<WeakReferenceObserver> weakRef : observers) {
            WeakReferenceObserver observer = weakRef.get();

            if (observer == null) {
                toRemove.add(weakRef);
            } else {
                observer.update(this, eEventType, arg);
            }
        }

        observers.removeAll(toRemove);
    }

    /**
     * Clears the observer list so that this object no longer has any observers.
     */
    public void deleteObservers() {
        observers.clear();
    }

    /**
     * Returns the count of observer.
     */
    public int getObserversCount(){
        // The count can include references whose observers were already collected, until the next
        // notifyObservers prunes them.
        return observers.size();
    }


}
