// Stand-in for Baidu panorama SDK's PanoramaView, written for this project.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.view.View;

/** A plain view in place of the panorama: a solid colour that keeps the position it is given. */
public class PanoramaView extends View {
    // Stand-in plumbing: the position last given.
    public double lon, lat;

    public PanoramaView(Context context) {
        super(context);
        setBackgroundColor(0xff6a8caf);
    }

    public void setPanorama(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }
}
