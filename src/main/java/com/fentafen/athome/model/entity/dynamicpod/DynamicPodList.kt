package com.fentafen.athome.model.entity.dynamicpod

/**
 * Non-generic subclass so the top-level JSON array of dynamic pods maps to one type.
 */
class DynamicPodList : ArrayList<DynamicPod>()
