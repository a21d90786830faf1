// Stand-in, under Robolectric, for the reflection rule of Android's runtime that EventBus relies on:
// on a device EventBus may call the public onEvent… methods of subscriber classes that are not
// public themselves (the app's anonymous and inner handler classes); the JVM refuses such calls
// unless the methods are made accessible. This makes each method accessible as EventBus finds it.
package de.greenrobot.event;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = SubscriberMethodFinder.class, isInAndroidSdk = false)
public class ShadowSubscriberMethodFinder {

    @RealObject
    private SubscriberMethodFinder realFinder;

    @Implementation
    protected List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = reflector(FinderReflector.class, realFinder).findSubscriberMethods(subscriberClass);
        for (SubscriberMethod method : methods) {
            method.method.setAccessible(true);
        }
        return methods;
    }

    @ForType(SubscriberMethodFinder.class)
    interface FinderReflector {
        @Direct
        List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass);
    }
}
