// Stand-in for Google Maps (Play services is not served here): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** As a tap on the marker does on a device: the map shows its info window. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
