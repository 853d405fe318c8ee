/*
 * Represents a generic type such as List<String> that is built at runtime from a raw class, its
 * type arguments and an owner. Instances come from create, which rejects a wrong argument count.
 * equals compares owner, raw type and arguments against any ParameterizedType. hashCode combines
 * the same three parts, and toString prints a readable generic name.
 */
package app.network.converter;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Objects;

public class ParameterizedTypeImpl implements ParameterizedType {

    /**
     * Stored without copying, so the caller must not change the passed array later; the getter
     * hands out a clone.
     */
    private final Type[] typeArguments;
    private final Class<?> rawType;
    private final Type ownerType;

    private ParameterizedTypeImpl(Class<?> rawType, Type[] actualTypeArguments, Type owner) {

        this.typeArguments = actualTypeArguments;
        this.rawType = rawType;
        // Without an explicit owner, a nested class gets its declaring class and a top-level class
        // gets null.
        this.ownerType = owner != null ? owner : rawType.getDeclaringClass();


        // Throws MalformedParameterizedTypeException when the counts differ, e.g. Map with one
        // argument has 2 parameters against 1 argument; a null argument array throws
        // NullPointerException.
        validateArguments();
    }

    public static ParameterizedTypeImpl create (Class<?> rawType, Type[] actualTypeArguments, Type owner) {
        return new ParameterizedTypeImpl(rawType, actualTypeArguments, owner);
    }

    private void validateArguments() {
        TypeVariable<?>[] typeVariables = rawType.getTypeParameters();
        if (typeVariables.length != typeArguments.length)
        {
            throw new MalformedParameterizedTypeException();
        }
    }

    @Override
    public Class<?> getRawType() {
        return rawType;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ParameterizedType) {

            ParameterizedType other = (ParameterizedType) obj;
            if (this == other) {
                return true;
            }

            Type owner = other.getOwnerType();
            Type rawType = other.getRawType();

            // Only interface getters are used, so an instance can equal another ParameterizedType
            // implementation with the same owner, raw type and arguments.
            return Objects.equals(ownerType, owner) && Objects.equals(this.rawType, rawType) && Arrays.equals(typeArguments, other.getActualTypeArguments());

        }

        return false;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy so callers cannot change this type's arguments through the array.
        return typeArguments.clone();
    }

    @Override
    public Type getOwnerType() {
        return ownerType;
    }

    @Override
    public int hashCode() {
        // XOR of the same three parts that equals compares, so equal instances of this class hash
        // alike.
        return Arrays.hashCode(typeArguments) ^
                Objects.hashCode(ownerType) ^
                Objects.hashCode(rawType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // For create(List.class, new Type[]{String.class}, null) the owner is null, so the result
        // is java.util.List<java.lang.String>.
        if (ownerType != null) {

            sb.append(ownerType instanceof Class ? ((Class)ownerType).getName() : ownerType.toString());
            sb.append(".");

            // With a parameterized owner, the owner's binary name plus $ is stripped, so
            // Outer$Inner becomes Inner; with a class owner the simple name gives Outer.Inner.
            String name = ownerType instanceof ParameterizedTypeImpl ? rawType.getName().replace(((ParameterizedTypeImpl)ownerType).rawType.getName() + "$", "") : rawType.getSimpleName();

            sb.append(name);

        } else {
            sb.append(rawType.getName());
        }

        if(typeArguments != null && typeArguments.length > 0) {

            sb.append("<");

            boolean first = true;
            for (Type type : typeArguments)
            {
                if (!first) {
                    sb.append(", ");
                }

                // Class arguments print by binary name, e.g. java.lang.String; other types use
                // their own toString, which nests for parameterized arguments.
                sb.append(type instanceof Class ? ((Class) type).getName() : type.toString());

                first = false;
            }

            sb.append(">");

        }

        return sb.toString();

    }

}
