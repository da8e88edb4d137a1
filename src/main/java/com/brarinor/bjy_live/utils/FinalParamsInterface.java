package com.brarinor.bjy_live.utils;

/**
 * Declares no constants and no methods.
 */
public interface FinalParamsInterface {
}
