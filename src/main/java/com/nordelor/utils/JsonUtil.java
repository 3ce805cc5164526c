/*
 * Creates Jackson mappers with a fixed date pattern and optional HTML escaping; MAPPER_ESCAPE_HTML
 * is the shared escaping mapper.
 */
package com.nordelor.utils;

import java.text.SimpleDateFormat;

import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

	/** 将 < > & ' " 转义为 \u003C 等 */
	private static final CharacterEscapes HTML_ESCAPES = new CharacterEscapes() {
		private static final long serialVersionUID = 1L;
		private final int[] escapes = standardAsciiEscapesForJSON();
		{
			// The table covers codes 0–127; getEscapeSequence is consulted only for custom
			// escapes, and none are set.
			for (char c : "<>&'\"".toCharArray())
				escapes[c] = ESCAPE_STANDARD;
		}

		@Override
		public int[] getEscapeCodesForAscii() {
			return escapes;
		}

		@Override
		public SerializableString getEscapeSequence(int ch) {
			return null;
		}
	};

	/**
	 * Must follow HTML_ESCAPES, or that field would still be null when this initializer runs.
	 */
	public static final ObjectMapper MAPPER_ESCAPE_HTML = createMapper("yyyy-MM-dd HH:mm:ss", true);

	public static ObjectMapper createMapper(String dateFormat, boolean escapeHtml) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setDateFormat(new SimpleDateFormat(dateFormat));
		if (escapeHtml)
			mapper.getFactory().setCharacterEscapes(HTML_ESCAPES);
		return mapper;
	}
}
