/*
 * Declares an empty abstract class with no members, usable only as a base type.
 */
package com.alnovo.codehospitality.utils;

public abstract class AbstractUtilsPlaceholder {
}
