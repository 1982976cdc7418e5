/*
 * Declares a single method giving a size for a dimension index.
 */
package com.quavatec.html.frames;

public interface SizeSource {
    int getSizeAt(int dimension);
}
