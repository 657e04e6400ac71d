/*
 * Gson model of a labelled filter: a label, a type string and a list of SelectableItem entries; it
 * matches OptionGroup except for the element type.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchFilter
{
    @SerializedName ("label")
    @Expose
    private String label;

    @SerializedName ("type")
    @Expose
    private String type;

    /**
     * Read from the JSON key "value", not "values".
     */
    @SerializedName ("value")
    @Expose
    private List<SelectableItem> values = null;

    public String getLabel() { return label; }

    public String getType() { return type; }

    public List<SelectableItem> getValues() { return values; }

    public void setLabel (final String label) { this.label = label; }

    public void setType (final String type) { this.type = type; }

    public void setValues (final List<SelectableItem> values) { this.values = values; }
}
