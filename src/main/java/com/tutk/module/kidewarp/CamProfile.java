package com.tutk.module.kidewarp;

/**
 * Lens profile of a fisheye camera that KIDewarp reads and fills through its native calls: the image
 * circle's centre (X0, Y0) and radius in pixels of the frame, the lens's visual angle, the sphere radius
 * and the cut-off used when unwrapping.
 */
public class CamProfile {
    public float X0;
    public float Y0;
    public float VisualAngle;
    public float Radius;
    public float RSPH;
    public float CutOff;
}
