package com.drabenex.ads.core.utils

import java.util.concurrent.CopyOnWriteArrayList

fun interface Observer<T> {
    fun notify(event: T)
}

interface Observable<T> {
    fun addObserver(observer: Observer<T>)
    fun removeObserver(observer: Observer<T>)
}

/**
 * Observers may be removed while an event is being delivered (a space replaced from a listener).
 */
open class ObservableSupport<T> : Observable<T> {
    private val observers = CopyOnWriteArrayList<Observer<T>>()

    override fun addObserver(observer: Observer<T>) {
        observers.add(observer)
    }

    override fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    open fun notify(event: T) {
        observers.forEach { it.notify(event) }
    }
}
