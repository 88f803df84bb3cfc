/*
 * Declares an empty final class with no fields or methods.
 */
package com.client.graphics.panel;

public final class Detail$$ExternalSyntheticBackport0 {}
