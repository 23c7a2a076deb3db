// Stand-in for Google Maps' BitmapDescriptor, written for this project.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int id;

    BitmapDescriptor(Bitmap bitmap, int id) {
        this.bitmap = bitmap;
        this.id = id;
    }

    /** Stand-in plumbing for GoogleMap: the image, decoded from its resource on first use (null if none). */
    public Bitmap bitmap(Resources res) {
        if (bitmap == null && id != 0) {
            try {
                bitmap = BitmapFactory.decodeResource(res, id);
            } catch (RuntimeException e) {
                // a missing resource draws as the default dot
            }
        }
        return bitmap;
    }
}
