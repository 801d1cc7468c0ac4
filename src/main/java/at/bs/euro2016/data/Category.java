/*
 * ORMLite-mapped, serializable category row holding a database-generated id, a display name and a
 * language.
 */
package at.bs.euro2016.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 4840718961670349954L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String language;
}
