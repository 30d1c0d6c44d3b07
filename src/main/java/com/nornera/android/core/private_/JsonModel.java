/*
 * Maps a model's annotated fields to and from org.json objects by reflection. Both directions walk
 * the class chain from the runtime class up to, but not including, JsonModel, so fields declared
 * in subclasses and their superclasses are all handled. parseFromJSON passes each value to
 * fromJson, which chooses a conversion from the field's declared generic type and recurses into
 * collections and nested models. parseToJSON uses toJson, which does the reverse for models and
 * collections and passes other values through.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model whose fields marked with {@link JsonField} are read from and written to JSON. Supported
 * field types: primitives and their boxes, String, other JsonModels, and collections of those.
 */
public class JsonModel implements Serializable
{
    private static final long serialVersionUID = 5304880542934512815L;

    /**
     * Marks a field that is mapped to the JSON key {@code name}. A required field missing from the
     * JSON fails the parse.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField
    {
        String name();

        boolean required() default false;
    }

    public JsonModel()
    {
    }

    public JsonModel(JSONObject json) throws ConfigException
    {
        parseFromJSON(json);
    }

    /**
     * Sets each mapped field from the JSON. Keys that are absent leave their field unchanged.
     */
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        for (Class<?> cls = getClass(); cls != JsonModel.class && cls != null; cls = cls.getSuperclass())
        {
            for (Field field : cls.getDeclaredFields())
            {
                // getAnnotation can see JsonField only because it is retained at runtime; static
                // fields are skipped even when annotated.
                JsonField mapping = field.getAnnotation(JsonField.class);
                if (mapping == null || Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                String name = mapping.name();
                try
                {
                    if (!json.has(name))
                    {
                        // This ConfigException is not one of the caught types, so it leaves the
                        // method as it is instead of being wrapped as an invalid value.
                        if (mapping.required())
                        {
                            throw new ConfigException("Missing required field '" + name + "' in " + cls.getSimpleName());
                        }
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = json.isNull(name) ? null : fromJson(json.get(name), field.getGenericType());
                    // A JSON null on a primitive field keeps the field's current value, because a
                    // primitive cannot hold null; reference fields are set to null.
                    if (value != null || !field.getType().isPrimitive())
                    {
                        field.set(this, value);
                    }
                }
                catch (JSONException | ReflectiveOperationException | RuntimeException e)
                {
                    // Wrong JSON types, failed casts and reflection failures are all wrapped with
                    // the key and class name, and the original error is kept as the cause.
                    throw new ConfigException("Invalid value for '" + name + "' in " + cls.getSimpleName(), e);
                }
            }
        }
    }

    /**
     * Writes each mapped field that is not null into a new JSON object.
     */
    public JSONObject parseToJSON() throws ConfigException
    {
        JSONObject json = new JSONObject();
        for (Class<?> cls = getClass(); cls != JsonModel.class && cls != null; cls = cls.getSuperclass())
        {
            for (Field field : cls.getDeclaredFields())
            {
                JsonField mapping = field.getAnnotation(JsonField.class);
                if (mapping == null || Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                try
                {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null fields are left out, so they read back unchanged; primitive fields come
                    // back boxed from get and are always written.
                    if (value != null)
                    {
                        json.put(mapping.name(), toJson(value));
                    }
                }
                catch (JSONException | IllegalAccessException e)
                {
                    throw new ConfigException("Cannot write '" + mapping.name() + "' of " + cls.getSimpleName(), e);
                }
            }
        }
        return json;
    }

    private static Object toJson(Object value) throws ConfigException
    {
        if (value instanceof JsonModel)
        {
            return ((JsonModel) value).parseToJSON();
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                // Null items become JSONObject.NULL, so the array keeps its length and item
                // positions.
                array.put(item == null ? JSONObject.NULL : toJson(item));
            }
            return array;
        }
        return value;
    }

    private static Object fromJson(Object value, Type type) throws JSONException, ReflectiveOperationException,
                                                                   ConfigException
    {
        // A parameterized type such as List<String> is reduced to its raw class for the checks
        // below, while its type argument is still read for the collection's items.
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (Collection.class.isAssignableFrom(cls))
        {
            JSONArray array = (JSONArray) value;
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A Set field gets a LinkedHashSet, which keeps the array's order; every other
            // collection type gets an ArrayList, so the field's type must accept one.
            Collection<Object> items = Set.class.isAssignableFrom(cls) ? new LinkedHashSet<>() : new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                items.add(array.isNull(i) ? null : fromJson(array.get(i), itemType));
            }
            return items;
        }
        if (JsonModel.class.isAssignableFrom(cls))
        {
            // A nested model is built through a no-argument constructor and then filled from the
            // object.
            JsonModel model = (JsonModel) cls.getDeclaredConstructor().newInstance();
            model.parseFromJSON((JSONObject) value);
            return model;
        }
        if (cls == String.class)
        {
            // Any JSON value is accepted for a String field; the number 5 becomes "5".
            return value.toString();
        }
        if (cls == boolean.class || cls == Boolean.class)
        {
            // A value that is not a boolean is parsed from its text, so "true" gives true and
            // anything else, such as "yes" or 1, gives false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        // Text is parsed as a double before narrowing, so "3.9" for an int field gives 3. Text
        // that is not a number throws NumberFormatException, which parseFromJSON wraps. This step
        // runs before the type checks, so an unsupported type given non-numeric text fails here
        // rather than at the last line.
        Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
        if (cls == int.class || cls == Integer.class)
        {
            return number.intValue();
        }
        if (cls == long.class || cls == Long.class)
        {
            return number.longValue();
        }
        if (cls == float.class || cls == Float.class)
        {
            return number.floatValue();
        }
        if (cls == double.class || cls == Double.class)
        {
            return number.doubleValue();
        }
        throw new ConfigException("Unsupported field type " + cls.getName());
    }
}
