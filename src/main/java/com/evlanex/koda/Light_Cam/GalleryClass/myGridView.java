/*
 * GridView that measures itself to its full content height, so every row is laid out at once
 * instead of the grid scrolling on its own.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class myGridView extends GridView{

public myGridView(Context context){
super(context);
}

@Override
public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
//计算
       int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                MeasureSpec.AT_MOST);
       super.onMeasure(widthMeasureSpec, expandSpec);
}
public myGridView(Context paramContext, AttributeSet paramAttributeSet)
{
  super(paramContext, paramAttributeSet);
}
}
