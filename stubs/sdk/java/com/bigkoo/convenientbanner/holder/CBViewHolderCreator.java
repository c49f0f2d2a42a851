/*
 * Small stand-in for the ConvenientBanner library's holder factory (com.bigkoo.convenientbanner),
 * written from this app's callers: the banner asks it for a new holder for each page it shows.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
