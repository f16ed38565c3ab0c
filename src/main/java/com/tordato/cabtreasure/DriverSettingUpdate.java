/*
 * Declares an empty class with no fields or methods.
 */
package com.tordato.cabtreasure;

public class DriverSettingUpdate {
}
