package com.dorrovio.yuge;

/**
 * Has no methods, so any class can implement it at no cost.
 */
public interface Tag {
}
