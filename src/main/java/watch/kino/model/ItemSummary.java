/*
 * Plain holder of a name, a count and a description, with no JSON mapping.
 */
package watch.kino.model;

public class ItemSummary {
    private String name;
    private int count;
    private String description;

    {
        // This instance initializer runs before any constructor body, so a new summary starts with
        // empty strings and a count of zero.
        name = "";
        count = 0;
        description = "";
    }
    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
