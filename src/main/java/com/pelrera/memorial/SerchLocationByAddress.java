package com.pelrera.memorial;

/**
 * Declared so that its callers compile and the manifest can list it; its behaviour comes later.
 */
public class SerchLocationByAddress extends BaseActivityWithoutMenu {
}
