/*
 * Checks SignUtils.generateSign by taking a sign apart with base-36 digits from ALPHABET: a
 * four-character header, a 32-character MD5 with six noise characters spliced into it, and a
 * trailing MD5 of everything before it.
 */
package com.taobao.newxp.view.handler.waketaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SignUtilsTest {

	static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";

	static Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(SignUtils.DEVICE_UUID_KEY, "dev-1");
		params.put(SignUtils.TIMESTAMP_KEY, "1700000000");
		params.put(SignUtils.APP_KEY_KEY, "key");
		params.put(SignUtils.APP_SECRET_KEY, "secret");
		params.put(SignUtils.APK_SIGNATURE_KEY, "sigA,sigB");
		return params;
	}

	@Test
	public void signHasIndexSplitCountMd5HalvesNoiseAndCheck() throws Exception {
		String sign = SignUtils.generateSign("pre", params());
		// The first two characters form a base-36 index; "01" gives 0*36+1 = 1, which picks sigB
		// for the digest input.
		int rand = ALPHABET.indexOf(sign.charAt(0)) * 36 + ALPHABET.indexOf(sign.charAt(1));
		int mid = ALPHABET.indexOf(sign.charAt(2));
		// 2 matches the two comma-separated signatures in params().
		assertEquals(2, ALPHABET.indexOf(sign.charAt(3)));
		assertTrue(rand == 0 || rand == 1);
		assertTrue(mid >= 4 && mid <= 19);
		assertEquals(74, sign.length());
		String origin = SignUtils.md5Hex("key-secret-1700000000-dev-1-" + (rand == 0 ? "sigA" : "sigB") + "-pre");
		// Dropping the six noise characters that follow the first mid digest characters rebuilds
		// the digest; with mid 4 that is sign[4,8) plus sign[14,42).
		assertEquals(origin, sign.substring(4, 4 + mid) + sign.substring(4 + mid + 6, 42));
		assertEquals(SignUtils.md5Hex(sign.substring(0, 42)), sign.substring(42));
	}

	@Test
	public void refusesMissingParams() {
		Map<String, String> missing = params();
		missing.remove(SignUtils.APP_SECRET_KEY);
		for (Map<String, String> params : new Map[] { null, missing }) {
			try {
				SignUtils.generateSign("pre", params);
				fail();
			} catch (Exception expected) {
			}
		}
	}
}
