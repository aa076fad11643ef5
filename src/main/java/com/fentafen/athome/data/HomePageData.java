/*
 * Declares an empty class with no fields or methods.
 */
package com.fentafen.athome.data;

public class HomePageData {
}
