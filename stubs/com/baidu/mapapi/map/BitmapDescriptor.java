// Stand-in for Baidu map SDK's BitmapDescriptor, written for this project.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int id;
    private Bitmap bitmap;

    BitmapDescriptor(int id) {
        this.id = id;
    }

    /** The image, decoded from its resource on first use (null if it cannot be). */
    Bitmap bitmap(Resources res) {
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(res, id);
            } catch (RuntimeException e) {
                // a missing resource draws as the default dot
            }
        }
        return bitmap;
    }
}
