/*
 * Gson model binding the "label" and "value" keys to a String and an Integer; it has the same
 * shape as ValueLabelChoice, with null for any absent key.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * value label
 */
public class ValueLabelOption {

	@SerializedName("label")
	@Expose
	private String label;
	@SerializedName("value")
	@Expose
	private Integer value;

	public String getLabel() {
		return this.label;
	}
	public Integer getValue() {
		return this.value;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	public void setValue(Integer value) {
		this.value = value;
	}

}
