/*
 * Single callback with no arguments and no result, run through its process method.
 */
package com.pelvolia.xdate.callback;

public interface CallBack {
  void process();
}
