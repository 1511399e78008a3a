/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.soldaTo.activity.wxapi;

public class WXEntryActivity {
}
