/*
 * Parcelable DRM scheme entry holding a UUID, a licenseServerUrl, a MIME type, payload bytes and a
 * secure-decryption flag. equals and hashCode use the first four fields and leave
 * requiresSecureDecryption out. Two entries that differ only in that flag are therefore equal and
 * hash alike.
 */
package drm;

import parcel.IndexedCreator;

import util.UserAgentProvider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

public final class SchemeData implements Parcelable {
    public static final Parcelable.Creator<SchemeData> CREATOR = new IndexedCreator(18);
    public final byte[] data;
    public final String licenseServerUrl;
    public final String mimeType;
    public final boolean requiresSecureDecryption;
    public final UUID uuid;
    public int hashCache;

    public SchemeData(UUID uuid, String mimeType, byte[] data) {
        this(uuid, null, mimeType, data, false);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        // The type test comes first, so null and other types return false before the identity
        // check.
        if (!(obj instanceof SchemeData)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SchemeData data = (SchemeData) obj;
        return UserAgentProvider.areEqual(this.licenseServerUrl, data.licenseServerUrl)
                && UserAgentProvider.areEqual(this.mimeType, data.mimeType)
                && UserAgentProvider.areEqual(this.uuid, data.uuid)
                && Arrays.equals(this.data, data.data);
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed. uuid is non-null from every constructor, and a null
        // licenseServerUrl counts as 0.
        if (this.hashCache == 0) {
            int iHashCode = this.uuid.hashCode() * 31;
            String str = this.licenseServerUrl;
            this.hashCache = Arrays.hashCode(this.data) + androidx.concurrent.futures.a.d((iHashCode + (str == null ? 0 : str.hashCode())) * 31, 31, this.mimeType);
        }
        return this.hashCache;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i3) {
        // The Parcel constructor reads these six values back in this order. The flag travels as
        // one byte: 1 for true, 0 for false.
        UUID uuid = this.uuid;
        parcel.writeLong(uuid.getMostSignificantBits());
        parcel.writeLong(uuid.getLeastSignificantBits());
        parcel.writeString(this.licenseServerUrl);
        parcel.writeString(this.mimeType);
        parcel.writeByteArray(this.data);
        parcel.writeByte(this.requiresSecureDecryption ? (byte) 1 : (byte) 0);
    }

    public SchemeData(UUID uuid, String str, String str2, byte[] bArr, boolean z4) {
        // getClass on a null uuid or mimeType throws NullPointerException, so both are required.
        // licenseServerUrl and data are stored as given.
        uuid.getClass();
        this.uuid = uuid;
        this.licenseServerUrl = str;
        str2.getClass();
        this.mimeType = str2;
        this.data = bArr;
        this.requiresSecureDecryption = z4;
    }

    public SchemeData(Parcel parcel) {
        // Java evaluates constructor arguments left to right, so the first long read becomes the
        // most significant bits, matching writeToParcel.
        this.uuid = new UUID(parcel.readLong(), parcel.readLong());
        this.licenseServerUrl = parcel.readString();
        String string = parcel.readString();
        int i3 = UserAgentProvider.sdkInt;
        this.mimeType = string;
        this.data = parcel.createByteArray();
        // Any non-zero byte reads as true.
        this.requiresSecureDecryption = parcel.readByte() != 0;
    }
}
