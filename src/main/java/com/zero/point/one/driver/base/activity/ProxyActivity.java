/*
 * An empty abstract base activity that adds nothing to BaseActivity.
 */
package com.zero.point.one.driver.base.activity;

public abstract class ProxyActivity extends BaseActivity {
}
