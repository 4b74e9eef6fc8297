/*
 * A ListView subclass that only passes the context to the platform constructor.
 */
package com.sellania.tc;

import android.content.Context;
import android.widget.ListView;

public class MemListView extends ListView {
	public MemListView(Context context) {
		super(context);
	}
}
