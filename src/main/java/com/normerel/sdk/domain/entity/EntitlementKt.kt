package com.normerel.sdk.domain.entity
