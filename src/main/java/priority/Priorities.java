/*
 * Converts between Priority constants and small integers through two maps filled once in the
 * static block: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2, and any other constant or number
 * throws.
 */
package priority;

import com.google.android.datatransport.Priority;

import android.util.SparseArray;

import java.util.HashMap;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Priorities {

	public final SparseArray<Priority> priorityByValue;
	public final HashMap<Priority, Integer> valueByPriority = new HashMap<>();

	public int toValue(Priority priority) {
		Integer value = valueByPriority.get(priority);
		if (value == null) {
			throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
		}
		return value;
	}

	public Priority fromValue(int value) {
		Priority priority = priorityByValue.get(value);
		if (priority == null) {
			throw new IllegalArgumentException("Unknown Priority for value " + value);
		}
        return priority;
	}

	static {
		priorityByValue = new SparseArray<>();
		valueByPriority.put(Priority.DEFAULT, 0);
		valueByPriority.put(Priority.VERY_LOW, 1);
		valueByPriority.put(Priority.HIGHEST, 2);

		// The reverse map is built from the forward one, so both hold the same pairs;
		// SparseArray.append still keeps keys sorted when HashMap yields them out of order.
		for (Priority priority : valueByPriority.keySet()) {
			int priorityValue = valueByPriority.get(priority);
			priorityByValue.append(priorityValue, priority);
		}
	}
}
