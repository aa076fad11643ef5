/*
 * Saves the stored form analytics of the most recently listed screen with the given name, under
 * that screen's id. Form meta and form view entries are saved only if they are CollectionType.
 * Field views are saved only where in is above zero, and unfinished ones are closed at the current
 * time. Error entries are saved only while formViewErrorMap is non-empty.
 */
package com.zalbetia.dxa.core.features

import com.zalbetia.dxa.core.data.models.CollectionType
import java.util.Date

internal suspend fun FeatureFormAnalytics.saveFormInformation(targetedScreenName: String) {
   // Takes the last matching screen, and if none matches, nothing is saved.
   screenInfoDataSource.get().values.lastOrNull { it.name == targetedScreenName }
       ?. let {
           (formMetaMap[it.name] as? CollectionType)?.let { meta ->
               coreSdk.realmRepository.saveCollection(it.id, meta)
           }
           (formViewMap[it.name] as? CollectionType)?.let { view ->
               coreSdk.realmRepository.saveCollection(it.id, view)
           }
           fieldViewMap[it.name]?.let { fieldViews ->
               coreSdk.realmRepository.saveCollections(
                   it.id,
                   fieldViews.filter { fieldView -> fieldView.`in` > 0 }.map { view ->
                       if (view.ti == 0L) {
                           view.et = Date().time
                           view.ti = view.et - view.st
                       }
                       view
                   }
               )
           }
           // This returns from the whole function, so field errors are also skipped whenever the
           // form error map is empty.
           if (formViewErrorMap.isEmpty()) return
           (formViewErrorMap[it.name] as? CollectionType)?.let { view ->
               coreSdk.realmRepository.saveCollection(it.id, view)
           }
           coreSdk.realmRepository.saveCollections(
               it.id,
               fieldViewErrorMap[it.name] ?: listOf()
           )
       }
}
