/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.fentafen.athome.data;

public class TaxData {
}
