/*
 * Serializable class with no fields besides its fixed serialization version id.
 */
package com.fentafen.athome.data;

import java.io.Serializable;

public class KeyValueObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
