package com.galmeto.engine.push;

/**
 * Rectangle of the video inside the pushed frame, as KKPushConfig keeps it. Nothing in the app sets
 * one yet, so it carries no fields.
 */
public class MRect {
}
