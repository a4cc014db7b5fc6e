/*
 * Loads a file from the app's assets and parses it as a JSON array. getJson reads the file line by
 * line into one string, and getJSONArray parses that string, returning null if parsing fails.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadAssetsJsonUtil {

	public static JSONArray getJSONArray( String fileName, Context context) {
		try {
			// If the asset cannot be opened, getJson returns "", which JSONArray rejects, so the
			// result is null.
			return new JSONArray(getJson(fileName,context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	private static String getJson(String fileName,Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		try{
			AssetManager assetManager=context.getAssets();
			BufferedReader bf=new BufferedReader(new InputStreamReader(assetManager.open
					( fileName )));
			String line;
			while ((line=bf.readLine())!=null){
				// Lines are joined without separators; this is harmless for JSON, where line
				// breaks can only be whitespace.
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}


}
