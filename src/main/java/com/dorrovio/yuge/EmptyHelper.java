/*
 * Final class with no members besides the implicit constructor.
 */
package com.dorrovio.yuge;

public final class EmptyHelper {
}
