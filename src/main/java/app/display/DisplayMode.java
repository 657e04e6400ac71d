/*
 * Value type for one display mode: id, width, height and refresh rate, with field-by-field
 * equality and Parcelable support. writeToParcel writes the id, width, height and then the refresh
 * rate, so the creator held in CREATOR has to read them back in that order.
 */
package app.display;

import creators.ModeCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisplayMode implements Parcelable {

	public static final Parcelable.Creator<DisplayMode> CREATOR = new ModeCreator(25);
	public final int height;
	public final int modeId;
	public final float refreshRate;
	public final int width;

	public DisplayMode(int modeId, int width, int height, float refreshRate) {
		this.modeId = modeId;
		this.width = width;
		this.height = height;
		this.refreshRate = refreshRate;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (DisplayMode.class != obj.getClass()) {
			return false;
		}
		DisplayMode other = (DisplayMode)obj;
		if (modeId != other.modeId) {
			return false;
		}
		if (height != other.height) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		// Raw float bits are compared, so NaN equals NaN and 0.0f differs from -0.0f, which keeps
		// equals consistent with hashCode.
		return Float.floatToIntBits(refreshRate) == Float.floatToIntBits(other.refreshRate);
	}

	@Override
	public final int hashCode() {
		// Example: modeId 1, height 1080 and width 1920 give ((1+31)*31+1080)*31+1920 = 66152. The
		// next line multiplies by 31 again and adds the refresh rate bits, wrapping on int
		// overflow.
		int result = ((modeId + 31) * 31 + height) * 31 + width;
		return Float.floatToIntBits(refreshRate) + result * 31;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("Mode [mModeId=");
		sb.append(modeId);
		sb.append(", mHeight=");
		sb.append(height);
		sb.append(", mWidth=");
		sb.append(width);
		sb.append(", mRefreshRate=");
		sb.append(refreshRate);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeInt(modeId);
		out.writeInt(width);
		out.writeInt(height);
		out.writeFloat(refreshRate);
	}
}
