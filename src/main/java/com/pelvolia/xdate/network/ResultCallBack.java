/*
 * Single-method callback that receives a JSON result.
 */
package com.pelvolia.xdate.network;

import org.json.JSONObject;

public interface ResultCallBack {

    void process(JSONObject result);

}
