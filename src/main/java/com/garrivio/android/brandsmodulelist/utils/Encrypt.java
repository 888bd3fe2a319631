/*
 * Implements RC4 over strings, with hex text as the stored form. EncryptRC4 runs the key schedule
 * and keystream, XORs each char and emits two hex digits per byte. DecryptRC4 turns hex back into
 * chars, reruns the same XOR and decodes the resulting bytes as UTF-8. Maps and JSON objects are
 * serialized to JSON text before encryption.
 */
package com.garrivio.android.brandsmodulelist.utils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Encrypt
{
	/**
	 * Turns each hex pair into one char, e.g. "4142" gives "AB"; a trailing odd digit is dropped
	 * because the loop needs two characters left.
	 */
	private static String ASC2CHR(String inp)
	{
        String TempChar;
        String PartStr = "";

        while (inp.length()>1)
        {
        	TempChar = inp.substring(0, 2);
            inp = inp.substring(2, inp.length());
            PartStr += (char) Integer.parseInt(TempChar, 16);
        }

        return PartStr;
	}
	/**
	 * Same pairing as ASC2CHR but collects raw bytes and decodes them as UTF-8, so multi-byte
	 * characters come back whole.
	 */
	private static String ASC2CHR2(String inp)
	{
        String TempChar;
        String PartStr = "";
        int i=0;
        byte[] bs = new byte[inp.length()/2]; 
        
        while (inp.length()>1)
        {
        	TempChar = inp.substring(0, 2);
            inp = inp.substring(2, inp.length());
            bs[i] = (byte) Integer.parseInt(TempChar, 16);
            ++i;
        }
        try {
			PartStr = new String(bs, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        return PartStr;
	}
	public static String DecryptRC4(String pwd,String data)
	{
		return DecryptRC4(pwd.getBytes(),data);
	}
	public static String DecryptRC4(byte[] Pass,String data)
	{
		// RC4 is symmetric, so running EncryptRC4 on the cipher chars yields the plaintext as hex;
		// afterwards ID=123 becomes ID="123" and every & becomes &amp;.
		return ASC2CHR2(EncryptRC4(Pass, ASC2CHR(data))).trim().replaceAll("ID=(\\d+)","ID=\"$1\"").replaceAll("&", "&amp;");
	}
	private static JSONObject map_to_json(Map<String, String> map )
	{
		JSONObject json = new JSONObject();
		if (map == null || map.isEmpty())
		{
			return json;
		}
		Iterator<String> itKeys = map.keySet().iterator();
		while(itKeys.hasNext())
        {
			String k = itKeys.next();
			String v = map.get(k);
			try {
				json.put(k, v);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return json;
	}
	public static String EncryptRC4(byte[] pwd, Map<String, String> map)
	{
		return EncryptRC4(pwd,map_to_json(map));
	}
	public static String EncryptRC4(byte[] pwd, JSONObject json)
	{
		return EncryptRC4(pwd,json.toString());
	}
	public static String EncryptRC4(String pwd, JSONObject json)
	{
		return EncryptRC4(pwd.getBytes(),json.toString());
	}
	public static String EncryptRC4(byte[] pwd, String data)
	{
		byte[] key = new byte[256];
	
		Integer[] box = new Integer[256];
		String TempChar;
		
		int pwd_length = pwd.length;
		int data_length = data.length();
		int a;
		int j = 0;
		int k1 = 0;
		int i;
		int tmp;
		
		for(i=0; i<256; i++)
		{
			// The key bytes repeat to fill 256 slots; an empty pwd makes this modulo throw
			// ArithmeticException.
			key[i] = pwd[(i % pwd_length)];
			box[i] = i;
			
			
		}
		j = 0;
		for(i=0; i<256; i++)
		{
			j =  (j + box[i] + (key[i] & 0xff)) % 256;
			tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		TempChar = "";
		a = 0;
		j = 0;
		k1 = 0;
		for(i=0; i<data_length; i++)
		{
			
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			k1 = box[(box[a] + box[j]) % 256];
			
			// pad each byte to two hex digits
			String Zero;
			// E.g. 'A' (0x41) XOR 0x4B is 0x0a, whose hex "a" gets padded to "0a".
			if(Integer.toHexString(data.charAt(i) ^ k1).length() == 1)
			{
				Zero = "0";
			}
			else
			{
				Zero = "";
			}
			TempChar = TempChar+Zero+Integer.toHexString(data.charAt(i) ^  k1);
		}
		
		
		
		return TempChar;
		
	}
	
}
