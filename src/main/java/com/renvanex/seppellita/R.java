package com.renvanex.seppellita;

/**
 * ClassName: R
 */
public final class R {
    private R() {
    }
}
