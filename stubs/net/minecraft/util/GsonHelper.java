// Stand-in for Minecraft's GsonHelper: typed JSON getters that throw JsonSyntaxException naming the field.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement require(JsonObject json, String name, String expected) {
        if (!json.has(name)) {
            throw new JsonSyntaxException("Missing " + name + ", expected to find " + expected);
        }
        return json.get(name);
    }

    private static String describe(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "null";
        }
        if (element.isJsonArray()) {
            return "an array";
        }
        if (element.isJsonObject()) {
            return "an object";
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return "a number (" + primitive.getAsString() + ")";
        }
        if (primitive.isBoolean()) {
            return "a boolean (" + primitive.getAsBoolean() + ")";
        }
        return "a string (\"" + primitive.getAsString() + "\")";
    }

    private static JsonSyntaxException wrongType(JsonElement element, String name, String expected) {
        return new JsonSyntaxException("Expected " + name + " to be " + expected + ", was " + describe(element));
    }

    private static boolean isNumber(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    /** convertToString: any JSON primitive, as text. */
    public static String m_13805_(JsonElement element, String name) {
        if (element != null && element.isJsonPrimitive()) {
            return element.getAsString();
        }
        throw wrongType(element, name, "a string");
    }

    /** getAsString */
    public static String m_13906_(JsonObject json, String name) {
        return m_13805_(require(json, name, "a string"), name);
    }

    /** getAsString with a default for a missing field */
    public static String m_13851_(JsonObject json, String name, String fallback) {
        return json.has(name) ? m_13805_(json.get(name), name) : fallback;
    }

    private static boolean convertToBoolean(JsonElement element, String name) {
        // Accepts only boolean primitives, so "true" given as a string fails here, while
        // Minecraft's convertToBoolean takes any primitive and reads it with getAsBoolean.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        throw wrongType(element, name, "a Boolean");
    }

    /** getAsBoolean */
    public static boolean m_13912_(JsonObject json, String name) {
        return convertToBoolean(require(json, name, "a Boolean"), name);
    }

    /** getAsBoolean with a default for a missing field */
    public static boolean m_13855_(JsonObject json, String name, boolean fallback) {
        return json.has(name) ? convertToBoolean(json.get(name), name) : fallback;
    }

    /** convertToInt */
    public static int m_13897_(JsonElement element, String name) {
        if (isNumber(element)) {
            return element.getAsInt();
        }
        throw wrongType(element, name, "an int");
    }

    /** getAsInt */
    public static int m_13927_(JsonObject json, String name) {
        return m_13897_(require(json, name, "an int"), name);
    }

    /** getAsInt with a default for a missing field */
    public static int m_13824_(JsonObject json, String name, int fallback) {
        return json.has(name) ? m_13897_(json.get(name), name) : fallback;
    }

    /** getAsLong */
    public static long m_13921_(JsonObject json, String name) {
        JsonElement element = require(json, name, "a long");
        if (isNumber(element)) {
            return element.getAsLong();
        }
        throw wrongType(element, name, "a long");
    }

    /** getAsDouble */
    public static double m_144784_(JsonObject json, String name) {
        JsonElement element = require(json, name, "a double");
        if (isNumber(element)) {
            return element.getAsDouble();
        }
        throw wrongType(element, name, "a double");
    }

    /** convertToJsonObject */
    public static JsonObject m_13918_(JsonElement element, String name) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw wrongType(element, name, "a JsonObject");
    }

    /** getAsJsonObject */
    public static JsonObject m_13930_(JsonObject json, String name) {
        return m_13918_(require(json, name, "a JsonObject"), name);
    }

    /** getAsJsonObject with a default for a missing field */
    public static JsonObject m_13841_(JsonObject json, String name, JsonObject fallback) {
        return json.has(name) ? m_13918_(json.get(name), name) : fallback;
    }

    private static JsonArray convertToJsonArray(JsonElement element, String name) {
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        throw wrongType(element, name, "a JsonArray");
    }

    /** getAsJsonArray */
    public static JsonArray m_13933_(JsonObject json, String name) {
        return convertToJsonArray(require(json, name, "a JsonArray"), name);
    }

    /** getAsJsonArray with a default for a missing field */
    public static JsonArray m_13832_(JsonObject json, String name, JsonArray fallback) {
        return json.has(name) ? convertToJsonArray(json.get(name), name) : fallback;
    }

    /** parse: the reader's content as a JSON object. */
    public static JsonObject m_13859_(Reader reader) {
        JsonElement element;
        try {
            // Gson's parseReader reads leniently, so comments and unquoted names pass here, while
            // Minecraft's parse is strict unless asked otherwise.
            element = JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            throw new JsonSyntaxException(e.getMessage(), e);
        }
        if (!element.isJsonObject()) {
            throw new JsonSyntaxException("Expected a JSON object, was " + describe(element));
        }
        return element.getAsJsonObject();
    }
}
