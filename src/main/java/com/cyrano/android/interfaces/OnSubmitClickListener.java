/*
 * Callback with a single no-argument onClick; implementers receive no event data.
 */
package com.cyrano.android.interfaces;

public interface OnSubmitClickListener
{
  void onClick();
}
