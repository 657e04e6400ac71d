/*
 * Parcelable holder of a schema type and an array of SchemeData entries, which also serves as the
 * Comparator that orders those entries. The main constructor sorts the array with compare before
 * storing it. equals and hashCode then use that array position by position. The hash is computed
 * lazily into hashCache.
 */
package drm;

import parcel.IndexedCreator;

import util.UserAgentProvider;

import media.MediaConstants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

public final class DrmInitData implements Comparator, Parcelable {
    public static final Parcelable.Creator<DrmInitData> CREATOR = new IndexedCreator(17);

    public final String schemaType;
    public final int schemeDataCount;

    public final SchemeData[] schemeDatas;

    public int hashCache;

    @Override
    public final int compare(Object obj, Object obj2) {
        SchemeData schemeData = (SchemeData) obj;
        SchemeData schemeData2 = (SchemeData) obj2;
        UUID uuid = MediaConstants.DEFAULT_UUID;
        return uuid.equals(schemeData.uuid)
                ? (uuid.equals(schemeData2.uuid) ? 0 : 1)
                : schemeData.uuid.compareTo(schemeData2.uuid);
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
        if (obj != null && DrmInitData.class == obj.getClass()) {
            DrmInitData drmInitData = (DrmInitData) obj;
            if (UserAgentProvider.areEqual(this.schemaType, drmInitData.schemaType)
                    && Arrays.equals(this.schemeDatas, drmInitData.schemeDatas)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a hash that really is 0 is recomputed on each call.
        if (this.hashCache == 0) {
            String str = this.schemaType;
            this.hashCache = Arrays.hashCode(this.schemeDatas) + ((str == null ? 0 : str.hashCode()) * 31);
        }
        return this.hashCache;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i3) {
        // The Parcel constructor reads the same order back: schemaType, then the typed array.
        parcel.writeString(this.schemaType);
        parcel.writeTypedArray(this.schemeDatas, 0);
    }

    public DrmInitData(String str, boolean z4, SchemeData... schemeDataArr) {
        this.schemaType = str;
        // With z4 true the caller's array is cloned before sorting, so the caller's order is kept.
        // With false the array is stored and sorted in place.
        schemeDataArr = z4 ? (SchemeData[]) schemeDataArr.clone() : schemeDataArr;
        this.schemeDatas = schemeDataArr;
        this.schemeDataCount = schemeDataArr.length;
        Arrays.sort(schemeDataArr, this);
    }

    public final DrmInitData withSchemaType(String str) {
        // A matching schemaType returns this. Otherwise the new instance shares this array,
        // because z4 is false.
        return UserAgentProvider.areEqual(this.schemaType, str) ? this : new DrmInitData(str, false, this.schemeDatas);
    }

    public DrmInitData(Parcel parcel) {
        this.schemaType = parcel.readString();
        SchemeData[] schemeDataArr = (SchemeData[]) parcel.createTypedArray(SchemeData.CREATOR);
        int i3 = UserAgentProvider.sdkInt;
        this.schemeDatas = schemeDataArr;
        this.schemeDataCount = schemeDataArr.length;
    }
}
