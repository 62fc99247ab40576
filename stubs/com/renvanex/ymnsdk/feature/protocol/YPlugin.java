/*
 * Stand-in for the plug-in host's (ymnsdk) annotation telling when a plug-in is loaded.
 */
package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {
    Entrance entrance();

    Policy strategy();

    enum Entrance {
        APPLICATION, ACTIVITY
    }

    enum Policy {
        FORCE
    }
}
