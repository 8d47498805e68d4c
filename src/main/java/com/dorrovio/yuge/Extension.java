package com.dorrovio.yuge;

/**
 * An empty interface, so implementers take on no methods at all.
 */
public interface Extension {
}
