package com.almeren.client.android.persistent.encoding;

/**
 * Base64 encoder for API levels that lack android.util.Base64. It takes the same flags: NO_PADDING
 * drops the '=' padding, NO_WRAP leaves out the line breaks after every 76 characters and at the
 * end, CRLF breaks lines with "\r\n", and URL_SAFE uses '-' and '_' for '+' and '/'.
 */
class LegacyBase64 {
    static final int NO_PADDING = 1;
    static final int NO_WRAP = 2;
    static final int CRLF = 4;
    static final int URL_SAFE = 8;

    private static final int LINE_LENGTH = 76;

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(final byte[] src, final int flags) {
        final boolean pad = (flags & NO_PADDING) == 0;
        final boolean wrap = (flags & NO_WRAP) == 0;
        final String newline = (flags & CRLF) != 0 ? "\r\n" : "\n";
        final char c62 = (flags & URL_SAFE) != 0 ? '-' : '+';
        final char c63 = (flags & URL_SAFE) != 0 ? '_' : '/';

        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (int i = 0; i < src.length; i += 3) {
            int remaining = Math.min(3, src.length - i);
            int group = (src[i] & 0xff) << 16;
            if (remaining > 1) {
                group |= (src[i + 1] & 0xff) << 8;
            }
            if (remaining > 2) {
                group |= src[i + 2] & 0xff;
            }
            for (int j = 0; j < 4; j++) {
                if (j <= remaining) {
                    int index = (group >> (18 - 6 * j)) & 0x3f;
                    out.append(index == 62 ? c62 : index == 63 ? c63 : ALPHABET[index]);
                } else if (pad) {
                    out.append('=');
                }
            }
            lineLength += 4;
            if (wrap && lineLength == LINE_LENGTH) {
                out.append(newline);
                lineLength = 0;
            }
        }
        if (wrap && lineLength > 0) {
            out.append(newline);
        }
        return out.toString();
    }
}
