/*
 * Result hook for PushBitmap: err 0 with a bitmap, -1 with null.
 */
package com.evlanex.koda.Push_Class;

import android.graphics.Bitmap;

public interface PushBitmapCallback {
	public abstract void getBitmap(int err, Bitmap bitmap);
}
