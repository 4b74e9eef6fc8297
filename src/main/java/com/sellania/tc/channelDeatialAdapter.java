/*
 * Abstract BaseAdapter subclass with no members of its own; subclasses supply every adapter
 * method.
 */
package com.sellania.tc;

import android.widget.BaseAdapter;

public abstract class channelDeatialAdapter extends BaseAdapter {
}
