/*
 * Two values for a colour scheme, light side and dark side.
 */
package com.cylelor.utilities.colorSchema;

public enum ColorSchemaType {
    LIGHT_SIDE,
    DARK_SIDE
}
