/*
 * Pairs two mutable strings; unannotated, so Gson-style serializers key them by property name.
 */
package com.fentafen.athome.api.model.request

class SaveFeedBackData(public var EmailAddress: String,
                       public var UserComment: String)
