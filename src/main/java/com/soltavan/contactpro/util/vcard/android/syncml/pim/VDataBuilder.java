package com.soltavan.contactpro.util.vcard.android.syncml.pim;

import android.util.Base64;

import com.soltavan.contactpro.util.JbLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects what a parser reads into VNodes: one per top-level record, in file order. Records
 * nested in a record (a vCard 2.1 AGENT card) are read over and left out.
 */
public class VDataBuilder {
	private static final String TAG = "VDataBuilder";

	/** The finished records; null until the first record begins. */
	public List<VNode> vNodeList = null;

	private VNode mCurrentVNode = null;
	/** How deep the parser is in BEGIN/END pairs; properties count only at depth 1. */
	private int mDepth = 0;

	public void startRecord(String type) {
		mDepth++;
		if (mDepth == 1) {
			mCurrentVNode = new VNode();
			mCurrentVNode.VName = type == null ? null : type.toUpperCase(Locale.US);
			if (vNodeList == null) {
				vNodeList = new ArrayList<VNode>();
			}
		}
	}

	public void endRecord() {
		if (mDepth == 1 && mCurrentVNode != null) {
			vNodeList.add(mCurrentVNode);
			mCurrentVNode = null;
		}
		if (mDepth > 0) {
			mDepth--;
		}
	}

	/** The VERSION line of the current record. */
	public void setVersion(String version) {
		if (mDepth == 1 && mCurrentVNode != null) {
			mCurrentVNode.version = version;
		}
	}

	/**
	 * Adds one property to the current record. params holds name/value pairs, a null name for a
	 * vCard 2.1 nameless parameter; value has had its quoted-printable encoding undone but keeps
	 * its backslash escapes.
	 */
	public void addProperty(String name, List<String[]> params, String value) {
		if (mDepth != 1 || mCurrentVNode == null || name == null) {
			return;
		}
		PropertyNode node = new PropertyNode();
		node.propName = name.toUpperCase(Locale.US);
		String encoding = null;
		for (String[] param : params) {
			String pName = param[0] == null ? null : param[0].toUpperCase(Locale.US);
			String pValue = param[1] == null ? "" : param[1];
			if (pName == null || pName.equals("TYPE")) {
				// TYPE=HOME,WORK may come as one value.
				for (String t : pValue.split(",")) {
					t = t.trim();
					if (t.length() > 0) {
						String upper = t.toUpperCase(Locale.US);
						// An "X-" type may be a custom label, so its text keeps its case.
						node.paramMap_TYPE.add(upper.startsWith("X-") ? "X-" + t.substring(2) : upper);
					}
				}
			} else {
				if (pName.equals("ENCODING")) {
					encoding = pValue.toUpperCase(Locale.US);
				}
				if (!node.paramMap.containsKey(pName)) {
					node.paramMap.put(pName, pValue);
				}
			}
		}
		if (value == null) {
			value = "";
		}
		// vCard 2.1 also writes the encoding as a bare parameter ("PHOTO;BASE64:").
		if (encoding == null && (node.paramMap_TYPE.contains("BASE64") || node.paramMap_TYPE.contains("B"))) {
			encoding = "BASE64";
		}
		if ("B".equals(encoding) || "BASE64".equals(encoding)) {
			try {
				node.propValue_bytes = Base64.decode(value.replaceAll("\\s", ""), Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				JbLog.w(TAG, "Bad base64 value in " + node.propName);
			}
			node.propValue_raw = "";
			node.propValue = "";
			node.propValue_vector.add("");
		} else {
			// A quoted-printable "=0D=0A" comes back as CRLF; stored text uses LF alone.
			value = value.replace("\r\n", "\n");
			node.propValue_raw = value;
			node.propValue = PropertyNode.unescape(value);
			node.propValue_vector = PropertyNode.splitValue(value, ';');
		}
		mCurrentVNode.propList.add(node);
	}

	/**
	 * Called when the text ends: a top-level record whose END never came is kept with what it
	 * had.
	 */
	public void end() {
		if (mDepth >= 1 && mCurrentVNode != null) {
			vNodeList.add(mCurrentVNode);
			mCurrentVNode = null;
		}
		mDepth = 0;
	}
}
