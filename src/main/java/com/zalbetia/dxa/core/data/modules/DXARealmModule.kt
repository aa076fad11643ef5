/*
 * Registers the eight Realm model classes listed below as one module, so a Realm configuration
 * that uses this module has exactly those types in its schema.
 */
package com.zalbetia.dxa.core.data.modules

import com.zalbetia.dxa.core.data.models.realm.CollectionRealm
import com.zalbetia.dxa.core.data.models.realm.CustomerConsentRealm
import com.zalbetia.dxa.core.data.models.realm.CustomerRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenshotRealm
import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm

import io.realm.annotations.RealmModule

/**
 * library = true marks this as a library module, which a RealmConfiguration must add explicitly
 * through modules() instead of picking it up by default.
 */
@RealmModule(
    library = true,
    classes = [
        CustomerRealm::class,
        CustomerConsentRealm::class,
        SessionRealm::class,
        ScreenRealm::class,
        CollectionRealm::class,
        ScreenRecordingRealm::class,
        ScreenshotRealm::class,
        SdkConfigRealm::class
    ]
)
class DXARealmModule
