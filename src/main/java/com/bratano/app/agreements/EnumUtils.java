/*
 * Linear membership tests over varargs enum constants, matching by identity or by ordinal; an
 * empty list gives false.
 */
package com.bratano.app.agreements;

public class EnumUtils {
	
	public static boolean containsEnum(Enum testValue, Enum... enumValues) {
		boolean contains = false;
		for (Enum value : enumValues) {
			if (testValue == value) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public static boolean containsOrdinal(int ordinal, Enum... enumValues) {
		boolean contains = false;
		for (Enum value : enumValues) {
			// Ordinals are compared regardless of enum type, so constants of different enums with
			// equal ordinals match.
			if (ordinal == value.ordinal()) {
				contains = true;
				break;
			}
		}
		return contains;
	}
}
