package com.normerel.sdk.data.mapper

/**
 * Hands the wire object on as it is; a merged publication replaces the stored object whole.
 */
internal class DoNothingMapper<T> : Mapper<T, T> {
    override fun merge(old: T, new: T): T = new

    override fun fromDto(dto: T): T = dto
}
