/*
 * Empty class that declares no fields or methods.
 */
package org.zalvador.satellite.utils;

public class ShareUtils {

}
