package com.norvevan.dn2.example;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity host example: does Unity's part and no more. It starts the stand-in server, builds
 * MainActivity under Robolectric as the launcher would, then reads standard input. Each line is a
 * JSON array: the name of a public method of MainActivity (its CodeUpdateActivity methods too), or
 * "package.Class.method" for a utility class, followed by the arguments, e.g.
 * ["login","Main"] or ["com.welbetra.disklibrary.DiskUtils.totalSpace",false]. The method is
 * called by reflection as Unity calls it; a Context or Activity parameter gets the running
 * activity. Each UnitySendMessage is printed as one line by the Unity stand-in, a return value as
 * "return: ...", an exception as "exception: ...".
 * Run: printf '%s\n' '["initialize","Main","1001"]' | mvn -q test-compile exec:java@unity
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(UnityExample.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        // exec:java runs this in Maven's JVM, whose default SSL context may predate the pom's
        // javax.net.ssl.trustStore (a plugin download makes it): a fresh one, made on the device,
        // trusts the build's certificate, that of the stand-in server.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        MainActivity activity = UnityHost.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            int before = UnityPlayer.messages.size();
            try {
                JsonArray call = JsonParser.parseString(line).getAsJsonArray();
                Object result = call(activity, call);
                if (result != NO_RESULT) {
                    System.out.println("return: " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("exception: " + e.getCause());
            } catch (Exception e) {
                System.out.println("exception: " + e);
            }
            // Until the call's message has come back, or a few seconds for a call that sends none.
            long end = System.currentTimeMillis() + 5000;
            while (UnityPlayer.messages.size() == before && System.currentTimeMillis() < end) {
                UnityHost.settle(50);
            }
            UnityHost.settle(300);
            System.out.flush();
        }
    }

    private static final Object NO_RESULT = new Object();

    private static Object call(Activity activity, JsonArray call) throws Exception {
        String name = call.get(0).getAsString();
        List<JsonElement> args = new ArrayList<>();
        call.forEach(args::add);
        args.remove(0);
        Class<?> type = activity.getClass();
        Object target = activity;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            type = Class.forName(name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        for (Method m : type.getMethods()) {
            Object[] values = m.getName().equals(name) ? convert(m.getParameterTypes(), args, activity) : null;
            if (values == null) {
                continue;
            }
            if (type != activity.getClass() && !Modifier.isStatic(m.getModifiers())) {
                target = type.getConstructor().newInstance();
            }
            Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, values);
            return m.getReturnType() == void.class ? NO_RESULT : result;
        }
        throw new NoSuchMethodException(name + " taking " + args);
    }

    /** The arguments as the parameter types, or null when they don't fit. */
    private static Object[] convert(Class<?>[] types, List<JsonElement> args, Activity activity) {
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (t.isAssignableFrom(Activity.class) || t == Context.class) {
                    values[i] = activity;
                    continue;
                }
                if (next == args.size()) {
                    return null;
                }
                JsonElement a = args.get(next++);
                if (t == String.class) {
                    values[i] = a.isJsonNull() ? null : a.isJsonPrimitive() ? a.getAsString() : a.toString();
                } else if (t == int.class || t == Integer.class) {
                    values[i] = a.getAsInt();
                } else if (t == long.class || t == Long.class) {
                    values[i] = a.getAsLong();
                } else if (t == boolean.class || t == Boolean.class) {
                    if (!a.getAsJsonPrimitive().isBoolean()) {
                        return null;
                    }
                    values[i] = a.getAsBoolean();
                } else if (t == float.class || t == double.class) {
                    values[i] = t == float.class ? (Object) a.getAsFloat() : (Object) a.getAsDouble();
                } else {
                    return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return next == args.size() ? values : null;
    }
}
