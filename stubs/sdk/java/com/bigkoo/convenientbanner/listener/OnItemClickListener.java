/*
 * Small stand-in for the ConvenientBanner library's click listener (com.bigkoo.convenientbanner),
 * written from this app's callers: told the position of the banner page that was tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
