/*
 * An empty class: it declares no fields, methods or constructors of its own.
 */
package com.zero.point.one.driver.model.model;

public class InvokeBean {
}
