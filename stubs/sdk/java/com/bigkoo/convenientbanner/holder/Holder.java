/*
 * Small stand-in for the ConvenientBanner library's page holder (com.bigkoo.convenientbanner),
 * written from this app's callers: one holder makes one page view and fills it with its item.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
