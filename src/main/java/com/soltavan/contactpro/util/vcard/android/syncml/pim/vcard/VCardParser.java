package com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataListener;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VDataBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads vCard 2.1 and 3.0 text (folded lines, quoted-printable and base64 values, nameless 2.1
 * parameters) into a VDataBuilder. The line syntax is read by the vinnie library.
 */
public class VCardParser {
	private static final String TAG = "VCardParser";

	/**
	 * Parses text, which may hold any number of cards, into builder. charset decodes
	 * quoted-printable values whose line names no CHARSET. Returns true when at least one card was
	 * read whole (BEGIN to END); lines the reader cannot make sense of are skipped.
	 */
	public boolean parse(String text, String charset, final VDataBuilder builder)
			throws VCardException, IOException {
		if (text == null || builder == null) {
			return false;
		}
		Charset qpCharset;
		try {
			qpCharset = Charset.forName(charset == null ? "UTF-8" : charset);
		} catch (IllegalArgumentException e) {
			throw new VCardException("Unsupported charset: " + charset);
		}

		final int[] cards = new int[1];
		VObjectReader reader = new VObjectReader(new StringReader(text), SyntaxRules.vcard());
		reader.setDefaultQuotedPrintableCharset(qpCharset);
		try {
			reader.parse(new VObjectDataListener() {
				public void onComponentBegin(String name, Context context) {
					builder.startRecord(name);
				}

				public void onComponentEnd(String name, Context context) {
					// A top-level VCARD ending is one card read whole.
					if (context.getParentComponents().isEmpty() && "VCARD".equalsIgnoreCase(name)) {
						cards[0]++;
					}
					builder.endRecord();
				}

				public void onProperty(VObjectProperty property, Context context) {
					// Lines outside any BEGIN/END pair belong to no card.
					if (context.getParentComponents().isEmpty()) {
						return;
					}
					List<String[]> params = new ArrayList<String[]>();
					for (Map.Entry<String, List<String>> entry : property.getParameters()) {
						for (String value : entry.getValue()) {
							params.add(new String[] { entry.getKey(), value });
						}
					}
					builder.addProperty(property.getName(), params, property.getValue());
				}

				public void onVersion(String value, Context context) {
					builder.setVersion(value);
				}

				public void onWarning(Warning warning, VObjectProperty property, Exception thrown,
						Context context) {
					JbLog.w(TAG, "line " + context.getLineNumber() + ": " + warning);
				}
			});
		} finally {
			reader.close();
			builder.end();
		}
		return cards[0] > 0;
	}
}
