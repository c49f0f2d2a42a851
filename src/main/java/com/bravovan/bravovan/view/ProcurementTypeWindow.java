package com.bravovan.bravovan.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Category grid of the procurement page: the mall's MallTypeWindow under the name the page uses.
 */
public class ProcurementTypeWindow extends MallTypeWindow {

	public ProcurementTypeWindow(Context context, View.OnClickListener itemsOnClick, Handler handler) {
		super(context, itemsOnClick, handler);
	}
}
