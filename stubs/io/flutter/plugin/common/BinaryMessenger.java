// Stand-in for the Flutter engine's messenger (the engine is not rebuilt here): it routes method calls
// between the Java side and the Dart side, which the start example and the tests play.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    /** Every call that the Java side made on Dart, in order. */
    public final List<ToDart> toDart = new CopyOnWriteArrayList<>();

    /** The Dart side calls a method on a channel; a channel with no handler never answers. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** One call that the Java side made on Dart. */
    public static final class ToDart {
        public final String channel;
        public final MethodCall call;

        ToDart(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call.method + " " + call.arguments;
        }
    }

    /** What the Dart side gets back from its call, from whichever thread answers. */
    public static final class Reply implements MethodChannel.Result {
        private final CountDownLatch answer = new CountDownLatch(1);
        public volatile Object value;
        public volatile String errorCode;
        /** The thread that answered. */
        public volatile Thread thread;

        @Override
        public void success(Object result) {
            thread = Thread.currentThread();
            value = result;
            answer.countDown();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            thread = Thread.currentThread();
            this.errorCode = errorCode;
            value = errorMessage;
            answer.countDown();
        }

        /** Waits up to the given time for the answer; false when none came. */
        public boolean await(long millis) throws InterruptedException {
            return answer.await(millis, TimeUnit.MILLISECONDS);
        }

        @Override
        public String toString() {
            if (answer.getCount() > 0) return "no answer";
            return errorCode == null ? "success: " + value : "error " + errorCode + ": " + value;
        }
    }
}
