// Stand-in for the Google Maps add-on (no registry serves it): a layer drawn over the map.
package com.google.android.maps;

public abstract class Overlay {
}
