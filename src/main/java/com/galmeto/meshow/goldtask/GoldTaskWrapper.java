/*
 * Declares a subclass of GoldTaskBase with no members of its own.
 */
package com.galmeto.meshow.goldtask;

public class GoldTaskWrapper extends GoldTaskBase{

}
