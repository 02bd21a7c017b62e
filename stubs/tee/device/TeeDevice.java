/*
 * Stand-in for the phone's secure world, which can't be had here: a plain echo TA. Each opened
 * TA answers a command with code 0 and a zeroed response of the asked size into which the
 * request bytes are copied.
 */
package tee.device;

import com.samsung.android.knox.mpos.TACommandResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TeeDevice {
    private static final Set<String> opened = new HashSet<>();
    private static final Map<String, Map<Integer, byte[]>> answers = new HashMap<>();

    public static synchronized boolean open(String taName, int maxRequest, int maxResponse) {
        opened.add(taName);
        return true;
    }

    public static synchronized TACommandResponse send(String taName, int commandId, byte[] request, int responseSize) {
        if (!opened.contains(taName)) {
            return new TACommandResponse(-1, "TA not loaded", null);
        }
        byte[] answer = answers.getOrDefault(taName, Map.of()).get(commandId);
        byte[] source = answer != null ? answer : request;
        byte[] response = new byte[responseSize];
        if (source != null) {
            System.arraycopy(source, 0, response, 0, Math.min(source.length, responseSize));
        }
        return new TACommandResponse(0, null, response);
    }

    public static synchronized void close(String taName) {
        opened.remove(taName);
        answers.remove(taName);
    }

    // For tests playing the secure world: the answer of one command on one TA, until close.
    public static synchronized void setAnswer(String taName, int commandId, byte[] response) {
        answers.computeIfAbsent(taName, name -> new HashMap<>()).put(commandId, response);
    }
}
