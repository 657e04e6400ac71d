/*
 * Reads typed values from a byte source, dispatching on a one-byte type code whose numbering
 * matches AMF0: number, boolean, string, object, ECMA array, strict array and date. readAmfValue
 * recurses through readEcmaArray and the object and list branches, so nested containers are built
 * depth-first into HashMaps and ArrayLists. Values whose type code is not handled come back as
 * null and are left out of any container.
 */
package flv;

import a0.s;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class AmfValueReader extends G.c_2 {
    public long position;

    public AmfValueReader(s output) {
        super(output);
    }

    /**
     * The string bytes are taken from data.a_2, starting at the offset read before data.x(length)
     * is called, and decoded with the platform default charset.
     */
    public static String readAmfString(E.b data) {
        int length = data.r();
        int offset = data.b;
        data.x(length);
        return new String(data.a_2, offset, length);
    }

    public static HashMap readEcmaArray(E.b data) {
        int count = data.p();
        HashMap hashMap = new HashMap();
        for (int i = 0; i < count; i++) {
            String amfString = readAmfString(data);
            // The key is read before the value, so an entry dropped for a null value still
            // consumes its key.
            Serializable amfValue = readAmfValue(data.m(), data);
            if (amfValue != null) {
                hashMap.put(amfString, amfValue);
            }
        }
        return hashMap;
    }

    /**
     * Type 0 reinterprets the eight-byte long as a double, and type 1 is true only when the next
     * byte equals exactly 1.
     */
    public static Serializable readAmfValue(int type, E.b data) {
        String amfString;
        if (type == 0) {
            return Double.longBitsToDouble(data.h());
        }
        if (type == 1) {
            return data.m() == 1;
        }
        if (type == 2) {
            return readAmfString(data);
        }
        if (type == 3) {
            HashMap hashMap = new HashMap();
            while (true) {
                amfString = readAmfString(data);
                int valueType = data.m();
                // Type code 9 ends the object; the key read just before it is discarded.
                if (valueType == 9) {
                    break;
                }
                Serializable amfValue = readAmfValue(valueType, data);
                if (amfValue != null) {
                    hashMap.put(amfString, amfValue);
                }
            }
            return hashMap;
        }
        if (type == 8) {
            return readEcmaArray(data);
        }
        if (type == 10) {
            int count = data.p();
            ArrayList arrayList = new ArrayList();
            for (int index = 0; index < count; index++) {
                Serializable element = readAmfValue(data.m(), data);
                if (element != null) {
                    arrayList.add(element);
                }
            }
            return arrayList;
        }
        if (type != 11) {
            return null;
        }
        // The date is stored as a double count of milliseconds and truncated to a long. The two
        // bytes that follow it are passed over with data.x(2).
        Date date = new Date((long) Double.longBitsToDouble(data.h()));
        data.x(2);
        return date;
    }
}
