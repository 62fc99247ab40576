/*
 * Looks up resource ids by name at run time in the context's own package, returning 0 when the
 * context is null or is a finishing activity.
 */
package com.renvanex.privacylibrary;

import android.app.Activity;
import android.content.Context;

public class ResourceManger {
    public static int getId(Context context, String resName, String resType) {
        //添加对页面的判断，防止页面已经销毁了还在访问
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            return context.getResources().getIdentifier(resName, resType, context.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getId(Context context, String ids) {
        String[] rid = ids.split("\\.");
        if (!isVaildContent(context)) {
            return 0;
        }
        // E.g. "R.id.iv_back" gives type "id" and name "iv_back"; a string with fewer than three
        // parts throws ArrayIndexOutOfBoundsException.
        return context.getResources().getIdentifier(rid[2], rid[1], context.getPackageName());
    }

    public static boolean isVaildContent(Context context) {
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            return true;
        } else {
            return false;
        }
    }
}
