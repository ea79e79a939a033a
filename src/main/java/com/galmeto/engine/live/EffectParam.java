package com.galmeto.engine.live;

/**
 * Parameters of a sound effect type (KKLiveEngine.setEffectType). No caller fills one yet, so it
 * carries no fields.
 */
public class EffectParam {
}
