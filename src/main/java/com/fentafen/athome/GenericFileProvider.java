/*
 * Adds nothing to FileProvider, so all behaviour comes from the androidx superclass.
 */
package com.fentafen.athome;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
