/*
 * Plain mutable pair of a label and its count, starting empty and zero.
 */
package watch.kino.model;

public class LabeledCount {

	public int count = 0;
	public String label = "";
	
}
