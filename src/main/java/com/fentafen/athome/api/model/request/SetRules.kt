/*
 * Wraps one mutable Name string; unannotated, so serializers key it by property name.
 */
package com.fentafen.athome.api.model.request

class SetRules(public var Name: String)
