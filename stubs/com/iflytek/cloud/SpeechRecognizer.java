// Stand-in for the iFlytek speech SDK's recognizer. The device has no microphone and no cloud:
// the microphone is the file named by the system property "iflytek.microphone", whose bytes reach
// onVolumeChanged in chunks while listening, and the cloud's answer is the text of the file named
// by "iflytek.text", given at stopListening as a final result in iFlytek's iat JSON. With VAD_EOS
// set, that many milliseconds of silence after the microphone's bytes end the session the same way.
// Every callback is posted to the main thread, as the real SDK delivers them.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int CHUNK = 1280;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.main.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener l) {
        listener = l;
        byte[] audio = read("iflytek.microphone");
        main.post(l::onBeginOfSpeech);
        for (int i = 0; i < audio.length; i += CHUNK) {
            final byte[] chunk = java.util.Arrays.copyOfRange(audio, i, Math.min(audio.length, i + CHUNK));
            main.post(() -> {
                if (listener == l) {
                    l.onVolumeChanged(chunk.length / 64, chunk);
                }
            });
        }
        String eos = parameters.get(SpeechConstant.VAD_EOS);
        if (eos != null) {
            main.postDelayed(() -> {
                if (listener == l) {
                    stopListening();
                }
            }, Long.parseLong(eos));
        }
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        final String text = new String(read("iflytek.text"), StandardCharsets.UTF_8).trim();
        main.post(() -> {
            l.onEndOfSpeech();
            try {
                JSONObject word = new JSONObject().put("w", text);
                JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
                JSONObject result = new JSONObject().put("ls", true).put("ws", new JSONArray().put(ws));
                l.onResult(new RecognizerResult(result.toString()), true);
            } catch (JSONException e) {
                l.onError(new SpeechError(20005, e.getMessage()));
            }
        });
    }

    private static byte[] read(String property) {
        String path = System.getProperty(property);
        try {
            return path == null ? new byte[0] : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
