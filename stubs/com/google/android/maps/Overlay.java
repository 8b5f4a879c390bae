/*
 * Stand-in for the Google Maps add-on's Overlay: something placed on a MapView. Nothing is drawn.
 */
package com.google.android.maps;

public abstract class Overlay {
}
