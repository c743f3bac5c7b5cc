/*
 * Stand-in for the engine core's encoder registry (not served by any registry):
 * encoders registered by name from a class name and called by that name.
 */
package com.mobicware.core.util.encoder;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EncoderManagement {

    static final Map<String, Encoder> encoders = new ConcurrentHashMap<String, Encoder>();

    /**
     * value is "className" or "className(argument)"; the class is made with its (String)
     * constructor (the argument, else the name) when it has one, else with ().
     */
    public static void set(String name, String value) throws EncoderException {
        Object instance = instantiate(name, value);
        if (!(instance instanceof Encoder)) {
            throw new EncoderException(value + " is not an encoder");
        }
        encoders.put(name, (Encoder) instance);
    }

    public static Object instantiate(String name, String value) throws EncoderException {
        if (value == null || value.trim().length() == 0) {
            throw new EncoderException("no class for " + name);
        }
        String className = value.trim();
        String argument = name;
        int open = className.indexOf('(');
        if (open > 0 && className.endsWith(")")) {
            argument = className.substring(open + 1, className.length() - 1).trim();
            className = className.substring(0, open).trim();
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = EncoderManagement.class.getClassLoader();
            }
            Class<?> type = Class.forName(className, true, loader);
            Constructor<?> constructor;
            try {
                constructor = type.getConstructor(String.class);
                return constructor.newInstance(argument);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new EncoderException(e);
        }
    }

    /** Runs the encoder registered under name; an unknown name raises EncoderException. */
    public static String encode(String name, EncoderContext encoderContext, String msg) throws EncoderException {
        Encoder encoder = encoders.get(name);
        if (encoder == null) {
            throw new EncoderException("encoder not registered: " + name);
        }
        return encoderContext == null ? encoder.encode(msg) : encoder.encode(encoderContext, msg);
    }
}
