/*
 * Draws map marker info windows from a custom layout, filled with the marker's title and snippet.
 * Because getInfoWindow returns a non-null view, the Maps API uses this view as the whole window.
 */
package com.melsaZa.mylogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindowAdapater implements GoogleMap.InfoWindowAdapter {

    private Context mContext;

    /**
     * Inflated once in the constructor and reused for every marker, so each call overwrites the
     * text of the previous marker.
     */
    private final View mWindow;

    public  InfoWindowAdapater(Context context){
        mContext = context;

        mWindow = LayoutInflater.from(context).inflate(R.layout.infowindows_persolalizada,null);
    }

    private void renderWindowText(Marker marker,View view){
        String title = marker.getTitle();
        TextView tvTitle = view.findViewById(R.id.title);

        tvTitle.setText(title);

        String snippet = marker.getSnippet();
        TextView tvSnippet = view.findViewById(R.id.snippet);

        tvSnippet.setText(snippet);

    }

    @Override
    public View getInfoWindow(Marker marker) {
        renderWindowText(marker,mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        renderWindowText(marker,mWindow);
        return mWindow;
    }

}
