/*
 * Empty abstract supertype that lets the model records share one common type.
 */
package com.zalbetia.dxa.core.data.models

abstract class CollectionType
