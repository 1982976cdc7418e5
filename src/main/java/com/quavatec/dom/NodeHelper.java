/*
 * Declares an empty class that holds no fields or methods.
 */
package com.quavatec.dom;

public class NodeHelper {
}
