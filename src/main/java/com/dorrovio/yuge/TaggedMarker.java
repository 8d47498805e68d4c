/*
 * Empty interface that declares no methods for implementers.
 */
package com.dorrovio.yuge;

public interface TaggedMarker {
}
