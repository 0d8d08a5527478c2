/*
 * Stand-in for the native game (its .so is not here): the Robolectric shadows beside this class
 * receive the app's native callbacks and hand each one here, where it is printed and kept.
 */
package com.meltetro.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
    /** Each call as its name followed by its arguments. */
    public static final List<Object[]> calls = new ArrayList<>();

    static void received(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[native] " + name + " " + Arrays.deepToString(args));
    }

    /** The calls received under that name, each as its arguments. */
    public static List<Object[]> callsOf(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    found.add(Arrays.copyOfRange(call, 1, call.length));
                }
            }
        }
        return found;
    }
}
