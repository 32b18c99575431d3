/*
 * Kinds of Position; getDefault uses gps.
 */
package cz.obtetra.wd2.model.types;

public enum PositionType {
    gps,
    address,
    favourite,
    task
}
