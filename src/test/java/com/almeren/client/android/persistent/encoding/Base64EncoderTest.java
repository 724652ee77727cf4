/*
 * Compares Base64Encoder and LegacyBase64 with Android's own Base64 for every input length from 0
 * to 120 under six flag combinations. This covers padding, line wrapping, CRLF, the URL-safe
 * alphabet and each length remainder modulo 3.
 */
package com.almeren.client.android.persistent.encoding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Base64EncoderTest {

	@Test
	public void bothEncodersMatchAndroidsForEveryFlag() {
		int[] flags = {Base64.DEFAULT, Base64.NO_PADDING, Base64.NO_WRAP, Base64.CRLF, Base64.URL_SAFE,
				Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING};
		for (int length = 0; length <= 120; length++) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				// A varying byte pattern so that many different characters appear. The
				// LegacyBase64 failure message names the length and flag.
				data[i] = (byte) (i * 37 + 251);
			}
			for (int flag : flags) {
				String expected = Base64.encodeToString(data, flag);
				assertEquals(expected, Base64Encoder.encode(data, flag));
				assertEquals(length + "/" + flag, expected, LegacyBase64.encode(data, flag));
			}
		}
	}
}
