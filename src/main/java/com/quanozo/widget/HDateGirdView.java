/*
 * Declares an empty widget class with no fields or methods.
 */
package com.quanozo.widget;

public class HDateGirdView {
}
