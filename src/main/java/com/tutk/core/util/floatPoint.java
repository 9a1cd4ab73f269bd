/*
 * Mutable pair of float coordinates; the no-argument constructor starts at (0, 0) and set()
 * overwrites both at once.
 */
package com.tutk.core.util;

public class floatPoint {
    public float x;
    public float y;
    
    public floatPoint(){
        this(0,0);
    }
    
    public floatPoint(float x, float y){
        this.x = x;
        this.y = y;
    }
    
    public void set(float x,float y){
        this.x = x;
        this.y = y;
        
    }
    
}
