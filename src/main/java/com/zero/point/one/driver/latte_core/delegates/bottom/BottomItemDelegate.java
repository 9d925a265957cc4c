package com.zero.point.one.driver.latte_core.delegates.bottom;

import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;

/**
 * A page shown under one tab of a bottom bar.
 */
public abstract class BottomItemDelegate extends LatteDelegate {
}
