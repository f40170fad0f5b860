package com.elmevik.anibearar.utils.observer;

/**
 * 이벤트 발생시 푸시 받기 위한 오프저버 인터페이스
 */
public interface WeakReferenceObserver {

    /**
     * This method is called when the observable notifies its observers.
     *
     * @param o the observable object
     * @param eEventType 푸시할 이벤트 종류
     * @param arg an argument passed to the notifyObservers method
     */
    void update(WeakReferenceObservable o, Integer eEventType, Object arg);
}
