/*
 * One Robolectric test drives a single function end to end: system properties pick the function
 * and its input, the chosen factory builds it with the test application's context, and the result
 * is printed in key order.
 */
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

import app.api.FunctionFactory;
import app.beldafen.BeldaFenFunctionFactory;
import app.dukpt.DukptFunctionFactory;
import app.mc.McFunctionFactory;

/**
 * Does the host's part: picks the factory by the function's name, builds the input bundle from
 * -Dinput ("key=type:value;..." with type str, int or hex), runs the function and prints every
 * key of the result.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // With no -Dfunction set, beldaFenIsSupported runs, and the prefix test below sends it to
        // BeldaFenFunctionFactory.
        String function = System.getProperty("function", "beldaFenIsSupported");
        String input = System.getProperty("input", "");
        // Prefixes are tested in order, beldaFen then mc_, and every other name goes to
        // DukptFunctionFactory.
        FunctionFactory factory = function.startsWith("beldaFen") ? BeldaFenFunctionFactory.INSTANCE
                : function.startsWith("mc_") ? McFunctionFactory.INSTANCE : DukptFunctionFactory.INSTANCE;
        Bundle bundle = new Bundle();
        for (String item : input.split(";")) {
            // Skips empty pieces, such as the single one that an empty -Dinput splits into.
            if (item.isEmpty()) {
                continue;
            }
            // Each item needs '=' before its first ':', else substring throws; "n=int:7" gives key
            // n, type int and value 7.
            String key = item.substring(0, item.indexOf('='));
            String type = item.substring(item.indexOf('=') + 1, item.indexOf(':'));
            String value = item.substring(item.indexOf(':') + 1);
            switch (type) {
                case "int":
                    bundle.putInt(key, Integer.parseInt(value));
                    break;
                case "hex":
                    // Two hex digits make one byte and an odd last digit is dropped, so "0a1"
                    // gives the single byte 0x0a.
                    byte[] bytes = new byte[value.length() / 2];
                    for (int i = 0; i < bytes.length; i++) {
                        // Parsing as int and then casting accepts values above 7f, so "ff" becomes
                        // the byte -1.
                        bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                    }
                    bundle.putByteArray(key, bytes);
                    break;
                default:
                    bundle.putString(key, value);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Bundle result = factory.createFunction(context, function).execute(bundle);
        System.out.println("function: " + function);
        for (String key : new TreeSet<>(result.keySet())) {
            Object value = result.get(key);
            // Byte arrays print as their length plus lowercase hex, so {1, -1} shows as "2 bytes:
            // 01ff".
            if (value instanceof byte[]) {
                StringBuilder hex = new StringBuilder();
                for (byte b : (byte[]) value) {
                    hex.append(String.format("%02x", b));
                }
                value = ((byte[]) value).length + " bytes: " + hex;
            }
            System.out.println(key + " = " + value);
        }
    }
}
