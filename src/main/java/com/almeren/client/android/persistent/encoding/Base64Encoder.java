package com.almeren.client.android.persistent.encoding;

public class Base64Encoder {

    /**
     * Base64 encoding. Will use the built in Base64 functions in later versions
     * of Android and will use a fallback encoder for older API levels
     *
     * @param src
     *            bytes to encode
     * @param flags
     *            flags for encoding (generally used with Base64.DEFAULT)
     *
     * @return encoded string
     */
    public static String encode(final byte[] src, final int flags) {

        // Above API 7 the platform Base64 is used; at API 7 and below LegacyBase64 gets the same
        // flags.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO ? android.util.Base64.encodeToString(
                src, flags) : LegacyBase64.encode(src, flags);

    }

}
