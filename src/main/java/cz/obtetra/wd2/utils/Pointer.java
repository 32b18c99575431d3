/*
 * Mutable holder for one value of type T that can be shared and changed from anywhere. At most one
 * listener hears of each change made through set or clear.
 */
package cz.obtetra.wd2.utils;

import java.io.Serializable;

/**
 * Ukazatel
 *
 * obalovaci pro objekt, ktery chceme kdekoliv v aplikaci menit
 */
public class Pointer<T> implements Serializable {

    /**
     * Only one listener is kept; addListener replaces any earlier one.
     */
    PointerListener<T> listener;
    T value;

    public Pointer() {
    }

    public Pointer<T> clear() {
        value = null;
        if (listener != null) listener.newValue(null);
        return this;
    }

    public Pointer(T value) {
        // The constructor stores the value without notifying, since no listener can be set yet.
        this.value = value;
    }

    public T get() {
        return value;
    }

    public Pointer<T> set(T value) {
        this.value = value;
        // The listener runs on the caller's thread after the new value is stored, so get() inside
        // newValue returns it.
        if (listener != null) listener.newValue(value);
        return this;
    }

    public boolean isNotNull() {
        return value != null;
    }

    public boolean isNull() {
        return value == null;
    }

    public Pointer addListener(PointerListener<T> listener) {
        this.listener = listener;
        return this;
    }

}
