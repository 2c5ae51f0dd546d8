// Stand-in for the OneSignal SDK's Continue helper: a continuation for OneSignal's asynchronous calls.
package com.onesignal;

import java.util.function.Consumer;

public final class Continue {

    private Continue() {}

    /**
     * The SDK's none() returns a Kotlin Continuation, not a Consumer.
     */
    public static <R> Consumer<R> none() {
        return result -> { };
    }
}
