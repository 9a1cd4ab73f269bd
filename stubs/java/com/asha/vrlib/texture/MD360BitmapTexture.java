// Stand-in for MD360Player's bitmap texture (com.asha.vrlib.texture), which is not served: only the
// callback a bitmap provider hands its bitmap to.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {
    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
