/*
 * Empty abstract class in this package with no fields or methods.
 */
package eu.selvebex.drivercardreader_common;

public abstract class ToolPackageManager$$ExternalSyntheticApiModelOutline3 {}
