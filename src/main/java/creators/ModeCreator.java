/*
 * Rebuilds a DisplayMode from a Parcel: three ints and then a float, passed to the constructor in
 * that order. kind is stored but unused.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import app.display.DisplayMode;

/** Parcel creator for DisplayMode; reads the fields in the order writeToParcel wrote them. */
public final class ModeCreator implements Parcelable.Creator<DisplayMode> {

	public final int kind;

	public ModeCreator(int kind) {
		this.kind = kind;
	}

	@Override
	public DisplayMode createFromParcel(Parcel in) {
		// Java evaluates arguments left to right, so the reads happen in parcel order.
		return new DisplayMode(in.readInt(), in.readInt(), in.readInt(), in.readFloat());
	}

	@Override
	public DisplayMode[] newArray(int size) {
		return new DisplayMode[size];
	}
}
