/*
 * Gson model of one integer value with a display label, read from the "value" and "label" keys; a
 * missing key leaves its field null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * value label choice
 */
public class ValueLabelChoice {

	@SerializedName("value")
	@Expose
	private Integer value;
	@SerializedName("label")
	@Expose
	private String label;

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
