/*
 * Single-method callback that receives an int marker position to delete.
 */
package com.pelrera.memorial.interfaces;

public interface MarkerDeleteListener {
    public void onMarkerDelete(int markerPosition);
}
