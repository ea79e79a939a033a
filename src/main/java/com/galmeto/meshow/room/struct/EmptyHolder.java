/*
 * Declares a class with no fields or methods of its own.
 */
package com.galmeto.meshow.room.struct;

public class EmptyHolder {
}
