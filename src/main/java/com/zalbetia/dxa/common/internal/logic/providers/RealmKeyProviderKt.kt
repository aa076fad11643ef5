package com.zalbetia.dxa.common.internal.logic.providers
