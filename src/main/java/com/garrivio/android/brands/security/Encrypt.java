/*
 * Converts text to and from hex-encoded RC4 cipher text. The EncryptRC4 overloads reduce a map or
 * JSON object to its JSON string, then XOR each character with the RC4 keystream and write two hex
 * digits per character. Because XOR with the same keystream undoes itself, DecryptRC4 hex-decodes
 * its input, runs it through EncryptRC4 again with the same key, and hex-decodes that result as
 * UTF-8 bytes.
 */
package com.garrivio.android.brands.security;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Encrypt {

	/**
	 * Turns each pair of hex digits into one char, so "4142" gives the chars with codes 65 and 66;
	 * a trailing odd digit is dropped by the loop test.
	 */
	private static String ASC2CHR(String inp) {
		String a;
		String PartStr = "";
		while (inp.length() > 1) {
			String TempChar = inp.substring(0, 2);
			inp = inp.substring(2, inp.length());
			a = Integer.toString(Integer.parseInt(TempChar, 16));
			PartStr = PartStr + (char) Integer.parseInt(a);
		}

		return PartStr;
	}

	private static String ASC2CHR2(String inp) {
		String a;
		String PartStr = "";
		// Works like ASC2CHR but collects raw bytes and decodes them as UTF-8, so multi-byte
		// characters come out whole; the (byte) cast keeps the low eight bits, so 0xC3 is stored
		// as -61 with its bit pattern unchanged.
		byte bytes[] = new byte[inp.length() / 2];
		int i = 0;

		while (inp.length() > 1) {
			String TempChar = inp.substring(0, 2);
			inp = inp.substring(2, inp.length());
			a = Integer.toString(Integer.parseInt(TempChar, 16));
			bytes[i] = (byte) Integer.parseInt(a);
			i++;
		}

		try {
			PartStr = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return PartStr;
	}

	public static String DecryptRC4(String key, String data) {
		return DecryptRC4(key.getBytes(), data);
	}

	public static String DecryptRC4(byte[] key, String data) {
		String dat = ASC2CHR(data);
		String dec = EncryptRC4(key, dat);
		String decBytes = ASC2CHR2(dec).trim();
		
		// Quotes numeric ID values, so ID=42 becomes ID="42", and then replaces every & with
		// &amp;.
		String converted = decBytes.replaceAll("ID=(\\d+)", "ID=\"$1\"").replaceAll("&", "&amp;");
		
		return converted;
	}

	private static JSONObject map_to_json(Map<String, String> map) {
		Iterator<String> itKeys;
		String k, v;
		JSONObject json = new JSONObject();
		
		// A null or empty map yields {} so EncryptRC4 still receives a valid JSON string.
		if (map == null || map.isEmpty()) return json;
		
		itKeys = map.keySet().iterator();
		
		while (itKeys.hasNext()) {
			k = itKeys.next();
			v = map.get(k);
			try {
				json.put(k, v);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	public static String EncryptRC4(byte[] pwd, Map<String,String> map) {
		return EncryptRC4(pwd, map_to_json(map));
	}

	public static String EncryptRC4(byte[] pwd, JSONObject json) {
		return EncryptRC4(pwd, json.toString());
	}

	public static String EncryptRC4(String pwd, JSONObject json) {
		return EncryptRC4(pwd.getBytes(), json.toString());
	}

	public static String EncryptRC4(byte[] pwd, String data) {
		int a = 0, i = 0, j = 0, k = 0;
		byte[] key = new byte[256];
		Integer[] box = new Integer[256];
		int pwd_length = pwd.length;
		int data_length = data.length();
		String cipher = "";
		String Zero;

		for (i = 0; i < 256; i++) {
			// Key scheduling: the key bytes repeat to fill 256 slots and box starts as the
			// identity permutation; an empty key makes i % 0 throw ArithmeticException.
			key[i] = pwd[i % pwd_length];
			box[i] = i;
		}

		for (j = i = 0; i < 256; i++) {
			// The & 0xff reads each key byte as 0..255, so a negative byte cannot push j below
			// zero and out of the array.
			j = (j + box[i] + (key[i] & 0xff)) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}

		for (a = j = i = 0; i < data_length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			k = box[((box[a] + box[j]) % 256)];
			// Pads single-digit values, so 0x0a is written "0a"; each character then takes exactly
			// two hex digits, which lets ASC2CHR split the output in pairs.
			if (Integer.toHexString(data.charAt(i) ^ k).length() == 1) {
				Zero = "0";
			} else {
				Zero = "";
			}
			cipher += Zero + Integer.toHexString(data.charAt(i) ^ k);
		}

		return cipher;
	}
}
