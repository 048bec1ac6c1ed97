/*
 * Looks up resource ids at runtime by name and type inside the calling app's own package, so code
 * not compiled against the app's generated R class can still find its layouts, strings, drawables
 * and other resources. Every method makes the same Resources.getIdentifier call with a fixed type
 * name. They return 0 for a null context, and getIdentifier also returns 0 when no resource of
 * that name and type exists, so callers must treat 0 as "not found".
 */
package com.cl.plugin;

import android.content.Context;

public class CLResourceUtil {
    public static int getLayoutId(Context context, String name){
        // A null context gives 0 rather than throwing, the same value as an unknown name, so a
        // caller cannot tell the two cases apart.
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"layout",context.getPackageName());
    }

    public static int getStringId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"string",context.getPackageName());
    }

    public static int getDrawableId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }

    public static int getStyleId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"style",context.getPackageName());
    }

    public static int getId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"id",context.getPackageName());
    }

    public static int getColorId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"color",context.getPackageName());
    }

    public static int getDimenId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"dimen",context.getPackageName());
    }

    public static int getAnimId(Context context, String name){
        if(context == null) return 0;
        return context.getResources().getIdentifier(name,"anim",context.getPackageName());
    }

    public static int getMipmapId(Context context, String name){
        if(context == null) return 0;
        // Uses "mipmap" rather than "drawable", so a name that exists only as a launcher-style
        // mipmap is found here and not by getDrawableId.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

}
