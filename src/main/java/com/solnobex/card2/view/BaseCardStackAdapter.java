/*
 * Abstract BaseAdapter base that adds no members; subclasses supply every adapter method.
 */
package com.solnobex.card2.view;

import android.widget.BaseAdapter;

public abstract class BaseCardStackAdapter extends BaseAdapter {

}
