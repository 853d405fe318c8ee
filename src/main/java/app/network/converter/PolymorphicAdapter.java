/*
 * Gson serializer and deserializer for values declared under a base type. On reading it picks the
 * concrete class from the typeMap keys, or else from a wrapper that names the class. serialize
 * writes that wrapper for every value, so its output can be read back by the second path.
 */
package app.network.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class PolymorphicAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Maps a JSON member name to the class used when an object contains that member; the key set's
     * iteration order decides which key wins when several are present.
     */
    private Map<String, Class> typeMap;

    public PolymorphicAdapter(Map<String, Class> typeMap) {
        this.typeMap = typeMap;
    }

    private JsonElement getMember(JsonObject jsonObject, String memberName) {

        JsonElement typeElem = jsonObject.get(memberName);

        if(typeElem == null) {
            // deserialize catches this exception for a missing member in order to move on to the
            // next typeMap key.
            throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
        }

        return typeElem;

    }

    private java.lang.reflect.Type resolveType(JsonElement typeElem) {

        try {

            return loadClass(typeElem.getAsString());

        } catch (ClassNotFoundException e) {

            throw new JsonParseException(e);

        }

    }

    private Type loadClass(String type) throws ClassNotFoundException {

        // Passing false loads the class without running its static initializers, through the
        // adapter's own class loader.
        return Class.forName(type, false, PolymorphicAdapter.class.getClassLoader());

    }

    private void checkType(java.lang.reflect.Type objType, java.lang.reflect.Type typeOfT) {

        Class<?> baseType = TypeToken.get(typeOfT).getRawType();
        Class<?> objClass = TypeToken.get(objType).getRawType();

        // Accepts a class that is a subtype of the requested type, or any class listed as a
        // typeMap value; anything else fails even if Gson could read it.
        if (!baseType.isAssignableFrom(objClass) && !typeMap.containsValue(objClass)) {
            throw new JsonParseException("type '" + objClass.getName() + "' is not assignable to " + baseType.getName());
        }

    }

    /**
     * Uses the class mapped to the first key present in the object; otherwise reads
     * a wrapper whose "type" member names the class of its "data" member.
     */
    @Override
    public T deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {

        // The cast is unchecked, so a JSON array or primitive throws ClassCastException, not
        // JsonParseException.
        JsonObject jsonObject = (JsonObject) json;
        for(String key : typeMap.keySet()) {

            try {

                getMember(jsonObject, key);

                // The whole object, not a nested member, is read as the mapped class. A
                // JsonParseException from that read is caught along with a missing member, so the
                // next key is tried.
                return context.deserialize(jsonObject, loadClass(typeMap.get(key).getName()));

            } catch (ClassNotFoundException | JsonParseException e) {

            }

        }

        // Reached only when no typeMap key matched; a missing type or data member throws here.
        JsonElement typeElem = getMember(jsonObject, "type");
        JsonElement dataElem = getMember(jsonObject, "data");

        java.lang.reflect.Type objType = resolveType(typeElem);
        checkType(objType, typeOfT);

        return context.deserialize(dataElem, objType);

    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject retValue = new JsonObject();

        // Uses the binary class name, e.g. Outer$Inner for a nested class, which is the form
        // Class.forName accepts when the value is read back.
        retValue.addProperty("type", src.getClass().getName());
        retValue.add("data", context.serialize(src));
        return retValue;
    }

}
