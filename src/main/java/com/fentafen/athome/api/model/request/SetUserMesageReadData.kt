/*
 * Pairs a string SystemEmailId with an integer Id, both mutable and unannotated.
 */
package com.fentafen.athome.api.model.request

class SetUserMesageReadData(public var SystemEmailId: String,
                            public var Id: Int)
