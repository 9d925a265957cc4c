/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves: makes a
 * Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {
    Holder<T> createHolder();
}
