package json.values

import json.values.SchemaCache

/**
 * The schema cache held by this instance.
 */
val JsonSchemaSource.schemaCache: SchemaCache
    get() = internalSchemaCache()
