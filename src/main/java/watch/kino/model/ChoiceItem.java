package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Maps the same JSON keys as SelectableItem: id, label, description and selected.
 */
public class ChoiceItem {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * selected is an Integer and stays null when the key is absent.
     */
    @Expose
    @SerializedName("selected")
    private Integer selected;

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * 
     * @return
     *     The selected
     */
    public Integer getSelected() {
        return selected;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @param label
     *     The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 
     * @param selected
     *     The selected
     */
    public void setSelected(Integer selected) {
        this.selected = selected;
    }

}
