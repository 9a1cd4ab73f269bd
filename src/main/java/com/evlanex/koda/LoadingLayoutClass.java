/*
 * Holds no state and does nothing: the constructor and both setters have empty bodies.
 */
package com.evlanex.koda;

import android.content.Context;

public class LoadingLayoutClass
{
    public LoadingLayoutClass(Context context)
    {
    }

    public void setSubTitleMessage(String subTitle)
    {
    }


    public void setTitleMessage(String title)
    {

    }
}
