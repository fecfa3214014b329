/*
 * Stand-in for TDPKit's native engine (the C++ libraries JNIBridge loads), which is not rebuilt
 * here: the Shadow* classes beside this one take each native call and record it, with its
 * arguments, in the one ordered list below. They return plain defaults and compute nothing.
 */
package hk.com.belnozo.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCalls {
    /** One call into the engine: "Class.method" and its arguments. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        public Object arg(int i) {
            return args.get(i);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private EngineCalls() {
    }

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
        EngineCalls.class.notifyAll();
    }

    /** The calls so far, in order. */
    public static synchronized List<Call> all() {
        return new ArrayList<>(calls);
    }

    public static synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Call call : calls) {
            names.add(call.name);
        }
        return names;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /**
     * Waits up to timeoutMs for the first call named name (calls from the GL thread arrive later)
     * and returns it, or null.
     */
    public static synchronized Call await(String name, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                EngineCalls.class.wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
