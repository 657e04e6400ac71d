package priority;

import H.c_2;

import StringUtil.FileNameUtil;

import android.util.SparseArray;

import java.util.HashMap;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Priorities {

	public final SparseArray<c_2> priorityByValue;
	public final HashMap<c_2, Integer> valueByPriority = new HashMap<>();

	public int toValue(c_2 priority) {
		Integer value = valueByPriority.get(priority);
		if (value == null) {
			throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
		}
		return value;
	}

	/**
	 * Only 0, 1 and 2 are mapped; any other value throws IllegalArgumentException.
	 */
	public c_2 fromValue(int value) {
		c_2 priority = priorityByValue.get(value);
		if (priority == null) {
			throw new IllegalArgumentException(FileNameUtil.concat(value, "Unknown Priority for value "));
		}
        return priority;
	}

	static {
		priorityByValue = new SparseArray<>();
		valueByPriority.put(c_2.DEFAULT, 0);
		valueByPriority.put(c_2.VERY_LOW, 1);
		valueByPriority.put(c_2.HIGHEST, 2);

		// The reverse map is built from the forward one, so each value maps back to exactly one
		// priority.
		for (c_2 priority : valueByPriority.keySet()) {
			int priorityValue = valueByPriority.get(priority);
			// append accepts keys in any order; HashMap iteration need not be ascending.
			priorityByValue.append(priorityValue, priority);
		}
	}
}
