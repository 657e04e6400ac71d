/*
 * Gson model of a labelled option set: a label, a type string and the list of ChoiceItem choices.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionGroup
{
    @SerializedName ("label")
    @Expose
    private String label;

    @SerializedName ("type")
    @Expose
    private String type;

    /**
     * Bound to the singular JSON key "value", even though the field and its accessors say values.
     */
    @SerializedName ("value")
    @Expose
    private List<ChoiceItem> values = null;

    public String getLabel() { return label; }

    public String getType() { return type; }

    public List<ChoiceItem> getValues() { return values; }

    public void setLabel (final String label) { this.label = label; }

    public void setType (final String type) { this.type = type; }

    public void setValues (final List<ChoiceItem> values) { this.values = values; }
}
