/*
 * Static bridge to the native KIDewarp library, loaded when the class is first used. The public
 * methods pass bitmaps, a CamProfile, an int mode, a scale or a pan offset straight to private
 * native methods and return their results unchanged. The three native surface and frame methods
 * are public so that KIRender can drive them from GLSurfaceView callbacks.
 */
package com.tutk.module.kidewarp;

import android.content.Context;
import android.graphics.Bitmap;

public class KIDewarp {
    static {
        System.loadLibrary("KIDewarp");
    }

    /**
     * Under the GLSurfaceView.Renderer contract, these three run on the GL thread in the order
     * created, changed, then draw for each frame.
     */
    public static native void nativeOnSurfaceCreated();
    public static native void nativeOnSurfaceChanged(int w, int h);
    public static native void nativeOnDrawFrame();

    public static void adjustCenter(Bitmap bitmap, CamProfile instance){
        nativeAdjust(bitmap, instance);
    }

    public static void setCamProfile(CamProfile instance){
        nativeSetCamProfile(instance);
    }

    public static void updateFrame(Bitmap bitmap){
        nativeUpdateTexture(bitmap);
    }

    public static String getVerKiCore(){
        return nativeGetVerKiCore();
    }
    public static String getVerKiDewarp(){
        return nativeGetVerKiDewarp();
    }
    public static String getVerKiDewarpAndroid(){
        return nativeGetVerKiDewarpAndroid();
    }
    public static void setMode(int mode) {

        nativeSetMode(mode);
    }
    /**
     * The method returns the float that the native side reports instead of echoing newScale back.
     */
    public static float setScale(float newScale){
        return nativeSetScale(newScale);
    }
    public static Bitmap toPano(Bitmap bitmap){
        return nativeToCylin(bitmap);
    }
    /**
     * The offsets are passed through as given, and the native side's float array is returned as
     * is.
     */
    public static float[] offsetFrame(float offsetX , float offsetY){
        return nativeOffsetTexture(offsetX, offsetY);
    }
    private static native float[] nativeOffsetTexture(float offsetX , float offsetY);
    private static native void nativeAdjust(Bitmap bitmap, CamProfile instance);
    private static native void nativeSetCamProfile(CamProfile instance);
    private static native float nativeSetScale(float newScale);
    private static native void nativeUpdateTexture(Bitmap bitmap);
    private static native String nativeGetVerKiCore();
    private static native String nativeGetVerKiDewarp();
    private static native String nativeGetVerKiDewarpAndroid();
    private static native void nativeSetMode(int mode);
    private static native void nativeCheckAuth(Context pContext);
    private static native Bitmap nativeToCylin(Bitmap bitmap);

    /**
     * Four named modes are declared here, but setMode takes a plain int.
     */
    public enum KIDewarpMode{
        KIDewarp_Orig,
        KIDewarp_Pano,
        KIDewarp_Flat,
        KIDewarp_Sphere,
    }
}
