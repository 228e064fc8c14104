package com.valsanor.net.commons;

/**
 * Shared helpers of the screens.
 */
public class Utils {
}
