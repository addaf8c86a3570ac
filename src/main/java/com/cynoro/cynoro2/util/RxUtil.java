/*
 * Unsubscribes only a non-null subscription that is still subscribed; otherwise does nothing.
 */
package com.cynoro.cynoro2.util;

import rx.Subscription;

public class RxUtil {

    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
