// Stand-in for Google Maps (Play services is not served here): nothing is drawn, so the controls the
// app turns on have nothing to show.
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}
