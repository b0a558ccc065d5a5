/*
 * Percent-encodes whole URLs into ASCII, keeping URL delimiters and existing escapes literal; both
 * encodeUrl overloads share the skip set built in the constructor.
 */
package com.obdera.blex.utils;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.net.URLCodec;

class BitSetURLCodec extends URLCodec {

	private static final char[] URL_SYMBOLS = {'%', '/', '+', ':', ';', '?', '&', '=', '#', '$', ',', '@'};

	private final BitSet URL_ENCODE_SKIP_CHARACTERS;

	BitSetURLCodec(){
		super("UTF-8");
		// Cloned so that adding symbols leaves the shared static set unchanged.
		URL_ENCODE_SKIP_CHARACTERS = (BitSet)WWW_FORM_URL.clone();
		for (char urlSymbol : URL_SYMBOLS) {
			URL_ENCODE_SKIP_CHARACTERS.set(urlSymbol);
		}
		// Left set, spaces would pass the skip test and become '+'; cleared, a space is written as
		// %20.
		URL_ENCODE_SKIP_CHARACTERS.clear(32); // ' '
	}

	public String encodeUrl(String url){
		try {
			return StringUtils.newStringUsAscii(encodeUrl(URL_ENCODE_SKIP_CHARACTERS, url.getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String encodeUrl(String url, String charset){
		try {
			return StringUtils.newStringUsAscii(encodeUrl(URL_ENCODE_SKIP_CHARACTERS, url.getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
