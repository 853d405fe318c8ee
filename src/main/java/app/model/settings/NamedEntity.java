/*
 * Base for JSON entities with an id and a name; the id may arrive under "_id" or "id". Equality
 * and the hash code depend only on the id.
 */
package app.model.settings;

import app.config.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NamedEntity {
    @Expose
    @SerializedName(value="_id", alternate="id")
    protected String entityId;
    @Expose
    @SerializedName("name")
    protected String name;

    public String getEntityId() {
        return entityId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two NamedEntity instances, even of different subclasses, are equal when both ids are
        // non-null and match. An entity with a null id equals only itself.
        if(obj != null && (obj instanceof  NamedEntity)) {
            if(obj == this) return true;
            return  (entityId != null && ((NamedEntity)obj).entityId != null)
                    && entityId.equals(((NamedEntity)obj).entityId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId);
    }

    @Override
    public String toString() {
        // Serialises with the declared type NamedEntity, so for subclasses that keep this method
        // the output holds only the id and name.
        return AppConfig.getGson().toJson(this, NamedEntity.class);
    }
}
