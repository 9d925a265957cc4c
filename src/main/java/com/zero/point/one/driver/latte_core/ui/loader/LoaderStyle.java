/*
 * Styles passed to LatteLoader.showLoading, which draws the same platform spinner for each.
 */
package com.zero.point.one.driver.latte_core.ui.loader;

public enum LoaderStyle {
    BallSpinFadeLoaderIndicator,
    BallBeatIndicator
}
