/*
 * Converts an XML string into a JSONObject with the XmlToJson library, returning null if building
 * or conversion throws.
 */
package com.pelvolia.xdate.Utils;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

public class XmlToJsonUTL {

	public static JSONObject xml2JSON( String xmlString ) {
		JSONObject json = null;
		try {
			XmlToJson xmlToJson = new XmlToJson.Builder( xmlString ).build();

			json = xmlToJson.toJson();

		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return json;
	}
}
