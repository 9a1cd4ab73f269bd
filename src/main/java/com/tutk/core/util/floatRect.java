/*
 * Mutable float rectangle kept as four edges, with width and height derived from them on each call
 * rather than stored.
 */
package com.tutk.core.util;

public class floatRect {
    public float left,top,right,bottom;
    
    public floatRect(){
        this(0,0,0,0);
    }
    
    public floatRect(float left,float top,float right,float bottom){
        set(left, top, right, bottom);
    }
    
    public void clean(){
        left = top = right = bottom = 0;
    }
    
    public float getHeight(){
        return bottom - top;
    }
    
    /**
     * No edge ordering is enforced, so a rectangle (10, 0, 4, 0) reports a width of -6.
     */
    public float getWidth(){
        return right - left;
    }
    
    /**
     * True only when all four edges are exactly 0, the state left by clean() and the no-argument
     * constructor; a zero-size rectangle such as (5, 5, 5, 5) is not clean.
     */
    public boolean isClean(){
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }
    
    public void set(float left,float top,float right,float bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    @Override
    public String toString(){
        return String.format("left = %f , top = %f , right = %f, bottom = %f", left,top,right,bottom);
    }
}
