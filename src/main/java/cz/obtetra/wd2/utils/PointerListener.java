/*
 * Callback for each value stored through Pointer.set, or null from clear.
 */
package cz.obtetra.wd2.utils;

public interface PointerListener<T> {

    /**
     * Nova hodnota z pointeru
     */
    void newValue(T newValue);


}
